package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;

import com.solvavo.vm.LuaTable;

/**
 * The skin under its short names; DrawableUtils holds the work.
 */
public class jy extends DrawableUtils {
    public jy(LuaTable skin) {
        super(skin);
    }

    /** The background drawable, for a container or not: a container clips to any skin's path. */
    public Drawable toDrawable(boolean containerBackground) {
        return toDrawable();
    }
}
