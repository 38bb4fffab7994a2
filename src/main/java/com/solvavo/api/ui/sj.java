package com.solvavo.api.ui;

/**
 * A container widget that is not a ContainerWidget; in a segment row it stays shown without data of its own.
 */
public abstract class sj extends LuaWidget {
}
