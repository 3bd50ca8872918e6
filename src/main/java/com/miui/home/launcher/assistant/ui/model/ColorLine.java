/*
 * An immutable pair for one drawn route segment; both fields are set only in the constructor.
 */
package com.miui.home.launcher.assistant.ui.model;

/**
 * One segment of a route line: its share of the length and its traffic colour index.
 */
public class ColorLine {
    private int mRatio;
    private int mColorVal;

    public ColorLine(int ratio, int colorVal) {
        mRatio = ratio;
        mColorVal = colorVal;
    }

    public int getRatio() {
        return mRatio;
    }

    public int getColorVal() {
        return mColorVal;
    }
}
