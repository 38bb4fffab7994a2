package com.solvavo.api.ui;

/**
 * The form: it tracks the descendants that isTrackedByForm() selects and counts the widgets that count for it.
 */
public abstract class ps extends or {
    private static ps current;

    public static ps lA() {
        return current;
    }

    public abstract void b(LuaWidget widget);

    public abstract void c(LuaWidget widget);

    public abstract void cz(int count);

    public abstract void cA(int count);
}
