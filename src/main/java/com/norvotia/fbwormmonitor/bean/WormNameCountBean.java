/*
 * Read-only name and count pair; without setters, name stays null and num 0 unless set by
 * reflection.
 */
package com.norvotia.fbwormmonitor.bean;

public class WormNameCountBean {
    private String name;
    private int num;

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }
}
