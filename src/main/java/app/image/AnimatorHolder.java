/*
 * Holds a built animator and the widget told of its start and end; AnimatedWidget fills both.
 */
package app.image;

import android.animation.Animator;

import com.solvavo.api.ui.LuaWidget;

/**
 * A widget's animator and the widget told when it ends.
 */
public class AnimatorHolder extends WidgetHost {
    protected Animator animator;
    public LuaWidget animationListener;

    public Animator getAnimator() {
        return animator;
    }
}
