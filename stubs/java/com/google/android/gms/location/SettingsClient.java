package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Play services (a host program, not part of this project): the settings
 * satisfy a high-accuracy request when gps is enabled, any other when gps or network is; else the
 * check fails with RESOLUTION_REQUIRED.
 */
public class SettingsClient {
    private final LocationManager manager;

    public SettingsClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest settings) {
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        for (LocationRequest request : settings.requests) {
            if (!(gps || (network && request.getPriority() != LocationRequest.PRIORITY_HIGH_ACCURACY))) {
                // This is a plain ApiException, whereas Play services fails with a
                // ResolvableApiException that carries the resolution to show.
                return new Task<>(null, new ApiException(CommonStatusCodes.RESOLUTION_REQUIRED));
            }
        }
        return new Task<>(new LocationSettingsResponse(), null);
    }
}
