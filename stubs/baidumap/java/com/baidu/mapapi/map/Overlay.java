/* Stand-in of Baidu map's Overlay (stubs/baidumap): something BaiduMap.addOverlay put on the map. */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
