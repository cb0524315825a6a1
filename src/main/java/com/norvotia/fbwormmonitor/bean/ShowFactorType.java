/*
 * Pairs a factor id with an int type code. The only constructor takes both, so every instance
 * starts with both set; setters can change them later.
 */
package com.norvotia.fbwormmonitor.bean;

public class ShowFactorType {
    private String factorId;
    private int type;

    public String getFactorId() {
        return factorId;
    }

    public void setFactorId(String factorId) {
        this.factorId = factorId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ShowFactorType(String factorId, int type) {
        this.factorId = factorId;
        this.type = type;
    }
}
