/*
 * Re-adds every geofence stored in app storage. It rebuilds each one from its GeofenceRecord and
 * sends them all in one request through the manager. restoreGeofencesIfGpsEnabled posts it to the
 * app handler. Nothing happens when the stored table is missing or empty.
 */
package com.solvavo.api.location;

import com.google.android.gms.location.Geofence;
import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import app.image.AppStorage;

final class GeofenceRestorer implements Runnable {
	private GeofenceManager manager;

	GeofenceRestorer(GeofenceManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void run() {
		AppStorage appStorage = new AppStorage(KonyMain.getAppContext());
		Hashtable<String, GeofenceRecord> geoFenceRequestIds;
		Object tempObject = appStorage.read("geoFenceRequestIds");
		if (tempObject instanceof Hashtable) {
			geoFenceRequestIds = (Hashtable) tempObject;
		} else {
			return;
		}

		if (geoFenceRequestIds != null && geoFenceRequestIds.size() > 0) {
			Enumeration enumeration = geoFenceRequestIds.keys();
			ArrayList geofenceList = new ArrayList<>();
			while (enumeration.hasMoreElements()) {
				// Records are only read and the stored table is left as it is. A failed add is
				// reported through AddGeofencesListener like any other add.
				GeofenceRecord record = geoFenceRequestIds.get(enumeration.nextElement());
				Geofence geofence = GeofenceManager.buildGeofence(record.getRequestId(), record.getLatitude(),
						record.getLongitude(), record.getRadius());
				geofenceList.add(geofence);
			}
			if (geofenceList.size() > 0) {
				this.manager.sendGeofencingRequest(geofenceList);
			}

		}
	}
}
