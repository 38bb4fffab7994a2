/*
 * Registers circular geofences from a script table with the geofencing client and reports each
 * result to a script function through the app handler. Registered geofences are persisted in app
 * storage under "geoFenceRequestIds" as a table from request id to GeofenceRecord.
 * createGeofences, registerGeofences, removeAllGeofences and GeofenceRestorer all read that table.
 * When records already exist, createGeofences removes them first, and RemoveGeofencesListener then
 * registers the new input. Events held in pendingEvents are replayed by dispatchPendingEvents,
 * which also stores the callback.
 */
package com.solvavo.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import app.image.AppStorage;
import app.image.StreamUtil;

public final class GeofenceManager {

	private static GeofenceManager instance = null;

	/**
	 * Built on the first request and reused, so every add request points at the same broadcast.
	 */
	private PendingIntent pendingIntent = null;

	/**
	 * Script function that receives every event; while it is null, sendGeofenceEvent drops events.
	 */
	public Function luaCallback;

	public boolean hasPendingEvents = false;

	public static boolean gpsPending;

	/**
	 * Holds GeofencingEvent objects and is locked on itself while they are replayed.
	 */
	protected ArrayList pendingEvents = new ArrayList<>();

	private GeofenceManager() {
		geofencingClient = LocationServices.getGeofencingClient(KonyMain.getAppContext());
	}

	public static GeofenceManager getInstance() {
		if (instance == null) {
			instance = new GeofenceManager();
		}
		return instance;
	}

	public final void createGeofences(Object[] params) {
		// params[0] is the table
		if (params == null || params.length <= 0 || !(params[0] instanceof LuaTable)) {
			return;
		}
		AppStorage appStorage = new AppStorage(KonyMain.getAppContext());
		Hashtable geoFenceRequestIds = null;
		Object tempObject = appStorage.read("geoFenceRequestIds");
		if (tempObject instanceof Hashtable) {
			geoFenceRequestIds = (Hashtable) tempObject;
		}
		// Removing first and registering in the removal listener makes the new set replace the
		// stored one, instead of having the old ids rejected as duplicates.
		if (geoFenceRequestIds == null || geoFenceRequestIds.size() <= 0) {
			// we try to register geofence only if we have none
			registerGeofences(params);
		} else {
			// unregister the geofence. on success register them again by using
			// the same input params.
			removeAllGeofences(params);
		}

	}

	/**
	 * Acts only when the GPS provider is on. Without the script handler, gpsPending is set true so a
	 * later caller can retry.
	 */
	public final void restoreGeofencesIfGpsEnabled() {
		LocationManager locationManager = (LocationManager) KonyMain.getAppContext().getSystemService(
				Context.LOCATION_SERVICE);
		// Only the GPS provider is checked, so other enabled providers do not count.
		boolean isGpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (isGpsOn) {
			Handler scriptHandler = KonyMain.getHandler();
			if (scriptHandler != null) {
				scriptHandler.post(new GeofenceRestorer(this));
				gpsPending = false;
			} else {
				gpsPending = true;
			}
		}
	}

