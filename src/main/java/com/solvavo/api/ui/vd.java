/*
 * Declares one abstract check that a subclass answers to decide whether it counts.
 */
package com.solvavo.api.ui;

/**
 * A second kind of widget that a form counts when countsAsVisible() holds.
 */
public abstract class vd extends LuaWidget {
    public abstract boolean countsAsVisible();
}
