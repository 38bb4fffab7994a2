package com.solvavo.api.ui;

import android.content.Context;
import android.widget.EditText;

/**
 * The view of a text box.
 */
public class TextBoxView extends EditText {
    public TextBoxView(Context context) {
        super(context);
    }
}
