/* Stand-in of Baidu map's BitmapDescriptor that the app calls (stubs/baidumap): a marker icon, kept as its resource id. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Not Baidu API: the drawable or mipmap this icon was made from, for the host to check. */
    public int getResourceId() {
        return resourceId;
    }

    public void recycle() {
    }
}
