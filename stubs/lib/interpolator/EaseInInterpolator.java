// Stand-in for an easing library's interpolator.EaseInInterpolator: cubic ease-in, t^3.
package interpolator;

import android.view.animation.Interpolator;

public class EaseInInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        return t * t * t;
    }
}
