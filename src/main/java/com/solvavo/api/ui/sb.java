package com.solvavo.api.ui;

/**
 * A second widget that shows an image: setting Ze to true makes it load its image again, and lZ()
 * is its image view.
 */
public abstract class sb extends LuaWidget {
    public static String Ze = "refresh";

    public abstract Object lZ();
}
