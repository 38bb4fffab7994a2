package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' map position (a host program, not served here): a latitude
 * kept within [-90, 90] and a longitude brought into [-180, 180), both in degrees.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        this.longitude = -180.0 <= longitude && longitude < 180.0 ? longitude
                : ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }
}