	@SuppressWarnings("unchecked")
	public final void registerGeofences(Object[] params) {
		AppStorage appStorage = new AppStorage(KonyMain.getAppContext());
		Hashtable<String, GeofenceRecord> geoFenceRequestIds;
		// Starts from the stored records, so ids that are already registered are rejected as
		// duplicates.
		Object tempObject = appStorage.read("geoFenceRequestIds");
		if (tempObject instanceof Hashtable) {
			geoFenceRequestIds = (Hashtable) tempObject;
		} else {
			geoFenceRequestIds = new Hashtable<>();
		}

		// Get the geofences used. Geofence data maps from request ID to a
		// latitude, longitude, and radius.

		LuaTable geofences = (LuaTable) params[0];
		ArrayList geofenceList = new ArrayList<>();
		// Entries that are not tables are skipped silently. Each invalid entry sends its own ERROR
		// event and the loop moves on, so one bad entry does not stop the rest.
		for (Object geofenceObj : geofences.list) {
			if (geofenceObj instanceof LuaTable) {
				LuaTable geofence = (LuaTable) geofenceObj;

				// A null result is treated as a missing or invalid geofenceID, and the event then
				// carries no id.
				tempObject = StreamUtil.valueOfType(geofence.getTable("geofenceID"), 2);
				if (tempObject == null) {
					sendGeofenceEvent(null, 0, 0, "ERROR", "101", "Invalid Parameter geofenceID");
					continue;
				}
				String requestId = (String) tempObject;

				tempObject = StreamUtil.valueOfType(geofence.getTable("lat"), 1);
				if (tempObject == null) {
					sendGeofenceEvent(requestId, 0, 0, "ERROR", "101", "Invalid Parameter latitude");
					continue;
				}
				Double latitude = (Double) tempObject;

				tempObject = StreamUtil.valueOfType(geofence.getTable("lon"), 1);
				if (tempObject == null) {
					sendGeofenceEvent(requestId, 0, 0, "ERROR", "101", "Invalid Parameter longitude");
					continue;
				}
				Double longitude = (Double) tempObject;

				tempObject = StreamUtil.valueOfType(geofence.getTable("radius"), 2);
				if (tempObject == null) {
					sendGeofenceEvent(requestId, 0, 0, "ERROR", "101", "Invalid Parameter radius");
					continue;
				}
				// The radius arrives as a string and is parsed, so "150" gives 150.0f. A
				// non-numeric string reports error 101 along with the coordinates.
				String radiusStr = (String) tempObject;
				Float radius = null;
				try {
					radius = Float.parseFloat(radiusStr);

				} catch (Exception e) {
					sendGeofenceEvent(requestId, latitude, longitude, "ERROR", "101", "Invalid Parameter radius");
					continue;
				}

				// Ids are checked against the stored ones and against ids accepted earlier in this
				// same call, because each accepted id is put into the table at once.
				if (geoFenceRequestIds.containsKey(requestId)) {
					sendGeofenceEvent(requestId, latitude, longitude, "ERROR", "100", "Duplicate Geofence");
					continue;
				}
				// Build the geofence object
				try {
					// If building throws, nothing is stored for that id, and error 101 carries the
					// exception message.
					geofenceList.add(buildGeofence(requestId, latitude, longitude, radius));
					GeofenceRecord geofenceRecord = new GeofenceRecord(requestId, latitude, longitude, radius);
					geoFenceRequestIds.put(requestId, geofenceRecord);
				} catch (Exception e) {
					sendGeofenceEvent(requestId, latitude, longitude, "ERROR", "101",
							"Invalid Parameter " + e.getMessage());
				}
			}
		}
		// The table is written before the add request is sent, so the stored ids include geofences
		// whose add may still fail.
		appStorage.write("geoFenceRequestIds", geoFenceRequestIds);

		// Add the geofences to be monitored by geofencing service.
		if (geofenceList.size() > 0) {
			sendGeofencingRequest(geofenceList);
		}
	}

	public static Geofence buildGeofence(String requestId, Double latitude, Double longitude, Float radius) {
		Geofence.Builder builder = new Geofence.Builder().setRequestId(requestId)
				// Set the circular region of this geofence.
				.setCircularRegion(latitude.doubleValue(), longitude.doubleValue(), radius.floatValue())
				// This geofence never expires.
				.setExpirationDuration(Geofence.NEVER_EXPIRE)
				// set the transition that triggers an event
				.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);

