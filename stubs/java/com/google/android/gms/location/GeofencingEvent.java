package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services (a host program, not part of this project): reads the
 * transition that the OS, or a run, delivers as an intent with the extras EXTRA_TRANSITION (int:
 * Geofence.GEOFENCE_TRANSITION_ENTER or _EXIT), EXTRA_GEOFENCE_IDS (ArrayList of request ids),
 * EXTRA_LOCATION (the triggering Location) and, for a failed event, EXTRA_ERROR_CODE (int).
 */
public final class GeofencingEvent {
    /**
     * These keys are the stub's own, not the extras Play services puts on its geofence intents, so
     * only intents built with these keys are read.
     */
    public static final String EXTRA_TRANSITION = "geofence.transition";
    public static final String EXTRA_GEOFENCE_IDS = "geofence.ids";
    public static final String EXTRA_LOCATION = "geofence.location";
    public static final String EXTRA_ERROR_CODE = "geofence.error";

    private final Intent intent;

    private GeofencingEvent(Intent intent) {
        this.intent = intent;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return intent == null ? null : new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return intent.getIntExtra(EXTRA_ERROR_CODE, -1) != -1;
    }

    public int getGeofenceTransition() {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    public List<Geofence> getTriggeringGeofences() {
        List<Geofence> list = new ArrayList<>();
        List<String> ids = intent.getStringArrayListExtra(EXTRA_GEOFENCE_IDS);
        for (int i = 0; ids != null && i < ids.size(); i++) {
            list.add(new Geofence(ids.get(i)));
        }
        return list;
    }

    public Location getTriggeringLocation() {
        return intent.getParcelableExtra(EXTRA_LOCATION);
    }
}
