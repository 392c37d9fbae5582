// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.Utils: the three numeric helpers the
// app's radar renderer calls.
package com.github.mikephil.charting.utils;

public final class Utils {

    private Utils() {
    }

    /**
     * Rounds to one significant digit, e.g. 0.0437 -> 0.04, 73 -> 70, 950 -> 1000. Zero, NaN and
     * infinities give 0.
     */
    public static float roundToNextSignificant(double number) {
        if (number == 0 || Double.isNaN(number) || Double.isInfinite(number)) {
            return 0;
        }
        int digits = (int) Math.ceil(Math.log10(Math.abs(number)));
        int power = 1 - digits;
        double magnitude = Math.pow(10, power);
        long shifted = Math.round(number * magnitude);
        return (float) (shifted / magnitude);
    }

    /** The next representable double above d (positive infinity stays as it is). */
    public static double nextUp(double d) {
        if (d == Double.POSITIVE_INFINITY) {
            return d;
        }
        return Math.nextUp(d);
    }

    /**
     * Point at distance dist from center in direction angle (degrees, clockwise from the x axis,
     * as on screen), written into outputPoint.
     */
    public static void getPosition(MPPointF center, float dist, float angle, MPPointF outputPoint) {
        double rad = Math.toRadians(angle);
        outputPoint.x = (float) (center.x + dist * Math.cos(rad));
        outputPoint.y = (float) (center.y + dist * Math.sin(rad));
    }
}
