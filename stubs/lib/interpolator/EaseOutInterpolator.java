// Stand-in for an easing library's interpolator.EaseOutInterpolator: cubic ease-out, 1 - (1 - t)^3.
package interpolator;

import android.view.animation.Interpolator;

public class EaseOutInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        float u = 1f - t;
        return 1f - u * u * u;
    }
}
