/*
 * Tracks fused location requests in static state: at most one single-shot request in
 * singleRequest, and the watches in a table keyed by watch id. FusedLocationRequest and its
 * listener classes read and clear these statics. restartAll and stopAll walk both, using each
 * request's requireBackground and stopped flags to decide which requests to touch. hasPlayServices
 * checks availability through reflection.
 */
package com.solvavo.api.location;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

public final class GeoLocationManager extends LocationProvider {

	/**
	 * Created lazily by addWatch and null until the first watch.
	 */
	static Hashtable<Long, FusedLocationRequest> watchers;

	static FusedLocationRequest singleRequest;

	@Override
	public final void restartAll() {
		// Foreground requests are restarted; background ones only when they were stopped.
		if (singleRequest != null) {
			if (!singleRequest.requireBackground || singleRequest.stopped) {
				singleRequest.requestLocationUpdates();
			}
		}
		if (watchers != null && watchers.size() > 0) {
			for (FusedLocationRequest r : watchers.values()) {
				if (!r.requireBackground || r.stopped) {
					r.requestLocationUpdates();
				}
			}
		}
	}

	@Override
	public final void stopAll(boolean doKeepBackgroundRequests) {
		if (singleRequest != null) {
			if (!singleRequest.requireBackground || doKeepBackgroundRequests) {
				singleRequest.unregister();
			}
		}
		if (watchers != null && watchers.size() > 0) {
			for (FusedLocationRequest r : watchers.values()) {
				// With doKeepBackgroundRequests false, a background watch is skipped and stays
				// registered while a foreground one is unregistered. With true, every watch is
				// unregistered.
				if (r.requireBackground && !doKeepBackgroundRequests) {
					continue;
				}
				r.unregister();
			}
		}
	}

	@Override
	public final boolean hasWatch(long watchId) {
		if (watchers == null) {
			return false;
		}
		return watchers.containsKey(watchId);
	}

	@SuppressWarnings("deprecation")
	public static boolean hasPlayServices() {
		Object result = null;
		try {
			// Tries the static GooglePlayServicesUtil method first, then the GoogleApiAvailability
			// instance. Any reflection failure just leaves result null.
			Class cls = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
			result = cls.getMethod("isGooglePlayServicesAvailable", Context.class).invoke(cls,
					KonyMain.getAppContext());
		} catch (Exception notFound) {
		}
		if (result == null) {
			try {
				Class apiAvailability = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
				Object instance = apiAvailability.getMethod("getInstance").invoke(apiAvailability);
				result = apiAvailability.getMethod("isGooglePlayServicesAvailable", new Class[] { Context.class }).invoke(instance,
						KonyMain.getAppContext());

			} catch (Exception ex) {

			}
		}
		if (result != null) {
			// No result, or any status other than ConnectionResult.SUCCESS, counts as unavailable.
			return ((Integer) result).intValue() == ConnectionResult.SUCCESS;
		}
		return false;
	}

	@Override
	public final void requestSingleLocation(Object okHandler, Object errHandler, LuaTable options) {
		if (singleRequest != null) {
			// The previous single request is unregistered before it is replaced, so its callbacks
			// and timer stop.
			singleRequest.unregister();
		}
		singleRequest = new FusedLocationRequest(this, okHandler, errHandler, options, true);
		singleRequest.requestLocationUpdates();
	}

	@Override
	public final long addWatch(Object okHandler, Object errHandler, LuaTable opts, long watchId) {
		FusedLocationRequest req = new FusedLocationRequest(this, okHandler, errHandler, opts, false);
		if (watchers == null) {
			watchers = new Hashtable<Long, FusedLocationRequest>();
		}
		// put replaces any entry that has the same id, and the caller's id is returned unchanged.
		watchers.put((watchId), req);
		req.watchId = watchId;
		req.requestLocationUpdates();
		return watchId;
	}

	@Override
	public final void removeWatch(long watchId) {
		if (watchers == null || watchers.isEmpty()) {
			return;
		}
		// An unknown id removes nothing and unregisters nothing.
		FusedLocationRequest watcher = watchers.remove(watchId);
		if (watcher != null) {
			watcher.unregister();
		}
	}
}
