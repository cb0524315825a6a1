/* Stand-in of Baidu map's Marker that the app calls (stubs/baidumap): a marker BaiduMap keeps, with its options. */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.animation.Animation;
import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private final BaiduMap map;
    private final MarkerOptions options;
    private Animation animation;
    private Animation startedAnimation;

    Marker(BaiduMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public Bundle getExtraInfo() {
        return options.extraInfo;
    }

    /** Not Baidu API: the icon the marker was made with, for the host to check. */
    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    /** Not Baidu API: the title the marker was made with, for the host to check. */
    public String getTitle() {
        return options.title;
    }

    /** Draws this marker above the others: it becomes the last of the map's markers. */
    public void setToTop() {
        map.toTop(this);
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void startAnimation() {
        startedAnimation = animation;
    }

    /** Not Baidu API: the animation last started on this marker, or null, for the host to check. */
    public Animation getStartedAnimation() {
        return startedAnimation;
    }
}
