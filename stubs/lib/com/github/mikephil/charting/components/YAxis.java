// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    protected boolean inverted;
    protected boolean drawBottomYLabelEntry = true;
    protected boolean drawTopYLabelEntry = true;

    /** When inverted, the axis minimum is drawn at the top. */
    public void setInverted(boolean enabled) {
        inverted = enabled;
    }

    public boolean isInverted() {
        return inverted;
    }

    public boolean isDrawBottomYLabelEntryEnabled() {
        return drawBottomYLabelEntry;
    }

    public boolean isDrawTopYLabelEntryEnabled() {
        return drawTopYLabelEntry;
    }
}
