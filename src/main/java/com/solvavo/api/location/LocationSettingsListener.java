/*
 * Completes the location settings check sent by FusedLocationRequest. On success it starts the
 * request's timeout. When the settings need a user resolution, it reports a settings error, stops
 * the request and removes it from GeoLocationManager's static state.
 */
package com.solvavo.api.location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class LocationSettingsListener implements OnCompleteListener<LocationSettingsResponse> {
	private FusedLocationRequest owner;

	LocationSettingsListener(FusedLocationRequest owner) {
		super();
		this.owner = owner;
	}

	public final void onComplete(Task<LocationSettingsResponse> task) {
		try {
			task.getResult(ApiException.class);
			owner.startTimeout();
		} catch (ApiException ex) {
			// Status codes other than RESOLUTION_REQUIRED are ignored, so the request keeps
			// running but no timeout is started.
			switch (ex.getStatusCode()) {
			case CommonStatusCodes.RESOLUTION_REQUIRED:
				// Without a status target the request is left running.
				if (owner.statusTarget != null) {
					if (!owner.cachedLocationUsed) {
						GeoLocationManager.deliverError(owner.statusTarget,
								LocationProvider.SETTINGS_ERROR_CODE, LocationProvider.SETTINGS_ERROR_MESSAGE);
					}
					owner.unregister();
					if (owner.singleShot) {
						GeoLocationManager.singleRequest = null;
					} else {
						GeoLocationManager.watchers.remove(owner.watchId);
					}
				}
				break;

			}
		}
	}
}
