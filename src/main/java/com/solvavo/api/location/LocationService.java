/*
 * Serves one-shot position requests and repeating watches from Android's LocationManager, which
 * init fetches lazily from the activity context. removeSingleUpdates and cancelWatch set the
 * manager back to null once nothing needs it. A one-shot request lives in activeRequest and
 * registers the shared bestListener. Watches live in pendingRequests, keyed by watch id, and share
 * one listener per provider, network or GPS. minTime and minDistance are scratch values that
 * requestUpdates reads, so each caller sets them just before it registers. Cancelling disables
 * requests without forgetting them. The resume methods then pick a provider again and re-register
 * each request that is disabled or does not need background access.
 */
package com.solvavo.api.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Iterator;

public final class LocationService extends LocationServiceBase {

	/**
	 * Stays null until init finds an activity context. Every path that uses it either calls init
	 * first or checks for null.
	 */
	LocationManager locationManager = null;
	/**
	 * Holds the single one-shot request. cancelRequests keeps it, disabled, so that
	 * resumeBestRequest can restart it; it is set to null once the request ends.
	 */
	PendingLocationRequest activeRequest = null;
	private ProviderListener bestListener = null;
	private ProviderListener networkListener = null;
	private ProviderListener gpsListener = null;
	/**
	 * Maps each watch id, as a boxed Long, to its request. The table is created on the first
	 * successful watch.
	 */
	Hashtable pendingRequests = null;
	/**
	 * A value of -1 makes requestUpdates use the default. Any value from 0 upward overrides it.
	 */
	private long minTime = -1;
	private long minDistance = -1;
	
	private void init() {
		if(locationManager == null) {
			Context context = KonyMain.getActivityContext();
			if (context != null) {
				locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			}
		}
	}
	
	@Override
	public final Location getLastKnownLocation() {
		// Recent fixes compete on accuracy, where smaller is better. Older fixes count only while
		// no recent fix has been taken, and among them the newest wins. Example with a one-minute
		// cutoff: fixes 5 min old, 10 s old at 30 m, and 20 s old at 10 m yield the 20 s fix.
		Location lastFix = null;
		
		// fixes newer than this cutoff count as recent
		long recentCutoff = System.currentTimeMillis() - recentLocationAge;
		long lastBestTime = Long.MIN_VALUE;
		float lastBestAccuracy = Float.MAX_VALUE;
		
		init();
		if (locationManager != null) {
			for (String provider : locationManager.getAllProviders()) {
				Location lastLoc = locationManager.getLastKnownLocation(provider);
				if (lastLoc == null) {
					continue;
				}
				float accuracy = lastLoc.getAccuracy();
				long fixTime = lastLoc.getTime();
				// A fix taken exactly at the cutoff matches neither branch and is skipped.
				if (fixTime > recentCutoff && accuracy < lastBestAccuracy) {
					lastBestTime = fixTime;
					lastBestAccuracy = accuracy;
					lastFix = lastLoc;
				} else if (fixTime < recentCutoff && lastBestAccuracy == Float.MAX_VALUE) {
					// While lastBestAccuracy is still Float.MAX_VALUE, no recent fix has been
					// taken. Once one has, older fixes are ignored.
					if (fixTime > lastBestTime) {
						lastBestTime = fixTime;
						lastFix = lastLoc;
					}
				}
			}
		}
		
		return lastFix;
	}
	
	/**
	 * Returns the newest last-known fix across all providers, ignoring accuracy. It is null when
	 * there is no manager or no provider has a fix.
	 */
	private Location getNewestLocation() {
		Location lastFix = null;
		
		long lastBestTime = Long.MIN_VALUE;
		
		init();
		if (locationManager != null) {
			for (String provider : locationManager.getAllProviders()) {
				Location lastLoc = locationManager.getLastKnownLocation(provider);
				if (lastLoc == null) {
					continue;
				}
				long fixTime = lastLoc.getTime();
				if (fixTime > lastBestTime) {
					lastBestTime = fixTime;
					lastFix = lastLoc;
				} 
			}
		}
		
		return lastFix;
	}
	
