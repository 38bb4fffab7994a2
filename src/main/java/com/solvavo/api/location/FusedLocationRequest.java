/*
 * Holds one location request, either a single shot or a watch, made against the fused location
 * provider and configured from a script options table. requestLocationUpdates first sends a
 * location settings check, whose LocationSettingsListener starts the timeout on success. It then
 * asks for the last known location, which LastLocationListener may deliver early, and registers
 * FusedLocationCallback for live fixes. run() is the timeout timer task. The stopped,
 * cachedLocationUsed and timeout fields are shared with those listener classes, and
 * GeoLocationManager keeps active requests in its static fields.
 */
package com.solvavo.api.location;

import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

public final class FusedLocationRequest implements Runnable {

	private LocationCallback locationCallback;

	private FusedLocationProviderClient fusedClient;

	/**
	 * Milliseconds. A last known location older than now minus this is not delivered, so with the
	 * default of 0 only a fix stamped at or after the current time passes.
	 */
	long maximumAge;

	private boolean highAccuracy;

	/**
	 * minimumTime, minimumDistance and fastestInterval stay -1 unless the options set them, and -1
	 * selects a default when the LocationRequest is built.
	 */
	private long minimumTime;

	private long minimumDistance;

	private long fastestInterval;

	Object statusTarget;

	Object locationTarget;

	/**
	 * Set by unregister and cleared by requestLocationUpdates. Callbacks and the timer check it to
	 * ignore events that arrive late.
	 */
	boolean stopped;

	/**
	 * Set when a single shot already delivered the last known location. Later timeout and settings
	 * errors, and the first live fix, are then not sent to the script.
	 */
	boolean cachedLocationUsed;

	/**
	 * Milliseconds; a value of 0 or less disables the timer.
	 */
	long timeout;

	long watchId;

	boolean singleShot;

	boolean requireBackground;

	final GeoLocationManager owner;

	public FusedLocationRequest(GeoLocationManager owner, final Object locationTarget,
			final Object statusTarget, final LuaTable options, boolean singleShot) {
		super();
		this.owner = owner;
		this.locationTarget = null;
		this.statusTarget = null;
		this.singleShot = true;
		this.watchId = 0;
		this.timeout = 0;
		this.maximumAge = 0;
		this.highAccuracy = false;
		this.requireBackground = false;
		this.cachedLocationUsed = false;
		this.stopped = false;
		minimumTime = -1;
		minimumDistance = -1;
		fastestInterval = -1;
		// Created once, so unregister removes the same instance that was registered.
		locationCallback = new FusedLocationCallback(this);
		this.locationTarget = locationTarget;
		this.statusTarget = statusTarget;
		this.singleShot = singleShot;
		if (options != null) {
			// timeout, etc.
			Object opt;
			opt = options.getTable("enableHighAccuracy");
			if (opt instanceof Boolean) {
				highAccuracy = ((Boolean) opt).booleanValue();
			}
			// Script numbers arrive as Double and are truncated to long, so 2500.9 becomes 2500.
			// Values of any other type leave the default in place.
			opt = options.getTable("timeout");
			if (opt instanceof Double) {
				timeout = ((Double) opt).longValue();
			}
			opt = options.getTable("maximumAge");
			if (opt instanceof Double) {
				maximumAge = ((Double) opt).longValue();
			}
			// watcher
			opt = options.getTable("minimumTime");
			if (opt instanceof Double) {
				minimumTime = ((Double) opt).longValue();
			}
			opt = options.getTable("minimumDistance");
			if (opt instanceof Double) {
				minimumDistance = ((Double) opt).longValue();
			}
			opt = options.getTable("fastestInterval");
			if (opt instanceof Double) {
				fastestInterval = ((Double) opt).longValue();
			}
			opt = options.getTable("requireBackgroundAccess");
			if (opt instanceof Boolean) {
				requireBackground = ((Boolean) opt).booleanValue();
			}
		}
		fusedClient = LocationServices.getFusedLocationProviderClient(KonyMain
				.getAppContext());

	}
	
