/*
 * Holds one shared instance of each common interpolator, so animations need not create their own.
 * It also offers float and int linear interpolation, plus a clamped variant that maps an input
 * range onto an output range.
 */
package ui.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

/**
 * Shared interpolator instances and linear interpolation helpers.
 */
public class InterpolatorUtil {

    public static final TimeInterpolator linearInterpolator = new LinearInterpolator();
    public static final TimeInterpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
    public static final TimeInterpolator fastOutLinearInInterpolator = new FastOutLinearInInterpolator();
    public static final TimeInterpolator linearOutSlowInInterpolator = new LinearOutSlowInInterpolator();
    public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();


    public static float clampedLerp(float min, float max, float lowerLimit, float upperLimit, float value) {
        if (value < lowerLimit) {
            return min;
        } else if (value > upperLimit) {
            return max;
        } else {
            // Maps value from the limits onto min..max: limits 0 and 10, outputs 100 and 200,
            // value 2.5 gives t 0.25 and 125. Equal limits give NaN when value equals them.
            return lerp(min, max, (value - lowerLimit) / (upperLimit - lowerLimit));
        }
    }

    public static int lerpInt(int start, int end, float t) {
        // Only the offset is rounded, e.g. start 10, end 13, t 0.5 gives 10 + round(1.5) = 12.
        return start + Math.round(t * (end - start));
    }

    public static float lerp(float start, float end, float t) {
        return start + t * (end - start);
    }

}
