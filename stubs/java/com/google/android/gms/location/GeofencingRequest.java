package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Play services (a host program, not part of this project). */
public final class GeofencingRequest {
    public static final int INITIAL_TRIGGER_ENTER = 1;

    final List<Geofence> geofences;

    private GeofencingRequest(List<Geofence> geofences) {
        this.geofences = geofences;
    }

    public static final class Builder {
        private final List<Geofence> geofences = new ArrayList<>();

        public Builder setInitialTrigger(int trigger) {
            return this;
        }

        public Builder addGeofences(List<Geofence> list) {
            geofences.addAll(list);
            return this;
        }

        /**
         * An empty list passes here, while Play services throws when no geofence was added.
         */
        public GeofencingRequest build() {
            return new GeofencingRequest(geofences);
        }
    }
}