	public final void requestLocationUpdates() {
		// Cleared first, so a request restarted by restartAll after unregister handles its
		// callbacks again.
		stopped = false;
		try {
			// This settings check always asks for high accuracy, whatever enableHighAccuracy says.
			// Its listener starts the timeout or ends the request.
			LocationRequest gpsLocationRequest = new LocationRequest();
	        gpsLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	        LocationSettingsRequest.Builder gpsBuilder = new LocationSettingsRequest.Builder();
	        gpsBuilder.addLocationRequest(gpsLocationRequest);
	        LocationSettingsRequest settingsRequest = gpsBuilder.build();

	        SettingsClient settingsClient = LocationServices.getSettingsClient(KonyMain.getAppContext());
	        settingsClient.checkLocationSettings(settingsRequest).addOnCompleteListener(new LocationSettingsListener(this));
	        
	        if(stopped){
	        	return;
	        }
			
			
			// The listener is called only when the task succeeds. A recent enough last location
			// can then answer before any live update arrives.
			fusedClient.getLastLocation().addOnSuccessListener(new LastLocationListener(this));

			LocationRequest request = LocationRequest.create();
			if (highAccuracy) {
				request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			} else {
				request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			}
			if (singleShot) {
				// A single shot asks for one update, and minimumTime sets its interval only when
				// it was given.
				request.setNumUpdates(1);
				if (minimumTime > -1) {
					request.setInterval(minimumTime);
				}
			} else {
				// watchPosition defaults
				long interval = minimumTime > -1 ? minimumTime : LocationProvider.DEFAULT_MIN_TIME;
				long disp = minimumDistance > -1 ? minimumDistance : LocationProvider.DEFAULT_MIN_DISTANCE;
				// Watch example: minimumTime 5000 with no fastestInterval gives an interval of
				// 5000 and a fastest interval of 5000. An omitted minimumDistance uses the
				// LocationProvider default.
				long fastInt = fastestInterval > -1 ? fastestInterval : interval;
				request
						.setInterval(interval)
						.setFastestInterval(fastInt)
						.setSmallestDisplacement(disp);
			}
			// With a null Looper, callbacks use the calling thread's looper. Any failure in this
			// block (no location permission, no looper on this thread) is reported and stops the
			// request; a single shot ends.
			fusedClient.requestLocationUpdates(request, locationCallback, null);
		} catch (Exception e) {
			// A failure anywhere in the setup is reported to the script as position unavailable.
			GeoLocationManager.deliverError(statusTarget, LocationServiceBase.ERROR_POSITION_UNAVAILABLE,
					LocationServiceBase.MSG_POSITION_UNAVAILABLE);
			unregister();
			if (singleShot) {
				GeoLocationManager.singleRequest = null;
			}
		}
	}
	
	public final void unregister() {
		try {
			// Errors from removing the callback are swallowed, so the timer is still cancelled and
			// stopped is still set.
			fusedClient.removeLocationUpdates(locationCallback);
		} catch (Exception iae) {
		}
		cancelTimeout();
		stopped = true;
	}

	/**
	 * Schedules run() after timeout milliseconds on the app timer; nothing happens when timeout is
	 * 0 or less.
	 */
	final void startTimeout() {
		if (timeout > 0) {
			KonyMain.scheduleTimer(this, timeout);
		}
	}

	final void restartTimeout() {
		if (timeout > 0) {
			// Cancels before scheduling, so only one timer for this runnable is pending.
			cancelTimeout();
			startTimeout();
		}
	}

	private void cancelTimeout() {
		// Cancel this timer
		if (timeout > 0) {
			KonyMain.cancelTimer(this, null);
		}
	}

	@Override
	public final void run() {
		if (stopped)
			return;

		// On the main thread the task posts itself to the app handler, and the timeout is handled
		// when that posted run executes.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			KonyMain.getHandler().post(this);
		} else {
			// Checked again because the request can be stopped between the post and this run.
			if (stopped) {
				return;
			}
			// Without a status target the timeout does nothing and does not end the request.
			if (statusTarget != null) {
				// A single shot that already delivered a cached location ends without reporting a
				// timeout.
				if (!cachedLocationUsed) {
					GeoLocationManager.deliverError(statusTarget, LocationProvider.TIMEOUT_ERROR_CODE,
							LocationProvider.TIMEOUT_ERROR_MESSAGE);
				}
				if (singleShot) {
					unregister();
					GeoLocationManager.singleRequest = null;
				} else {
					restartTimeout(); // watchPosition continues
				}
			}
		}
	}
}
