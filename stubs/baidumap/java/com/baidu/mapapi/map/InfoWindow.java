/* Stand-in of Baidu map's InfoWindow that the app calls (stubs/baidumap): a view shown above a map point. */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    private final View view;
    private final int yOffset;

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
        this.yOffset = yOffset;
    }

    /** Not Baidu API: the view the app gave, for the host to check. */
    public View getView() {
        return view;
    }
}
