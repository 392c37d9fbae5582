// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.IDataSet: read access to
// one data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {

    int getEntryCount();

    T getEntryForIndex(int index);

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    /** Recomputes the extremes after the entries changed. */
    void calcMinMax();

    String getLabel();

    int getColor();

    boolean isHighlightEnabled();
}
