/*
 * A plain LinearLayout that adds one query about weight-based sizing.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The view of a box: a LinearLayout whose children may share its width by weight.
 */
public class BoxView extends LinearLayout {
    public BoxView(Context context) {
        super(context);
    }

    /** Whether the children are sized by weight, each against the width divided by its weight. */
    public boolean isWeighted() {
        // An unset weight sum is not positive, so only an explicit setWeightSum above 0 counts.
        return getWeightSum() > 0;
    }
}
