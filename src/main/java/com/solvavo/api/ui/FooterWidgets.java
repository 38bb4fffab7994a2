/*
 * Keeps a single shared table, created once, that maps ids to widgets outside any form.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/**
 * The widgets that stand outside a form (footers), by id.
 */
public final class FooterWidgets {
    private static final LuaTable widgets = new LuaTable();

    private FooterWidgets() {
    }

    public static LuaTable byId() {
        return widgets;
    }
}