		return builder.build();
	}

	private GeofencingClient geofencingClient;

	public final void sendGeofencingRequest(ArrayList geofencingList) {

		try {
			GeofencingRequest.Builder rBuilder = new GeofencingRequest.Builder();
			// INITIAL_TRIGGER_ENTER makes the service report an enter right away for a device that
			// is already inside a geofence.
			rBuilder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
			rBuilder.addGeofences(geofencingList);
			GeofencingRequest geoRequest = rBuilder.build();

			if (pendingIntent == null) {
				Intent intent = new Intent(KonyMain.getAppContext(), KonyGeofenceBroadcastReceiver.class);
				pendingIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(), 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}

			// The outcome arrives in AddGeofencesListener. Exceptions thrown here, including
			// SecurityException, report error 102 as a failed add does.
			geofencingClient.addGeofences(geoRequest, pendingIntent).addOnCompleteListener(new AddGeofencesListener(this));
		} catch (SecurityException se) {
			sendGeofenceEvent("", 0, 0, "ERROR", "102", "unknown_geofence_error");
		} catch (Exception e) {
			sendGeofenceEvent("", 0, 0, "ERROR", "102", "unknown_geofence_error");
		}

	}

	public final void removeAllGeofences(Object[] params) {
		// Without a stored table holding at least one id, this returns without sending an event
		// and without registering params.
		ArrayList<String> geoFenceIds = null;
		AppStorage appStorage = new AppStorage(KonyMain.getAppContext());
		Hashtable geoFenceRequestIds = null;
		Object tempObject = appStorage.read("geoFenceRequestIds");
		if (tempObject instanceof Hashtable) {
			geoFenceRequestIds = (Hashtable) tempObject;
		} else {
			return;
		}
		if (geoFenceRequestIds != null && geoFenceRequestIds.size() > 0) {
			Enumeration enumeration = geoFenceRequestIds.keys();
			geoFenceIds = Collections.list(enumeration);
		} else {
			return;
		}
		try {
			// The listener gets the same table and storage object, so it can clear them, write
			// them back and then register params.
			geofencingClient.removeGeofences(geoFenceIds).addOnCompleteListener(
					new RemoveGeofencesListener(this, geoFenceRequestIds, appStorage, params));
		} catch (Exception e) {
			sendGeofenceEvent("", 0, 0, "ERROR", "102", "Error while removing geofence unknown_geofence_error");
		}
	}

	public final void dispatchPendingEvents(Object[] params) {
		// Without params nothing happens. A first element that is not a Function keeps the
		// previous callback, and the replay still runs.
		if (params != null && params.length > 0) {
			if (params[0] != null && params[0] instanceof Function) {
				luaCallback = (Function) params[0];
			}
		} else {
			return;
		}
		if (this.hasPendingEvents) {
			synchronized (pendingEvents) {
				for (GeofencingEvent geofencingEvent : (ArrayList<GeofencingEvent>) pendingEvents) {
					// Each triggering geofence of each event becomes one event with the triggering
					// location and the transition name as its state, and no code or message. If no
					// callback was ever set, the queue is still cleared.
					for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
						sendGeofenceEvent(geofence.getRequestId(), geofencingEvent.getTriggeringLocation()
								.getLatitude(), geofencingEvent.getTriggeringLocation().getLongitude(),
								KonyGeoTransitionsJobIntentService
										.getTransitionName(geofencingEvent.getGeofenceTransition()), null, null);
					}
				}
				pendingEvents.clear();
			}
			hasPendingEvents = false;
		}

	}

	public final void sendGeofenceEvent(String geoFenceId, double latitude, double longitude, String status,
			String errorCode, String errorMsg) {
		if (luaCallback == null) {
			return;
		}
		Message msg = Message.obtain();
		// The message carries the callback in obj and the event table in the bundle under key0.
		msg.what = 7;
		msg.obj = luaCallback;
		Bundle args = new Bundle();

		LuaTable eventObject = new LuaTable();
		eventObject.setTable("geofenceID", geoFenceId);
		eventObject.setTable("state", status);
		eventObject.setTable("lat", latitude);
		eventObject.setTable("lon", longitude);

		LuaTable resultTable = new LuaTable();
		// For ERROR, the code and message go under errorInfo. For SUCCESS, the same two arguments
		// go under successInfo as successCode and successMessage. Any other status, such as a
		// transition name, gets neither.
		if (status.equals("ERROR")) {
			resultTable.setTable("errorCode", errorCode);
			resultTable.setTable("errorMessage", errorMsg);
			eventObject.setTable("errorInfo", resultTable);
		} else if (status.equals("SUCCESS")) {
			resultTable.setTable("successCode", errorCode);
			resultTable.setTable("successMessage", errorMsg);
			eventObject.setTable("successInfo", resultTable);
		}
		args.putSerializable("key0", eventObject);
		msg.setData(args);
		KonyMain.getHandler().sendMessage(msg);

	}

}
