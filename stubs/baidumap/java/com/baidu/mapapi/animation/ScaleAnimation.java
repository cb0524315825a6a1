/* Stand-in of Baidu map's ScaleAnimation that the app calls (stubs/baidumap): the scales a marker runs through. */
package com.baidu.mapapi.animation;

public class ScaleAnimation extends Animation {
    private final float[] scales;

    public ScaleAnimation(float... scales) {
        this.scales = scales;
    }
}
