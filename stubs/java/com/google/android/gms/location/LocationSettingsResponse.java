package com.google.android.gms.location;

/** Stand-in for Google Play services (a host program, not part of this project). */
public class LocationSettingsResponse {
}
