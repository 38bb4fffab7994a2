/*
 * Abstract LuaWidget subclass; REFRESH is a property key, and the image view is typed only as
 * Object.
 */
package com.solvavo.api.ui;

/**
 * A second widget that shows an image: setting REFRESH to true makes it load its image again, and getImageView()
 * is its image view.
 */
public abstract class RefreshableImageWidget extends LuaWidget {
    public static String REFRESH = "refresh";

    public abstract Object getImageView();
}
