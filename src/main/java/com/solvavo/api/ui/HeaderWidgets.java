/*
 * Keeps one table of header widgets by id, shared by the whole process; byId returns that same
 * table every time, not a copy.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/**
 * The widgets that stand outside a form (headers), by id.
 */
public final class HeaderWidgets {
    private static final LuaTable widgets = new LuaTable();

    private HeaderWidgets() {
    }

    public static LuaTable byId() {
        return widgets;
    }
}
