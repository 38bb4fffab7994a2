/*
 * Lets the layout code take flex params from the widget itself and call its show, hide and destroy
 * hooks without knowing the concrete widget type.
 */
package com.solvavo.api.ui;

import app.image.FlexLayoutParams;

/**
 * A widget that brings its own flex params and its own show, hide and destroy hooks.
 */
public abstract class FlexParamsWidget extends LuaWidget {
    public abstract FlexLayoutParams getFlexLayoutParams();

    public abstract void preShow();

    public abstract void postShow();

    public abstract void destroy();

    public abstract void hide();
}
