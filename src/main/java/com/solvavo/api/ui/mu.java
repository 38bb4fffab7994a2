package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/**
 * The widgets that stand outside a form (headers), by id.
 */
public final class mu {
    private static final LuaTable widgets = new LuaTable();

    private mu() {
    }

    public static LuaTable byId() {
        return widgets;
    }
}
