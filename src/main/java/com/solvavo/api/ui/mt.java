package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/**
 * The widgets that stand outside a form (footers), by id.
 */
public final class mt {
    private static final LuaTable widgets = new LuaTable();

    private mt() {
    }

    public static LuaTable byId() {
        return widgets;
    }
}
