/*
 * Handles the last known location fetched when a fused request starts, and delivers it when it is
 * fresh enough under maximumAge.
 */
package com.solvavo.api.location;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

final class LastLocationListener implements OnSuccessListener {
	private FusedLocationRequest owner;

	LastLocationListener(FusedLocationRequest owner) {
		super();
		this.owner = owner;
	}

	public final void onSuccess(Object location) {
		Location loc = (Location) location;
		// With maximumAge 30000, a fix taken up to 30 seconds ago is accepted.
		if ((loc != null) && (loc.getTime() >= (System.currentTimeMillis() - owner.maximumAge))) {
			GeoLocationManager.deliverLocation(owner.locationTarget, loc);
			// restart the timeout.
			if (owner.singleShot) {
				// A single shot marks the cache as used and gets a 60-second timeout, so it ends
				// quietly if no live fix arrives.
				owner.cachedLocationUsed = true;
				owner.timeout = 60000L;
				owner.restartTimeout();
			}
		}
	}
}
