/* Stand-in of Baidu map's UiSettings that the app calls (stubs/baidumap): the map draws no controls. */
package com.baidu.mapapi.map;

public class UiSettings {
    public void setCompassEnabled(boolean enabled) {
    }
}
