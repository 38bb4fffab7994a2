/*
 * Parses colour strings through DrawableUtils.parseColor, with a fixed translucent grey as the
 * fallback.
 */
package com.solvavo.api.ui;

/**
 * Colour strings.
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    /** A colour string ("#RRGGBB" or "#AARRGGBB") as ARGB; a translucent grey when it is not one. */
    public static int parseColor(String color) {
        return DrawableUtils.parseColor(color, 0x9F888888);
    }
}
