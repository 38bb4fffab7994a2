/*
 * Declares the operations a location backend must supply and holds the shared conversion into
 * script tables. Backends report results through deliverLocation and deliverError, so every
 * success and error reaches the script with the same shape and thread.
 */
package com.solvavo.api.location;

import android.location.Location;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

/**
 * A location backend as the script library calls it. Positions and errors go to the script
 * callbacks on the script thread, as tables: {coords: {latitude, longitude, altitude, accuracy,
 * heading, speed}, timestamp} and {code, message}.
 */
public abstract class LocationProvider {

	/** Watch defaults: the update interval (ms) and distance (m). */
	public static final long DEFAULT_MIN_TIME = 1000;
	public static final long DEFAULT_MIN_DISTANCE = 0;

	/**
	 * These are the error codes and messages the backends send to error callbacks. Code 3 is used
	 * for a timeout and code 4 when the location settings refuse the request.
	 */
	public static final int TIMEOUT_ERROR_CODE = 3;
	public static final String TIMEOUT_ERROR_MESSAGE = "Timeout expired before a position was found";

	public static final int SETTINGS_ERROR_CODE = 4;
	public static final String SETTINGS_ERROR_MESSAGE = "The location settings do not allow the request";

	public abstract void restartAll();

	/** true stops the requests with requireBackgroundAccess as well. */
	public abstract void stopAll(boolean doKeepBackgroundRequests);

	public abstract boolean hasWatch(long watchId);

	public abstract void requestSingleLocation(Object okHandler, Object errHandler, LuaTable options);

	public abstract long addWatch(Object okHandler, Object errHandler, LuaTable options, long watchId);

	public abstract void removeWatch(long watchId);

	/**
	 * Accuracy, bearing and speed are floats on Location and are widened so every entry is a
	 * script number. The timestamp is the fix time in milliseconds since the epoch, as a double.
	 */
	public static LuaTable toPosition(Location location) {
		LuaTable coords = new LuaTable();
		coords.setTable("latitude", location.getLatitude());
		coords.setTable("longitude", location.getLongitude());
		coords.setTable("altitude", location.getAltitude());
		coords.setTable("accuracy", (double) location.getAccuracy());
		coords.setTable("heading", (double) location.getBearing());
		coords.setTable("speed", (double) location.getSpeed());
		LuaTable position = new LuaTable();
		position.setTable("coords", coords);
		position.setTable("timestamp", (double) location.getTime());
		return position;
	}

	public static void deliverLocation(Object target, Location location) {
		KonyMain.callOnScriptThread(target, toPosition(location));
	}

	/**
	 * Codes are sent as doubles too, so a script compares them with plain numbers.
	 */
	public static void deliverError(Object target, int code, String message) {
		LuaTable error = new LuaTable();
		error.setTable("code", (double) code);
		error.setTable("message", message);
		KonyMain.callOnScriptThread(target, error);
	}
}
