/*
 * On every update of the animator, calls setWidgetParams on the owner's luaWidget; the animated
 * value itself is not read here.
 */
package app.image;

import android.animation.ValueAnimator;

final class WidgetAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    private AnimatedWidget owner;

    WidgetAnimationListener(final AnimatedWidget owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        this.owner.luaWidget.setWidgetParams();
    }
}
