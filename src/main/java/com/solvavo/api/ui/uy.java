package com.solvavo.api.ui;

/**
 * A widget that a form counts when mF() holds.
 */
public abstract class uy extends LuaWidget {
    public abstract boolean mF();
}