	final Location getLocationWithMaxAge(long maximumAge) {
		Location fix = getNewestLocation();
		// A maximumAge of zero or less skips the age test and returns the newest fix as it is,
		// possibly null. With 30000, a fix taken 45 s ago gives null.
		if (maximumAge > 0 && (fix == null || (fix.getTime() < System.currentTimeMillis() - maximumAge))) {
			return null;
		}
		return fix;
	}
	
	@Override
	public final void requestLocation(Object callback,
		Object errorback, LuaTable options) {
		boolean highAccuracy = false; 
		long timeout = -1; 
		boolean useBestProvider = false; 
		boolean requireBackgroundAccess = false;
		// These are reset so that the one-shot registration uses the defaults rather than values
		// left behind by a watch.
		minTime = -1;
		minDistance = -1;
		
		if (options != null) {
			Object maxAge = options.getTable("maximumAge"); 
			if (maxAge != LuaNil.nil) {
				// Lua numbers arrive as Double. A cached fix that is young enough answers the
				// request at once, before the timeout check, and nothing is registered.
				long lMaxAge = ((Double) maxAge).longValue();
				if (lMaxAge > 0) {
					Location cachedCoordinates = getLocationWithMaxAge(lMaxAge);
					if (cachedCoordinates != null) {
						notifyLocation(callback, cachedCoordinates);
						return;
					}
				}
			}
			
			Object obj = options.getTable("timeout"); 
			if (obj != LuaNil.nil) {
				timeout = ((Double) obj).longValue(); 
			}
			// Without a timeout option the value stays -1; only an explicit 0 fails at once.
			if (timeout == 0) {
				// Error: timeout, call error callback and return.
				notifyError(errorback,
					ERROR_TIMEOUT,
					MSG_TIMEOUT);
				return;
			}
			
			obj = options.getTable("enableHighAccuracy"); 
			if (obj != LuaNil.nil) {
				highAccuracy = (Boolean) obj; 
			}
			
			obj = options.getTable("useBestProvider"); 
			if (obj != LuaNil.nil) {
				useBestProvider = (Boolean) obj; 
			}
			
			obj = options.getTable("requireBackgroundAccess"); 
			if (obj != LuaNil.nil) {
				requireBackgroundAccess = ((Boolean) obj).booleanValue(); 
			}
		}
		
		String providerKey = selectProvider(highAccuracy, useBestProvider);
		
		// A request that is already running is stopped and disabled. Its object is reused below
		// rather than replaced.
		if(activeRequest != null) {
			removeSingleUpdates();
		}
		
		// If the new request fails, the previous request, if any, is discarded as well.
		if(providerKey == null || !requestUpdates(providerKey, getBestListener())) {
			removeSingleUpdates();
			notifyError(errorback,
					ERROR_POSITION_UNAVAILABLE,
					MSG_POSITION_UNAVAILABLE);
			activeRequest = null;
			return;
		}
		
		boolean cachedFixSent = false;
		if(useBestProvider) {
			// Send the cached location first if available
			Location fix = getLocationWithMaxAge(0);
			if (fix != null) {
				notifyLocation(callback, fix);
				cachedFixSent = true;
				timeout = 60000;
			}
		}		
		
		if(activeRequest == null) {
			activeRequest = new PendingLocationRequest(this, true);
		}		
		
		activeRequest.configure(callback, errorback, timeout, highAccuracy, providerKey, requireBackgroundAccess);
		// useCachedLocation makes resumeBestRequest choose the provider by the same best-provider
		// search. It also makes onProviderDisabled leave this request running.
		activeRequest.useCachedLocation = useBestProvider;
		activeRequest.enabled = true;
		activeRequest.restartTimeout();
		activeRequest.cachedLocationUsed = cachedFixSent;
	}

