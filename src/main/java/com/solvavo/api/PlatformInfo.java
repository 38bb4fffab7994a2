/*
 * Returns the Android release string, read from Build, as a one-element array for the script.
 */
package com.solvavo.api;

import android.os.Build;

/**
 * The platform's version, which HttpUrlConnection's User-Agent names.
 */
public final class PlatformInfo {
    /** { the Android release, for example "15" }. */
    public static Object[] getVersion() {
        return new Object[] {Build.VERSION.RELEASE};
    }
}
