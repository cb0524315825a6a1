/* Stand-in of Baidu map's OverlayOptions (stubs/baidumap): what BaiduMap.addOverlay turns into an overlay. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay newOverlay(BaiduMap map);
}
