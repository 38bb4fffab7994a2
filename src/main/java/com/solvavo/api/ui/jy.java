package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.vm.LuaTable;

/**
 * The skin under its short names; DrawableUtils holds the work.
 */
public class jy extends DrawableUtils {
    public jy(LuaTable skin) {
        super(skin);
    }

    public static int bZ(int dp) {
        return toPixels(dp);
    }

    public static void f(Drawable drawable) {
        recycle(drawable);
    }

    public Drawable jz() {
        return toDrawable();
    }

    public void e(View view) {
        applyTo(view);
    }

    /** The background drawable, for a container or not: a container clips to any skin's path. */
    public Drawable aU(boolean containerBackground) {
        return toDrawable();
    }
}
