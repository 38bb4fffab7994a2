/*
 * Receives fused location updates for one FusedLocationRequest and reads and changes that
 * request's package-private state directly. After its first update, a single-shot request is
 * unregistered and cleared from the manager's static slot; a watch has its timeout restarted
 * instead.
 */
package com.solvavo.api.location;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

final class FusedLocationCallback extends LocationCallback {
	private FusedLocationRequest owner;

	FusedLocationCallback(FusedLocationRequest owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onLocationResult(LocationResult locationResult) {
		final Location loc = locationResult.getLastLocation();
		// Updates that arrive after unregister() are dropped before anything is delivered.
		if (owner.stopped) {
			return;
		}
		if (owner.locationTarget != null) {
			// When a single shot already delivered the last known location, the first live fix is
			// not delivered again, but the request still ends below.
			if (!owner.cachedLocationUsed) {
				GeoLocationManager.deliverLocation(owner.locationTarget, loc);
			}
			if (owner.singleShot) {
				owner.unregister();
				GeoLocationManager.singleRequest = null;
			} else {
				owner.restartTimeout();
			}
		}
	}
}
