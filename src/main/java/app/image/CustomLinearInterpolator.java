/*
 * Identity curve: getInterpolation returns its input, so 0.25 maps to 0.25.
 */
package app.image;

import android.view.animation.Interpolator;

/**
 * The linear curve, as the reverse of a linear one.
 */
public final class CustomLinearInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return input;
    }
}
