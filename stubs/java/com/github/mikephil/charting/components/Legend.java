/*
 * Stand-in for the charting library, a renderer: it keeps what it is given and draws a plain view.
 */
package com.github.mikephil.charting.components;

public class Legend {
    /**
     * Each enum here holds one constant, while the library's enums also offer TOP/BOTTOM,
     * LEFT/RIGHT and VERTICAL.
     */
    public enum LegendVerticalAlignment { CENTER }

    public enum LegendHorizontalAlignment { CENTER }

    public enum LegendOrientation { HORIZONTAL }

    private int mTextColor;
    private boolean mWordWrapEnabled, mDrawInside;
    private LegendVerticalAlignment mVerticalAlignment;
    private LegendHorizontalAlignment mHorizontalAlignment;
    private LegendOrientation mOrientation;

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setWordWrapEnabled(boolean enabled) {
        mWordWrapEnabled = enabled;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        mVerticalAlignment = alignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        mHorizontalAlignment = alignment;
    }

    public void setOrientation(LegendOrientation orientation) {
        mOrientation = orientation;
    }

    public void setDrawInside(boolean drawInside) {
        mDrawInside = drawInside;
    }
}
