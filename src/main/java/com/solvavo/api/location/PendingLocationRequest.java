/*
 * Timeout timer task for a request on the LocationService path, holding the script success and
 * error handlers. run() reposts itself when called on the main thread. On a timeout it may first
 * deliver a location from the service, and otherwise it reports a timeout error. A single shot is
 * then removed from the service, while a watch restarts its timer. Timers are scheduled or
 * cancelled only while an activity context exists.
 */
package com.solvavo.api.location;

import android.location.Location;
import android.os.Looper;

import com.solvavo.android.KonyMain;

final class PendingLocationRequest implements Runnable {

	private LocationService _locationService;

	private Object _okHandler;

	private Object _errorHandler;

	private long _timeout;

	public String requestId;

	boolean highAccuracy;

	public boolean cachedLocationUsed;

	public boolean useCachedLocation;

	public boolean enabled;

	private boolean _singleShot;

	boolean requireBackground;

	/** A watch's own minimum time and distance, -1 for the defaults; resuming registers with them. */
	long minTime;

	long minDistance;

	public PendingLocationRequest(LocationService locationService, boolean singleShot) {
		_locationService = locationService;
		_okHandler = null;
		_errorHandler = null;
		// -1 means no timer until configure sets a positive timeout.
		_timeout = -1;
		_singleShot = false;
		highAccuracy = false;
		requireBackground = false;
		this.requestId = null;
		enabled = true;
		this.useCachedLocation = false;
		this.cachedLocationUsed = false;
		_singleShot = singleShot;
	}

	/**
	 * Only stores the values; the timer starts with startTimeout or restartTimeout.
	 */
	public final void configure(Object onSuccess, Object onFailure, long timeout, boolean highAccuracy, String requestId,
			boolean requireBackground) {
		_okHandler = onSuccess;
		_errorHandler = onFailure;
		_timeout = timeout;
		this.highAccuracy = highAccuracy;
		this.requestId = requestId;
		this.requireBackground = requireBackground;
	}

	@Override
	public final void run() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			KonyMain.getHandler().post(this);
		} else {
			// Without an error handler a timeout does nothing, and a single shot is not removed.
			if (_errorHandler != null) {
				// When cached location use is on and not yet used, a location from the service is
				// delivered instead of an error. For a single shot this ends the request
				// immediately.
				if (useCachedLocation && !cachedLocationUsed) {
					Location loc = _locationService.getLocationWithMaxAge(0);
					if (loc != null && _okHandler != null) {
						deliverLocation(loc);
						cachedLocationUsed = true;
						if (_singleShot) {
							_locationService.removeSingleUpdates();
							_locationService.activeRequest = null;
							return;
						}
					}
				}

				// cachedLocationUsed is never reset here, so a watch that delivered a cached fix
				// stays silent on every later timeout.
				if (!cachedLocationUsed) {
					deliverError(LocationProvider.TIMEOUT_ERROR_CODE, LocationProvider.TIMEOUT_ERROR_MESSAGE);
				}

				if (!_singleShot) {
					restartTimeout();
				} else {
					_locationService.removeSingleUpdates();
					_locationService.activeRequest = null;
				}
			}

		}
	}

	public final void restartTimeout() {
		if (KonyMain.getActivityContext() != null) {
			// Cancels before checking _timeout, so a zero or negative timeout still clears an
			// earlier timer.
			KonyMain.cancelTimer(this, null);
			if (_timeout > 0) {
				KonyMain.scheduleTimer(this, _timeout);
			}
		}
	}

	public final void startTimeout() {
		if (KonyMain.getActivityContext() != null && _timeout > 0) {
			KonyMain.scheduleTimer(this, _timeout);
		}
	}

	public final void cancelTimeout() {
		if (KonyMain.getActivityContext() != null && _timeout > 0) {
			KonyMain.cancelTimer(this, null);
		}
	}

	public final void deliverLocation(Location loc) {
		LocationService.deliverLocation(_okHandler, loc);
	}

	public final void deliverError(int code, String msg) {
		LocationService.deliverError(_errorHandler, code, msg);
	}

}