	@Override
	public final long startWatch(Object callback,
		Object errorback, LuaTable options, long watchId) {
		boolean highAccuracy = false; 
		long timeout = -1; 
		boolean requireBackgroundAccess = false;
		minTime = -1;
		minDistance = -1;
		if (options != null) {
			Object maxAge = options.getTable("maximumAge"); 
			if (maxAge != LuaNil.nil) {
				// Unlike requestLocation, a fresh cached fix is delivered here and the watch is
				// still registered.
				int maximumAge = ((Double) maxAge).intValue(); 
				Location cachedCoordinates = getNewestLocation();
				if (cachedCoordinates != null && (cachedCoordinates.getTime() >= (System.currentTimeMillis() - maximumAge))) {
					notifyLocation(callback, cachedCoordinates);
				}
			}
			
			Object obj = options.getTable("timeout"); 
			if (obj != LuaNil.nil) {
				timeout = ((Double) obj).longValue(); 
			}
			if (timeout == 0) {
				// Error: timeout, call error callback and return.
				notifyError(errorback,
					ERROR_TIMEOUT,
					MSG_TIMEOUT);
				// Returning 0 tells the caller that no watch was created. It is also returned when
				// no provider can be registered.
				return 0;
			}
			
			obj = options.getTable("enableHighAccuracy"); 
			if (obj != LuaNil.nil) {
				highAccuracy = (Boolean) obj; 
			}
			obj = options.getTable("minimumTime");
			// instanceof also rejects LuaNil, so only numbers override. They are set on the fields
			// before requestUpdates reads them, and later copied onto the watch for resumeWatches.
			if(obj instanceof Double) {
				minTime = ((Double) obj).longValue();
			}
			obj = options.getTable("minimumDistance");
			if(obj instanceof Double) {
				minDistance = ((Double) obj).longValue();
			}
			obj = options.getTable("requireBackgroundAccess");
			if (obj != LuaNil.nil) {
				requireBackgroundAccess = ((Boolean) obj).booleanValue(); 
			}
		}
		// Watches never use the best-provider search, so the key is GPS, network or null. The
		// non-null keys match the two shared listeners.
		String providerKey = selectProvider(highAccuracy, false);		
		
		if(providerKey == null || !requestUpdates(providerKey, getProviderListener(providerKey))) {
			notifyError(errorback,
					ERROR_POSITION_UNAVAILABLE,
					MSG_POSITION_UNAVAILABLE);
			return 0;
		}
		
		if(pendingRequests == null) {
			pendingRequests = new Hashtable();
		}
		// The watch is stored only after registration succeeds. It is keyed by the boxed watch id,
		// which removeWatch and hasWatch look up the same way.
		PendingLocationRequest pendingRequest =  new PendingLocationRequest(this, false);
		pendingRequest.configure(callback, errorback, timeout, highAccuracy, providerKey, requireBackgroundAccess);
		pendingRequest.minTime = minTime;
		pendingRequest.minDistance = minDistance;
		pendingRequests.put(watchId, pendingRequest);
		// Without a positive timeout no timer is started.
		if(timeout > 0) {
			pendingRequest.startTimeout();
		}
		return watchId;
	}
	
	@Override
	public final void removeWatch(long watchID) {
		PendingLocationRequest request;
		// The watch is taken out of the table before cancelWatch, so the sharing check only sees
		// the watches that remain.
		if (pendingRequests != null && !pendingRequests.isEmpty() && (request = (PendingLocationRequest)pendingRequests.remove(Long.valueOf(watchID))) != null) {
			cancelWatch(request);
		}
	}

