/*
 * Builds a file Uri for an image name under the app's private files directory; it does not check
 * whether that file exists.
 */
package com.solvavo.android;

import android.net.Uri;

import java.io.File;

/**
 * Finds the app's images when they are kept as files in the app's own storage rather than as
 * resources (KonyMain.getAppType() 3).
 */
public final class AppImageFiles {
    private AppImageFiles() {
    }

    /** The file Uri of the named image. */
    public static Uri getUri(String imageName) {
        return Uri.fromFile(new File(KonyMain.getAppContext().getFilesDir(), imageName));
    }
}
