/*
 * Wraps a ScaleAnimation so it can be driven through InterpolatedAnimation, carrying a chosen
 * timing interpolator plus a paired compat interpolator derived from it.
 */
package app.image;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

public final class ScaleInterpolatingAnimation extends ScaleAnimation implements InterpolatedAnimation {

    private Interpolator compatInterpolator;
    private Interpolator mInterpolator;

    /**
     * With the six-argument ScaleAnimation constructor, pivotX and pivotY are absolute pixel
     * offsets within the view.
     */
    public ScaleInterpolatingAnimation(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY) {
        super(fromX, toX, fromY, toY, pivotX, pivotY);
    }

    @Override
    public final Interpolator getTimingInterpolator() {
        return mInterpolator;
    }

    @Override
    public final Interpolator getCompatInterpolator() {
        return compatInterpolator;
    }

    /**
     * Stores the interpolator and derives its partner from the first type test that matches.
     * Accelerate and Decelerate swap, LinearInterpolator and CustomLinearInterpolator swap,
     * AccelerateDecelerate maps to SmoothInterpolator, and anything else, null included, gets
     * CustomLinearInterpolator.
     */
    public final void setTimingInterpolator(Interpolator i) {
        mInterpolator = i;

        if (mInterpolator instanceof LinearInterpolator) {
            compatInterpolator = new CustomLinearInterpolator();
        } else if (mInterpolator instanceof AccelerateInterpolator) {
            compatInterpolator = new DecelerateInterpolator();
        } else if (mInterpolator instanceof DecelerateInterpolator) {
            compatInterpolator = new AccelerateInterpolator();
        } else if (mInterpolator instanceof CustomLinearInterpolator) {
            compatInterpolator = new LinearInterpolator();
        } else if (mInterpolator instanceof AccelerateDecelerateInterpolator) {
            compatInterpolator = new SmoothInterpolator();
        } else {
            compatInterpolator = new CustomLinearInterpolator();
        }
    }

    @Override
    public final long getDelay() {
        return getStartOffset();
    }

    @Override
    public final void resetDelay(long delay) {
        // Clears the start offset to zero whatever delay is passed, so a later getDelay returns 0.
        setStartOffset(0);
    }

    @Override
    public final Animation getAnimation() {
        // Lets callers that hold only the interface reach the Animation itself.
        return this;
    }
}
