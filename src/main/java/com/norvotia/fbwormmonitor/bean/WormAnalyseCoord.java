package com.norvotia.fbwormmonitor.bean;

/**
 * ex and ey are in original-image pixels. To place them on a scaled view, multiply by viewWidth /
 * naturalWidth; for example, ex 400 on an 800-wide image shown 400 wide gives 200.
 */
public class WormAnalyseCoord {
    /*x: 标签坐标
    y: 标签坐标
    eX: 害虫在原图的坐标
    eY: 害虫在原图的坐标
    name: 害虫名称
    naturalWidth: 原图宽
    naturalHeight: 原图高*/

    private double x;
    private double y;
    private double ex;
    private double ey;
    private String name;
    /**
     * A zero width or height makes that scaling divide by zero.
     */
    private int naturalWidth;//原img宽
    private int naturalHeight;//原img高

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getEx() {
        return ex;
    }

    public double getEy() {
        return ey;
    }

    public String getName() {
        return name;
    }

    public int getNaturalWidth() {
        return naturalWidth;
    }

    public int getNaturalHeight() {
        return naturalHeight;
    }
}
