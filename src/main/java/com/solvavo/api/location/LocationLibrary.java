/*
 * Maps the numbered script calls, indexed by their position in methodNames, onto one lazily chosen
 * LocationProvider, with GeofenceManager for geofences. pause and resume forward lifecycle changes
 * to the provider only once one exists, so they do nothing before the first location request.
 */
package com.solvavo.api.location;

import android.location.Location;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

/**
 * The script library kony.location: positions (once, watched, last known) on the fused backend
 * when Play services are present, else on the platform one; and geofences.
 */
public final class LocationLibrary implements Library {
    private static final String[] methodNames = {"getCurrentPosition", "watchPosition", "clearWatch",
            "getLastKnownPosition", "createGeofences", "setGeofencesCallback", "removeGeofences"};

    /** Chosen on the first request. */
    static LocationProvider provider;
    /**
     * It is pre-incremented for each watchPosition call, so watch ids start at 1 and are not
     * reused while the process lives.
     */
    private static long lastWatchId;

    static LocationProvider getProvider() {
        if (provider == null) {
            provider = GeoLocationManager.hasPlayServices() ? new GeoLocationManager() : new LocationService();
        }
        return provider;
    }

    /** The app goes to the background: requests without requireBackgroundAccess stop. */
    public static void pause() {
        if (provider != null) {
            provider.stopAll(false);
        }
    }

    /** The app comes back: the stopped requests start again. */
    public static void resume() {
        if (provider != null) {
            provider.restartAll();
        }
    }

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public Object[] execute(int methodIndex, Object[] args) {
        switch (methodIndex) {
            case 0:
                getProvider().requestSingleLocation(args[0], arg(args, 1), options(args, 2));
                break;
            case 1:
                // The id goes back as a double because script numbers are doubles. clearWatch
                // turns it back with Number.longValue.
                return new Object[] {(double) getProvider().addWatch(args[0], arg(args, 1), options(args, 2), ++lastWatchId)};
            case 2:
                getProvider().removeWatch(((Number) args[0]).longValue());
                break;
            case 3:
                // This always asks the platform backend, whichever provider was chosen, and
                // returns null when that backend has no fix.
                Location last = new LocationService().getLastKnownLocation();
                return new Object[] {last == null ? null : LocationProvider.toPosition(last)};
            case 4:
                GeofenceManager.getInstance().createGeofences(args);
                break;
            case 5:
                GeofenceManager.getInstance().dispatchPendingEvents(args);
                break;
            case 6:
                // The script arguments are ignored; every geofence is removed.
                GeofenceManager.getInstance().removeAllGeofences(null);
                break;
        }
        return null;
    }

    private static Object arg(Object[] args, int index) {
        // Missing trailing arguments read as null instead of throwing, so the error callback and
        // the options are optional.
        return args.length > index ? args[index] : null;
    }

    private static LuaTable options(Object[] args, int index) {
        // A value that is not a table, such as a number, counts as no options.
        return arg(args, index) instanceof LuaTable ? (LuaTable) args[index] : null;
    }

    @Override
    public String getNameSpace() {
        return "kony.location";
    }
}
