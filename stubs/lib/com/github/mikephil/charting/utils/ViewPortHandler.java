// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.ViewPortHandler: renderers are handed one;
// this stand-in's charts lay themselves out, so it carries nothing.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
