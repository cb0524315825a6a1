/* Stand-in of Baidu map's BitmapDescriptorFactory that the app calls (stubs/baidumap). */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
