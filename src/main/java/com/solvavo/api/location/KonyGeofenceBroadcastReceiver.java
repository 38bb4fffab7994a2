/*
 * Splits the broadcasts it receives into two cases. A provider-settings change goes to
 * GeofenceManager to restore geofences. Anything else is treated as a geofence transition and
 * queued for the job service.
 */
package com.solvavo.api.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

/**
 * Receives the geofence transitions that the OS sends to GeofenceManager's PendingIntent and
 * hands them to the transition job. A change of the location providers (KonyMain registers it)
 * restores the stored geofences when gps is on again.
 */
public class KonyGeofenceBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The constant is compared first, so a broadcast with a null action falls to the
		// transition branch instead of throwing.
		if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
			GeofenceManager.getInstance().restoreGeofencesIfGpsEnabled();
		} else {
			KonyGeoTransitionsJobIntentService.enqueueTransition(context, intent);
		}
	}
}
