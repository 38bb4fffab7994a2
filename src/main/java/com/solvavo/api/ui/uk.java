package com.solvavo.api.ui;

/**
 * A widget that is told of every descendant of the containers under it.
 */
public abstract class uk extends LuaWidget {
}
