package com.solvavo.api.ui;

import app.image.FlexLayoutParams;

/**
 * A widget that brings its own flex params and its own show, hide and destroy hooks.
 */
public abstract class lo extends LuaWidget {
    public abstract FlexLayoutParams jP();

    public abstract void jQ();

    public abstract void jR();

    public abstract void jS();

    public abstract void jT();
}
