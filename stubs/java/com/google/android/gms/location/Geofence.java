package com.google.android.gms.location;

/**
 * Stand-in for Google Play services (a host program, not part of this project): a circular region
 * under a request id.
 */
public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    private final String requestId;

    Geofence(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    public static final class Builder {
        private String requestId;
        private float radius;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.radius = radius;
            return this;
        }

        /**
         * The duration is ignored here, so no geofence ever expires, while Play services removes a
         * geofence once its expiration duration runs out.
         */
        public Builder setExpirationDuration(long millis) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        public Geofence build() {
            if (requestId == null || !(radius > 0)) {
                throw new IllegalArgumentException("radius " + radius + " of " + requestId);
            }
            return new Geofence(requestId);
        }
    }
}
