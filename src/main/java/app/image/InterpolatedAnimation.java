/*
 * A contract for an animation wrapper: its view Animation, two interpolators, and a start delay
 * that callers can replace through resetDelay.
 */
package app.image;

import android.view.animation.Animation;
import android.view.animation.Interpolator;

/**
 * A view animation with a timing curve and the reversed curve that runs it backwards.
 */
public interface InterpolatedAnimation {
    Interpolator getTimingInterpolator();

    Interpolator getCompatInterpolator();

    long getDelay();

    void resetDelay(long delay);

    Animation getAnimation();
}
