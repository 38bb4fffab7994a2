/*
 * Receives geofence transition intents through a work queue and passes them to the GeofenceManager
 * singleton. enqueueTransition schedules every intent under one job id. onHandleWork parses the
 * intent into a GeofencingEvent and drops it if the event has an error. If the manager has a
 * callback, each triggering geofence is reported with the triggering location and its transition
 * name. With no callback and an app state other than 1, the whole event is stored in the manager's
 * pending list and the pending flag is raised; with no callback and state 1 the event is dropped.
 */
package com.solvavo.api.location;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.solvavo.android.KonyMain;

import java.util.List;

public class KonyGeoTransitionsJobIntentService extends JobIntentService {

    private static final String TAG = "KonyGeoTxIntentService";
    private static int jobId = -1;


    public static void enqueueTransition(Context context, Intent intent) {
        // The id is derived once per process, from the package name followed by the tag, and
        // hashed. All later calls reuse it, so every transition goes to the same job.
        if (jobId==-1) {
            final String name = context.getApplicationContext().getPackageName() + TAG;
            jobId = (name).hashCode();
        }
        enqueueWork(context, KonyGeoTransitionsJobIntentService.class, jobId, intent);
    }

    /**
     * Handles incoming intents.
     * @param intent The Intent sent by Location Services.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            Log.e(TAG, "geofencingEvent_Error");
            return;
        }
        // Each triggering geofence produces its own call, and they all share the event's location
        // and transition.
        if (GeofenceManager.getInstance().luaCallback != null) {
            List<Geofence> triggeredGeofences = geofencingEvent.getTriggeringGeofences();
            for(Geofence geofence : triggeredGeofences) {
                 GeofenceManager.getInstance().sendGeofenceEvent(
                            geofence.getRequestId(),
                                    geofencingEvent.getTriggeringLocation().getLatitude(),
                                    geofencingEvent.getTriggeringLocation().getLongitude(),
                                    getTransitionName(geofencingEvent.getGeofenceTransition()), null, null);
            }
        } else if(KonyMain.appState != 1 ){
            // no callback registered yet: keep the event until one is
            GeofenceManager.getInstance().hasPendingEvents = true;
            // The pending list itself serves as the lock for the add.
            synchronized (GeofenceManager.getInstance().pendingEvents) {
                GeofenceManager.getInstance().pendingEvents.add(geofencingEvent);
            }
        }
    }

    public static String getTransitionName(int transitionType) {
        switch(transitionType) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return "ENTER";
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return "EXIT";
            // Any other transition code, such as dwell, maps to null, and that null is passed to
            // sendGeofenceEvent unchanged.
            default:
                return null;
        }
    }
}
