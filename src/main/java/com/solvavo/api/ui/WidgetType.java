/*
 * Provides three shared marker instances, one per widget kind. Each accessor always returns the
 * same object, and the private constructor lets no other instance be made outside the class, so
 * kinds are compared by identity.
 */
package com.solvavo.api.ui;

/**
 * The script type of a widget, as the engine describes it when it creates one from a table.
 */
public final class WidgetType {
    private static final WidgetType flexContainer = new WidgetType();
    private static final WidgetType flexScrollContainer = new WidgetType();
    private static final WidgetType segmentedUI = new WidgetType();

    private WidgetType() {
    }

    public static WidgetType flexContainer() {
        return flexContainer;
    }

    public static WidgetType flexScrollContainer() {
        return flexScrollContainer;
    }

    public static WidgetType segmentedUI() {
        return segmentedUI;
    }
}
