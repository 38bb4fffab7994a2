/*
 * Receives location updates for LocationService in one of two roles, fixed at construction. The
 * best listener serves the one-shot activeRequest, while the other listeners serve every enabled
 * watch. When a provider is disabled or enabled, the service cancels and resumes requests so they
 * re-register on whatever provider is available. Unavailable or out-of-service status is turned
 * into errors.
 */
package com.solvavo.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import java.util.Iterator;

final class ProviderListener implements LocationListener {
	private LocationService owner;
	private boolean isBest = false;
	
	public ProviderListener(LocationService service, boolean isBest) { 
		owner = service; 
		this.isBest = isBest;
	}

	public final void onLocationChanged(Location location) {
		// A non-null fix ends the one-shot request, even when it is not delivered because a cached
		// fix was already sent.
		if(isBest) {
			if (owner.activeRequest != null && location != null) {
				if (!owner.activeRequest.cachedLocationUsed) {
					owner.activeRequest.deliverLocation(location);
				}
				owner.removeSingleUpdates();
				owner.activeRequest = null;
			}
		} else {
			if (owner.pendingRequests != null && !owner.pendingRequests.isEmpty()) {
				PendingLocationRequest pendingRequest;
				for (Iterator iterator = owner.pendingRequests.values().iterator(); iterator.hasNext();) {
					pendingRequest = (PendingLocationRequest)iterator.next();
					if (!pendingRequest.enabled) {
						continue;
					}
					String providerName = location.getProvider(); 
					// A fix with no provider name reaches every enabled watch. Every enabled
					// watch's timer restarts, whether or not it matched.
					if(providerName == null || providerName.equals(pendingRequest.requestId)) {
						pendingRequest.deliverLocation(location);
					}
					pendingRequest.restartTimeout();
				}
			}
		}
	}
	
	public final void onProviderDisabled(String provider) {
		// With no manager there is nothing to move, so the event is ignored.
		if (owner.locationManager == null) {
			return;
		}
		// A one-shot request that uses the best provider is left running. Any other one-shot
		// request restarts on a newly chosen provider.
		if (owner.activeRequest != null && !owner.activeRequest.useCachedLocation) {
			owner.removeSingleUpdates();
			owner.resumeBestRequest();
		} 
		
		// Every watch is disabled first, so resumeWatches re-registers all of them. Those left
		// without a provider get an error and are removed.
		owner.cancelWatches(true);
		owner.resumeWatches();
	}
	
	public final void onProviderEnabled(String provider) {
		// Everything is stopped and then resumed, so requests can move to the newly enabled
		// provider.
		owner.cancelRequests(true);
		owner.resumeAll();
		
	}
	
	public final void onStatusChanged(String provider, int status, Bundle extras) {
		// Only TEMPORARILY_UNAVAILABLE and OUT_OF_SERVICE are handled; any other status returns
		// here.
		if (status != LocationProvider.TEMPORARILY_UNAVAILABLE && status != LocationProvider.OUT_OF_SERVICE) {
			return;
		}
		
		if(isBest) {
			if (owner.activeRequest != null && owner.activeRequest.requestId.equals(provider)) {
				if(!owner.activeRequest.cachedLocationUsed) {
					owner.activeRequest.deliverError(LocationServiceBase.ERROR_POSITION_UNAVAILABLE, LocationServiceBase.MSG_POSITION_UNAVAILABLE);
				}			
				owner.removeSingleUpdates();
				owner.activeRequest = null;
			}
		} else {
			// Watch errors are not filtered by provider. Every watch, enabled or not, gets an
			// error and has its timer restarted, and none is removed.
			if (owner.pendingRequests != null && !owner.pendingRequests.isEmpty()) {
				PendingLocationRequest pendingRequest;
				for (Iterator iterator = owner.pendingRequests.values().iterator(); iterator.hasNext();) {
					pendingRequest = (PendingLocationRequest)iterator.next();
					pendingRequest.deliverError(LocationServiceBase.ERROR_POSITION_UNAVAILABLE, LocationServiceBase.MSG_POSITION_UNAVAILABLE);
					pendingRequest.restartTimeout();
				}
			}
		}
	}
}
