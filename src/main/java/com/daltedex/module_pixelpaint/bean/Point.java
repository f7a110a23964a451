/*
 * A mutable 2D coordinate. Every setter ends in set(x, y), and set(Point) copies the other point's
 * values rather than keeping a reference to it.
 */
package com.daltedex.module_pixelpaint.bean;

public class Point {
    public float x;
    public float y;

    public Point() {
    }

    public Point(float x, float y) {
        set(x, y);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** The midpoint of two fingers. */
    public void set(float x1, float y1, float x2, float y2) {
        set((x1 + x2) / 2, (y1 + y2) / 2);
    }

    public void set(Point p) {
        set(p.x, p.y);
    }
}
