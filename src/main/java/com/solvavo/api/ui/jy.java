package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.vm.LuaTable;

import app.image.PathDrawable;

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

    /** The background drawable, marked as a container's background or not. */
    public Drawable aU(boolean containerBackground) {
        Drawable drawable = toDrawable();
        ((PathDrawable) drawable).setContainerBackground(containerBackground);
        return drawable;
    }
}
