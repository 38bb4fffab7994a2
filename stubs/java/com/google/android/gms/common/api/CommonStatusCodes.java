package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (a host program, not part of this project): the status code
 * of a check that the user must resolve, such as location settings that are off.
 */
public class CommonStatusCodes {
    public static final int RESOLUTION_REQUIRED = 6;
}
