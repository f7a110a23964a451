package com.daltedex.module_pixelpaint.bean;

/**
 * One cell: the colour it should get (id), the colour painted on it (curId) and whether it is painted.
 */
public class Pixel {
    public int id;
    public int curId;
    public boolean selected;

    public Pixel() {
    }

    public Pixel(int id) {
        this.id = id;
        this.curId = id;
    }
}
