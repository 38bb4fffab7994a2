/*
 * A FrameLayout that holds a form's content and is told apart from other frames by its type.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame of a form's content; a scroll container placed directly in it does not clip itself.
 */
public class FormContentFrame extends FrameLayout {
    public FormContentFrame(Context context) {
        super(context);
    }
}
