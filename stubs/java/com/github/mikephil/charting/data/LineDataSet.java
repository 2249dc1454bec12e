/*
 * Stand-in for the charting library, a renderer: it keeps what it is given and draws a plain view.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

public class LineDataSet {
    public enum Mode { LINEAR }

    private final List<Entry> mEntries;
    private final String mLabel;
    private int mColor, mCircleColor, mFillColor, mValueTextColor;
    private float mLineWidth, mCircleRadius, mValueTextSize;
    private Mode mMode;
    private boolean mDrawValues;
    private IValueFormatter mValueFormatter;
    private YAxis.AxisDependency mAxisDependency;

    /**
     * Keeps entries as given, even null, whereas the library replaces null with an empty list.
     */
    public LineDataSet(List<Entry> entries, String label) {
        mEntries = entries;
        mLabel = label;
    }

    public List<Entry> getValues() {
        return mEntries;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * Gives null until set, while the library returns a default formatter instead.
     */
    public IValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }
}
