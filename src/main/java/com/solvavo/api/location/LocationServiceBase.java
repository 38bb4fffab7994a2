/*
 * Adapts the generic LocationProvider calls to the platform backend's own method names through
 * final forwarding methods. A subclass therefore implements only requestLocation, startWatch,
 * resume and onBackgroundState, and cannot override the mapping.
 */
package com.solvavo.api.location;

import android.location.Location;

import com.solvavo.vm.LuaTable;

/**
 * The platform backend's base: its own names for the LocationProvider API, constants and
 * delivery.
 */
public abstract class LocationServiceBase extends LocationProvider {

	public static final int ERROR_POSITION_UNAVAILABLE = 2;
	public static final String MSG_POSITION_UNAVAILABLE = "No provider could give a position";
	/**
	 * These aliases keep the timeout code 3 and its message identical under both naming schemes.
	 */
	public static final int ERROR_TIMEOUT = TIMEOUT_ERROR_CODE;
	public static final String MSG_TIMEOUT = TIMEOUT_ERROR_MESSAGE;

	/** A fix younger than this (ms) counts as recent. */
	protected long recentLocationAge = 2 * 60 * 1000;
	protected long defaultMinTime = DEFAULT_MIN_TIME;
	protected long defaultMinDistance = DEFAULT_MIN_DISTANCE;

	public abstract Location getLastKnownLocation();

	public abstract void requestLocation(Object callback, Object errorback, LuaTable options);

	public abstract long startWatch(Object callback, Object errorback, LuaTable options, long watchId);

	public abstract void resume();

	/** true cancels every request, false only those without requireBackgroundAccess. */
	public abstract void onBackgroundState(boolean background);

	@Override
	public final void restartAll() {
		resume();
	}

	@Override
	public final void stopAll(boolean doKeepBackgroundRequests) {
		onBackgroundState(doKeepBackgroundRequests);
	}

	@Override
	public final void requestSingleLocation(Object okHandler, Object errHandler, LuaTable options) {
		requestLocation(okHandler, errHandler, options);
	}

	@Override
	public final long addWatch(Object okHandler, Object errHandler, LuaTable options, long watchId) {
		return startWatch(okHandler, errHandler, options, watchId);
	}

	/**
	 * Both notify methods only forward to the shared delivery, so the platform backend sends the
	 * same tables as any other.
	 */
	final void notifyLocation(Object target, Location location) {
		deliverLocation(target, location);
	}

	final void notifyError(Object target, int code, String message) {
		deliverError(target, code, message);
	}
}
