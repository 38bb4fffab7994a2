/*
 * Finishes the removal of all stored geofences started by removeAllGeofences. On success it
 * empties the table that was read from storage, writes it back, and registers the passed script
 * arguments as the new set. On failure the stored records stay in place and an ERROR 102 event
 * explains why.
 */
package com.solvavo.api.location;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Hashtable;

import app.image.AppStorage;

final class RemoveGeofencesListener implements OnCompleteListener {
	private GeofenceManager manager;
	private Hashtable geofenceRecords;
	private AppStorage storage;
	private Object[] luaArgs;

	RemoveGeofencesListener(GeofenceManager manager, Hashtable geofenceRecords, AppStorage storage, Object[] luaArgs) {
		super();
		this.manager = manager;
		this.geofenceRecords = geofenceRecords;
		this.storage = storage;
		this.luaArgs = luaArgs;
	}

	public final void onComplete(@NonNull Task task) {
		if (task.isSuccessful()) {
			// Clearing must come before registerGeofences, which reads storage again and would
			// otherwise reject every previous id as a duplicate.
			geofenceRecords.clear();
			storage.write("geoFenceRequestIds", geofenceRecords);
			if (luaArgs != null) {
				manager.registerGeofences(luaArgs);
			}

		} else {
			String errorMessage;
			if (task.getException() instanceof ApiException) {
				errorMessage = GeofenceStatusCodes.getStatusCodeString(((ApiException) task.getException())
						.getStatusCode());
			} else {
				errorMessage = "unknown_geofence_error";
			}
			// The status text is prefixed so the script can tell a removal failure from an add
			// failure, since both use code 102.
			manager.sendGeofenceEvent("", 0, 0, "ERROR", "102", "Error while removing geofence " + errorMessage);
		}
	}
}
