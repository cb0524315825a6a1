package com.norvotia.fbwormmonitor.bean;

import java.util.List;

/**
 * One row of a printed table: its cells, and whether the row is ticked for printing.
 */
public class CellsBean {
    private List<CellChildBean> values;
    private boolean selected;

    public List<CellChildBean> getValues() {
        return values;
    }

    public void setValues(List<CellChildBean> values) {
        this.values = values;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
