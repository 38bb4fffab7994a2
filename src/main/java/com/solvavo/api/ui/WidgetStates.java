/*
 * Names the one property a view reports about itself, as a constant in a class that cannot be
 * instantiated.
 */
package com.solvavo.api.ui;

/**
 * The widget properties that a view changes itself and reports through ActionListener.
 */
public final class WidgetStates {
    public static final String SELECTED_INDEX = "selectedIndex";

    private WidgetStates() {
    }
}
