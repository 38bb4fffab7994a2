/*
 * Holds a widget's AnimatorHolder in a public field that other code reads and sets.
 */
package app.image;

/**
 * Holds the animation of a widget.
 */
public class WidgetHost {
    public AnimatorHolder animatorHolder;
}
