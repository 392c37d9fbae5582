// Stand-in for an easing library's interpolator.EaseInOutInterpolator: cubic ease-in for the first half,
// ease-out for the second (4t^3, then 1 - (2 - 2t)^3 / 2); 0.5 at 0.5.
package interpolator;

import android.view.animation.Interpolator;

public class EaseInOutInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        if (t < 0.5f) {
            return 4f * t * t * t;
        }
        float u = 2f - 2f * t;
        return 1f - u * u * u / 2f;
    }
}
