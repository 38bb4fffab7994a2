package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google Play services (a host program, not part of this project): geofences are
 * accepted and kept with the PendingIntent that their transitions go to. It watches no position:
 * the OS, or a run, delivers a transition to that PendingIntent's receiver (see GeofencingEvent).
 */
public class GeofencingClient {
    static final Map<String, PendingIntent> geofences = new ConcurrentHashMap<>();

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        for (Geofence geofence : request.geofences) {
            geofences.put(geofence.getRequestId(), intent);
        }
        // This task is complete and successful at once, while Play services completes it later and
        // may fail it.
        return new Task<>(null, null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        geofences.keySet().removeAll(requestIds);
        return new Task<>(null, null);
    }
}