	private boolean requestUpdates(String providerKey, ProviderListener providerListener) {
		init();
		if (locationManager == null || providerListener == null || providerKey == null) {
			return false;
		}
		
		boolean registered = false;
		try {
			// Example: a minTime of 0 from a watch overrides the default, while -1 falls back to
			// defaultMinTime.
			long lMinTime = (minTime > -1 ? minTime : defaultMinTime);
			long lMinDistance = (minDistance > -1 ? minDistance : defaultMinDistance);
			locationManager.requestLocationUpdates(providerKey, lMinTime,
				lMinDistance, providerListener);
			registered = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return registered;
	}
	
	/**
	 * Returns null when there is no manager or no suitable enabled provider.
	 */
	private String selectProvider(boolean highAccuracy, boolean useBestProvider) {
		String providerKey = null;
		
		init();
		if (locationManager != null) {
			if (useBestProvider) {
				// Try best provider first. If null, then set according to accuracy.
				providerKey = locationManager.getBestProvider(new Criteria(), true);
				if(providerKey == null) {
					// This fallback is not checked for being enabled; requestUpdates decides
					// whether registration works.
					providerKey = (highAccuracy ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
				} 
			} else {
				// High accuracy prefers GPS and falls back to network. Low accuracy accepts only
				// network and never GPS.
				if(highAccuracy) {
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						providerKey = LocationManager.GPS_PROVIDER;
					} else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						providerKey = LocationManager.NETWORK_PROVIDER;
					}
				} else {
					if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						providerKey = LocationManager.NETWORK_PROVIDER;
					}
				}
			}
		}
		
