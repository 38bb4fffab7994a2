/*
 * Reports the outcome of a geofence add task to the script callback held by the geofence manager.
 * A failure becomes an ERROR event with code 102, and a success becomes a SUCCESS event with code
 * 103.
 */
package com.solvavo.api.location;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class AddGeofencesListener implements OnCompleteListener {
	private GeofenceManager manager;

	AddGeofencesListener(GeofenceManager manager) {
		super();
		this.manager = manager;
	}

	public final void onComplete(@NonNull Task task) {
		if (!task.isSuccessful()) {
			String errorMessage;
			// Only an ApiException carries a status code, which GeofenceStatusCodes turns into
			// readable text; any other failure gets a generic message.
			if (task.getException() instanceof ApiException) {
				errorMessage = GeofenceStatusCodes.getStatusCodeString(((ApiException) task.getException())
						.getStatusCode());
			} else {
				errorMessage = "unknown_geofence_error";
			}
			manager.sendGeofenceEvent("", 0, 0, "ERROR", "102", errorMessage);
		} else {
			manager.sendGeofenceEvent(null, 0, 0, "SUCCESS", "103", "createGeofences() is successful");
		}
	}
}
