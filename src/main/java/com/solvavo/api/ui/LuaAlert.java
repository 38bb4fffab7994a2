/*
 * Shows a script alert as a native AlertDialog over the current activity. The message comes from
 * the config table; OK dismisses the dialog.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import app.image.StreamUtil;

/**
 * A script alert: the app's alert dialog showing the message of its table, with an OK button that
 * closes it.
 */
public final class LuaAlert {
    public static final String ALERT_TYPE = "alertType";
    private static final String MESSAGE = "message";

    private final LuaTable config;

    public LuaAlert(LuaTable config) {
        this.config = config;
    }

    /** Shows the dialog on the UI thread, over the current activity. */
    public void show() {
        // The message is read on the calling thread before posting, so the runnable doesn't touch
        // the script table.
        final Object message = StreamUtil.valueOfType(config.getTable(MESSAGE), 2);
        KonyMain.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A message that is missing or not a string shows as empty text.
                new AlertDialog.Builder(KonyMain.getActivityContext())
                        .setMessage(message == null ? "" : (String) message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }
}
