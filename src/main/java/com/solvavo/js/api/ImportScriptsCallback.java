/*
 * Reports whether imported scripts were loaded; on failure the message is logged as a warning, and
 * the library passed to the constructor is not kept.
 */
package com.solvavo.js.api;

import android.util.Log;

/**
 * The engine's answer to importScripts: whether the scripts were loaded, and what went wrong
 * otherwise, which is logged.
 */
public final class ImportScriptsCallback {
    private static final String TAG = "importScripts";

    ImportScriptsCallback(GlobalFunctionsLibrary library) {
    }

    public void onScriptsLoaded(boolean loaded, String message) {
        if (!loaded) {
            Log.w(TAG, message);
        }
    }
}
