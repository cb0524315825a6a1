/*
 * Describes one table column titled by a factor of the current node: the factor's internal name,
 * the title text shown, and the factor id kept as a String.
 */
package com.norvotia.fbwormmonitor.bean;

/**
 * @Description: 当前节点所有因子作为表格列的标题
 */
public class ColFactorTitleBean {
    private String factorName;
    private String titleName;
    private String factorId;

    /**
     * All three values are required at construction, and setters allow each of them to be changed
     * later.
     */
    public ColFactorTitleBean(String factorName, String titleName, String factorId) {
        this.factorName = factorName;
        this.titleName = titleName;
        this.factorId = factorId;
    }

    public String getFactorName() {
        return factorName;
    }

    public void setFactorName(String factorName) {
        this.factorName = factorName;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getFactorId() {
        return factorId;
    }

    public void setFactorId(String factorId) {
        this.factorId = factorId;
    }
}
