/*
 * Applies pixel margins to a view placed in a LinearLayout.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Layout helpers of the widgets' views.
 */
public final class LayoutUtils {
    private LayoutUtils() {
    }

    /** Sets the margins {left, top, right, bottom} in pixels on the params, and the params on the view. */
    public static void applyMargins(int[] margins, View view, LinearLayout.LayoutParams params) {
        // margins needs at least four entries, in the order left, top, right, bottom.
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        view.setLayoutParams(params);
    }
}
