/*
 * Stand-in for the charting library, a renderer: it keeps what it is given and draws a plain view.
 */
package com.github.mikephil.charting.data;

public class CombinedData {
    private LineData mLineData;

    public void setData(LineData data) {
        mLineData = data;
    }

    public LineData getLineData() {
        return mLineData;
    }

    public float getXMax() {
        float max = 0;
        if (mLineData == null) return max;
        for (LineDataSet set : mLineData.getDataSets())
            for (Entry entry : set.getValues()) max = Math.max(max, entry.getX());
        return max;
    }
}
