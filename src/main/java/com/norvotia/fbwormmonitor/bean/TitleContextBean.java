/*
 * Holds four display strings fixed at construction. The fields are final with getters only, so a
 * row cannot change once built, and null arguments are stored as given.
 */
package com.norvotia.fbwormmonitor.bean;

import java.io.Serializable;

/**
 * One summary row of two label/value pairs: s1 s2, s3 s4.
 */
public class TitleContextBean implements Serializable {
    private final String s1;
    private final String s2;
    private final String s3;
    private final String s4;

    public TitleContextBean(String s1, String s2, String s3, String s4) {
        this.s1 = s1;
        this.s2 = s2;
        this.s3 = s3;
        this.s4 = s4;
    }

    public String getS1() {
        return s1;
    }

    public String getS2() {
        return s2;
    }

    public String getS3() {
        return s3;
    }

    public String getS4() {
        return s4;
    }
}
