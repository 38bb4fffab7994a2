/*
 * Wraps a skin table in DrawableUtils for widgets; toDrawable(boolean) returns toDrawable()
 * whatever the flag is.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;

import com.solvavo.vm.LuaTable;

/**
 * A widget's skin, as the widgets and their views use it; DrawableUtils holds the work.
 */
public class Skin extends DrawableUtils {
    public Skin(LuaTable skin) {
        super(skin);
    }

    /** The background drawable, for a container or not: a container clips to any skin's path. */
    public Drawable toDrawable(boolean containerBackground) {
        return toDrawable();
    }
}
