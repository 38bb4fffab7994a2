package com.solvavo.api.ui;

/**
 * The script type of a widget, as the engine describes it when it creates one from a table.
 */
public final class xk {
    private static final xk flexContainer = new xk();
    private static final xk flexScrollContainer = new xk();
    private static final xk segmentedUI = new xk();

    private xk() {
    }

    public static xk flexContainer() {
        return flexContainer;
    }

    public static xk flexScrollContainer() {
        return flexScrollContainer;
    }

    public static xk segmentedUI() {
        return segmentedUI;
    }
}
