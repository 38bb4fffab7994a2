package com.solvavo.api;

import android.os.Build;

/**
 * The platform's version, which HttpUrlConnection's User-Agent names.
 */
public final class ad {
    /** { the Android release, for example "15" }. */
    public static Object[] bm() {
        return new Object[] {Build.VERSION.RELEASE};
    }
}
