package com.solvavo.vmintf;

import com.solvavo.js.api.ImportScriptsCallback;

import java.util.Arrays;

/**
 * Stand-in for the script engine's loader of packaged scripts. The engine is a host program and
 * not part of this project: this stand-in cannot run script text, so it loads nothing and answers
 * the callback at once, saying so.
 */
public final class KonyJavaScriptVM {
    private KonyJavaScriptVM() {
    }

    /** Asks for the files of the packaged archive to be run; the callback gets the outcome. */
    public static void requireScripts(String archive, String[] files, ImportScriptsCallback callback) {
        callback.onScriptsLoaded(false, "cannot run script text: " + Arrays.toString(files) + " of " + archive + " not run");
    }
}