		return providerKey;
	}
	
	@Override
	public final void resume() {
		resumeAll();
	}
	
	@Override
	public final void onBackgroundState(boolean background) {
		// With true, every request is stopped. With false, only requests not flagged
		// requireBackground are stopped.
		cancelRequests(background);
	}
	
	@Override
	public final boolean hasWatch(long watchID) {
		if (pendingRequests == null) {
			return false;
		}
		// containsKey autoboxes the id to a Long, matching the keys that startWatch stores.
		return pendingRequests.containsKey(watchID);
	}
	
	final void cancelRequests(boolean background) {
		if(activeRequest != null) {
			if(background || !activeRequest.requireBackground) {
				removeSingleUpdates();
			}
		}
		cancelWatches(background);
	}
	
	final void cancelWatches(boolean background) {
		if (pendingRequests != null && !pendingRequests.isEmpty()) {
			PendingLocationRequest pendingLocationRequest;
			// Cancelled watches stay in the table, disabled, so that resumeWatches can restart
			// them.
			for (Iterator iterator = pendingRequests.values().iterator(); iterator.hasNext();) {
				pendingLocationRequest = (PendingLocationRequest)iterator.next();
				if(background || !pendingLocationRequest.requireBackground) {
					cancelWatch(pendingLocationRequest);
				}
			}
		}
	}
	
	/**
	 * Drops the manager when no watch remains, so the next init fetches it again. Callers clear
	 * activeRequest themselves; one they keep stays disabled until it is resumed.
	 */
	final void removeSingleUpdates() {
		
		if (locationManager != null && bestListener != null) {
			locationManager.removeUpdates(bestListener);
		}
		if (activeRequest != null) {
			activeRequest.cancelTimeout();
			activeRequest.enabled = false;
		}
		// The manager is dropped whenever no watch exists, even if activeRequest is kept, and init
		// fetches it again on next use.
		if(pendingRequests == null || pendingRequests.isEmpty()) {
			locationManager = null;
		}
	}
	
	private void cancelWatch(PendingLocationRequest request) {
		if (locationManager != null && request != null) {
			// keep the provider's updates while another enabled watch still uses it
			boolean usedByAnotherWatch = false;
			if(pendingRequests != null && !pendingRequests.isEmpty()) {
				for(Iterator i = pendingRequests.values().iterator();i.hasNext();) {
					PendingLocationRequest pendingLocationRequest = (PendingLocationRequest)i.next();
					// The sharing test compares the provider names held in requestId. Disabled
					// watches do not count.
					if(pendingLocationRequest!=request && pendingLocationRequest.enabled && pendingLocationRequest.requestId.equals(request.requestId)) {
						usedByAnotherWatch = true;
						break;
					}
				}				
			}
			if(!usedByAnotherWatch) {
			
				// Only the network and GPS listeners are removed here; the best listener belongs
				// to the one-shot request.
				if(request.requestId.equals(LocationManager.NETWORK_PROVIDER)) {
					locationManager.removeUpdates(networkListener);
				} else if(request.requestId.equals(LocationManager.GPS_PROVIDER)) {
					locationManager.removeUpdates(gpsListener);
				}
			}
			if((pendingRequests == null || pendingRequests.isEmpty()) && activeRequest == null) {
				locationManager = null;
			}
		}
		// The timer and the enabled flag are reset even when the manager is already gone.
		if(request != null) {
			request.cancelTimeout();
			request.enabled = false;
		}
	}
	
	private ProviderListener getBestListener() {
		if (bestListener == null) {
			bestListener = new ProviderListener(this, true);
		}
		return bestListener;
	}
	
	/**
	 * Any key other than network maps to the GPS listener. A null key gives null, which
	 * requestUpdates rejects.
	 */
	private ProviderListener getProviderListener(String providerKey) {
		if(providerKey != null) {			
			if(providerKey.equals(LocationManager.NETWORK_PROVIDER)) {
				if (networkListener == null) {
					networkListener = new ProviderListener(this, false);
				}
				return networkListener;		
			} else {
				if (gpsListener == null) {
					gpsListener = new ProviderListener(this, false);
				}	
				return gpsListener;
			}
		}
		return null;
	}
		
	
	/**
	 * Requests that require background access are skipped unless they were cancelled. If a
	 * cached fix was already sent, a failure is not reported.
	 */
	final void resumeBestRequest() {
		if(activeRequest != null && (!activeRequest.requireBackground || !activeRequest.enabled)){
			activeRequest.cancelTimeout();
			
			String providerKey = selectProvider(activeRequest.highAccuracy, activeRequest.useCachedLocation);
			// The single request registers with the defaults, as requestLocation did.
			minTime = -1;
			minDistance = -1;
			
			if(providerKey == null || !requestUpdates(providerKey, getBestListener())) {
				if(!activeRequest.cachedLocationUsed) {
					activeRequest.deliverError(ERROR_POSITION_UNAVAILABLE, MSG_POSITION_UNAVAILABLE);
				}
				removeSingleUpdates();
				activeRequest =  null;
				return;
			}			
			// requestId records the provider now in use, which cancelWatch and onStatusChanged
			// compare against.
			activeRequest.requestId = providerKey;
			activeRequest.enabled = true;
			activeRequest.startTimeout();
		}
	}
	
	/**
	 * Failed watches are reported and removed through the iterator, which keeps the Hashtable
	 * iteration valid. Removing first also keeps cancelWatch from counting the watch as a sharer.
	 * Watches that require background access are skipped unless they were cancelled; each watch
	 * registers again with its own minimum time and distance.
	 */
	final void resumeWatches() {
		if(pendingRequests != null && !pendingRequests.isEmpty()) {
			PendingLocationRequest pendingLocationRequest;
			for (Iterator iterator = pendingRequests.values().iterator(); iterator.hasNext();) {
				pendingLocationRequest = (PendingLocationRequest)iterator.next();
				if(!pendingLocationRequest.requireBackground || !pendingLocationRequest.enabled) {
					pendingLocationRequest.cancelTimeout();
					
					String providerKey = selectProvider(pendingLocationRequest.highAccuracy, pendingLocationRequest.useCachedLocation);
					// These are set before requestUpdates because it reads them. They keep this
					// watch's values afterwards until another caller resets them.
					minTime = pendingLocationRequest.minTime;
					minDistance = pendingLocationRequest.minDistance;
					
					if(providerKey == null || !requestUpdates(providerKey, getProviderListener(providerKey))) {
						pendingLocationRequest.deliverError(ERROR_POSITION_UNAVAILABLE, MSG_POSITION_UNAVAILABLE);
						iterator.remove();
						cancelWatch(pendingLocationRequest);
						continue;
					}
					pendingLocationRequest.requestId = providerKey;
					pendingLocationRequest.enabled = true;
					pendingLocationRequest.startTimeout();
				}
			}
		}
	}
	
	/**
	 * The one-shot request goes first and resets minTime and minDistance; each watch then sets its
	 * own values.
	 */
	final void resumeAll() {	
		resumeBestRequest();
		resumeWatches();
	}
}
