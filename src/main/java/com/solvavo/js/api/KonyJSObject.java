/*
 * Extends the script table with a public field for the engine's handle.
 */
package com.solvavo.js.api;

import com.solvavo.vm.LuaTable;

/**
 * A script object: a table that keeps the handle the engine gave it.
 */
public class KonyJSObject extends LuaTable {
    public long handle;
}
