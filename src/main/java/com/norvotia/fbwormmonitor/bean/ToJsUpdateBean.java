package com.norvotia.fbwormmonitor.bean;

import java.util.List;

/**
 * One series handed to a chart page: name, type ("line") and data, a list of [x, y] points.
 */
public class ToJsUpdateBean {
    private String name;
    private String type;
    private List<?> data;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setData(List<?> data) {
        this.data = data;
    }
}
