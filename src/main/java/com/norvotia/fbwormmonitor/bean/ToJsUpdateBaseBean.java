/*
 * Wraps a list of ToJsUpdateBean entries; it is null until set, and the setter keeps the caller's
 * list itself rather than a copy.
 */
package com.norvotia.fbwormmonitor.bean;

import java.util.List;

//成功从web接口返回的数据
public class ToJsUpdateBaseBean {



    private List<ToJsUpdateBean> toJsUpdateBeans;

    public List<ToJsUpdateBean> getToJsUpdateBeans() {
        return toJsUpdateBeans;
    }

    public void setToJsUpdateBeans(List<ToJsUpdateBean> toJsUpdateBeans) {
        this.toJsUpdateBeans = toJsUpdateBeans;
    }

}
