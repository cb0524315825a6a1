/* Stand-in of Baidu map's MapStatusUpdateFactory that the app calls (stubs/baidumap). */
package com.baidu.mapapi.map;

public final class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
