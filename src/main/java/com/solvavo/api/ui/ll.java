package com.solvavo.api.ui;

import android.content.Context;
import android.widget.EditText;

/**
 * The view of a text box.
 */
public class ll extends EditText {
    public ll(Context context) {
        super(context);
    }
}
