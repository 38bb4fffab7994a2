/*
 * Answers whether a network is connected by reading the active network from the connectivity
 * service and, for types 1 and 2, comparing its transport type. Only the active network counts, so
 * while Wi-Fi is active, type 2 gives false.
 */
package com.solvavo.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;

/**
 * The script library kony.network: the device's network status. isNetworkAvailable(type) tells
 * whether a network is connected: type 1 a Wi-Fi network, 2 a mobile network, 3 (or any other)
 * either.
 */
public final class NetworkLibrary implements Library {
    private static final String[] methodNames = {"isNetworkAvailable"};

    /** The status is read through KonyMain.getAppContext(), which the context given here is. */
    public NetworkLibrary(Context context) {
    }

    public static boolean isNetworkAvailable(int type) {
        ConnectivityManager manager = (ConnectivityManager) KonyMain.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network, or one not yet connected, gives false for every type.
        if (network == null || !network.isConnected()) {
            return false;
        }
        switch (type) {
            case 1:
                return network.getType() == ConnectivityManager.TYPE_WIFI;
            case 2:
                return network.getType() == ConnectivityManager.TYPE_MOBILE;
            default:
                return true;
        }
    }

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    /** isNetworkAvailable([type]): type 3 when none is given. */
    @Override
    public Object[] execute(int methodIndex, Object[] args) {
        // The single method ignores methodIndex; a given type must be a Number, so 1.0 becomes 1.
        return new Object[] {isNetworkAvailable(args.length == 0 ? 3 : ((Number) args[0]).intValue())};
    }

    @Override
    public String getNameSpace() {
        return "kony.network";
    }
}
