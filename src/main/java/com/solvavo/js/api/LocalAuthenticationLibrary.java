/*
 * Routes three local authentication calls, chosen by index in the order of methodNames, to the
 * LocalAuthenticationManager instance obtained for the stored Android context.
 */
package com.solvavo.js.api;

import android.content.Context;
import android.os.Build;

import app.image.LocalAuthenticationManager;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;

public final class LocalAuthenticationLibrary implements Library {

    private static String[] methodNames = {"getStatusForAuthenticationMode", "authenticate", "cancelAuthentication"};

    private Context context;

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    /**
     * The context is kept and passed to getInstance on every execute call.
     */
    public LocalAuthenticationLibrary(Context context)
    {
        this.context = context;

    }

    @Override
    public final Object[] execute(int methodIndex, Object[] args) {
        // Local authentication needs API level 23 or higher
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.M) {
            // Below that level every method index gets this single-element array, whatever the
            // arguments.
            return new Object[]{5008};
        }
        // Only method 0 returns the manager's result; authenticate, cancelAuthentication and
        // unknown indices return null.
        switch (methodIndex) {
            case 0:
                return LocalAuthenticationManager.getInstance(context).getStatusForAuthenticationMode(args);
            case 1:
                LocalAuthenticationManager.getInstance(context).authenticate(args);
                break;
            case 2:
                LocalAuthenticationManager.getInstance(context).cancelAuthentication();
                break;
        }
        return null;
    }

    @Override
    public final String getNameSpace() {
        return "kony.localAuthentication";
    }
}
