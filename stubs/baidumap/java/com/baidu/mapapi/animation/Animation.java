/* Stand-in of Baidu map's marker Animation that the app calls (stubs/baidumap): it keeps its settings and plays nothing. */
package com.baidu.mapapi.animation;

public abstract class Animation {
    public enum RepeatMode { RESTART, REVERSE }

    private long duration;
    private RepeatMode repeatMode = RepeatMode.RESTART;
    private int repeatCount;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }
}
