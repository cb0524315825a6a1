package com.norvotia.fbwormmonitor.bean;

/**
 * A factor that can be chosen for a printed table; name is its column title.
 */
public class AnalogFactorBean {
    private String factorName;
    private String name;
    private boolean select;
    private String factorId;

    public AnalogFactorBean(String factorName, String title, boolean select, String factorId) {
        this.factorName = factorName;
        this.name = title;
        this.select = select;
        this.factorId = factorId;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
