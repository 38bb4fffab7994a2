/*
 * Shapes animation progress with a cosine curve of the input.
 */
package app.image;

import android.view.animation.Interpolator;

/**
 * The accelerate-decelerate curve, as the reverse of an accelerate-decelerate one.
 */
public final class SmoothInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return 1f - (float) (Math.cos((1f - input) * Math.PI) / 2.0 + 0.5);
    }
}
