/* Stand-in of Baidu map's MarkerOptions that the app calls (stubs/baidumap). */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    LatLng position;
    Bundle extraInfo;
    BitmapDescriptor icon;
    String title;

    public MarkerOptions position(LatLng position) {
        // This stub keeps a null position, unlike Baidu's MarkerOptions, which throws
        // IllegalArgumentException.
        this.position = position;
        return this;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    @Override
    Overlay newOverlay(BaiduMap map) {
        return new Marker(map, this);
    }
}
