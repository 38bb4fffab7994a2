/*
 * Copies between a table's list part and a Vector in both directions, building a new container on
 * each call.
 */
package com.solvavo.api;

import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * Converts between script tables and Java lists.
 */
public final class TableLib {
    /** The list part of a table; nil or no table gives an empty list. */
    public static Vector convertToList(LuaTable table) {
        // The list part is copied, so the returned Vector can be changed without touching the
        // table.
        return table == null ? new Vector() : new Vector(table.list);
    }

    /** A table whose list part holds the elements, from index 1. */
    public static LuaTable convertToLuaTable(Vector elements) {
        // The table's list part is sized to the element count up front.
        LuaTable table = new LuaTable(elements.size(), 0);
        table.addAll(elements);
        return table;
    }
}
