/*
 * Holds one entry of a valve's operation history. The three text fields have getters only and are
 * filled without setters, so only the selection flag can change afterwards.
 */
package com.norvotia.fbwormmonitor.bean;

/**
 * One valve operation: operationContent "1" open, "0" close, "-1" none.
 */
public class IrrigationOperationHisDataBean {
    private String createTime;
    private String operationContent;
    private String operationSource;
    private boolean selected;

    public String getCreateTime() {
        return createTime;
    }

    public String getOperationContent() {
        return operationContent;
    }

    public String getOperationSource() {
        return operationSource;
    }

    /**
     * Read through isSelect, paired with setSelected.
     */
    public boolean isSelect() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
