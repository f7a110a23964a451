package com.daltedex.module_pixelpaint.bean;

/**
 * A prop type and how many of it are held.
 */
public class GamePropBean {
    private int propType;
    private int count;

    public GamePropBean(int propType, int count) {
        this.propType = propType;
        this.count = count;
    }

    public int getPropType() {
        return propType;
    }

    public int getCount() {
        return count;
    }
}
