/*
 * Static helpers for views placed by a flex container: one turns fractional pivots into pixels
 * from the measured size, and the other returns a reused view to an identity transform and full
 * opacity.
 */
package app.image;

import android.view.View;

/**
 * Pivots and layout state of views placed by a flex container.
 */
public final class FlexAligner {
    private FlexAligner() {
    }

    /** Sets the pivot of rotation and scaling as fractions of the view's size. */
    public static void applyPivot(View view, float fractionX, float fractionY) {
        // Uses the measured size, so call it after measuring. For example, 0.5 on a view measured
        // 200 px wide gives pivot x 100.
        view.setPivotX(fractionX * view.getMeasuredWidth());
        view.setPivotY(fractionY * view.getMeasuredHeight());
    }

    /** Clears what an animation left on a reused view: its animation and its transform. */
    public static void resetLayoutState(View view) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        view.setAlpha(1f);
        view.setRotation(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
    }
}
