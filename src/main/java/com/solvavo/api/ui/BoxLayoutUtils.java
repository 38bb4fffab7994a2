/*
 * Holds static arithmetic for box layouts.
 */
package com.solvavo.api.ui;

/**
 * Size helpers of box layouts.
 */
public final class BoxLayoutUtils {
    private BoxLayoutUtils() {
    }

    /** The height left for the content of a view of the given height once its top and bottom margins are taken. */
    public static int contentHeight(int height, int[] margins) {
        // Margins are read as index 1 for top and index 3 for bottom. For example, height 50 with
        // {0, 30, 0, 40} gives 0, not -20.
        return Math.max(0, height - margins[1] - margins[3]);
    }
}
