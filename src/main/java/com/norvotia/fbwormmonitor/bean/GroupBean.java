package com.norvotia.fbwormmonitor.bean;

import java.io.Serializable;

/**
 * A device group (area); selected is set only on the phone, by the group pickers.
 */
public class GroupBean implements Serializable {
    private String groupId;
    private String groupName;
    private boolean selected;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isSelect() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
