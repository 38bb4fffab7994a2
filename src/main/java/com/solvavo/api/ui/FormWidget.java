/*
 * Declares the hooks a form receives as descendants are shown or hidden: tracking and untracking
 * single widgets, and adjusting a visible-widget count. getCurrent returns the static current
 * form.
 */
package com.solvavo.api.ui;

/**
 * The form: it tracks the descendants that isTrackedByForm() selects and counts the widgets that count for it.
 */
public abstract class FormWidget extends ContainerWidget {
    private static FormWidget current;

    public static FormWidget getCurrent() {
        return current;
    }

    public abstract void trackWidget(LuaWidget widget);

    public abstract void untrackWidget(LuaWidget widget);

    public abstract void addVisibleCount(int count);

    public abstract void subtractVisibleCount(int count);
}
