/* Stand-in of Baidu map's LatLng that the app calls (stubs/baidumap: the Baidu map SDK is not served here). */
package com.baidu.mapapi.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
