/*
 * Forwards sensor events to a callback through the owning router. In continuous mode it sends
 * every event; otherwise it sends at most one per throttle interval, using timestamps stored on
 * the router.
 */
package app.image;

import android.hardware.SensorEvent;

final class ThrottledSensorHandler implements SensorCallback {
    private SensorEventRouter owner = null;
    private Object callback = null;
    private Object errorCallback = null;

    public ThrottledSensorHandler(final SensorEventRouter owner, final Object callback, final Object errorCallback) {
        this.owner = owner;
        this.callback = callback;
        this.errorCallback = errorCallback;
    }

    @Override
    public final void onEvent(final int n, final SensorEvent sensorEvent) {
        try {
            // currentTime is written on every event, including events that are not dispatched.
            this.owner.currentTime = System.currentTimeMillis();
            if (this.callback == null || !this.owner.continuousMode) {
                // Outside continuous mode, events are delivered at most once per throttle interval
                if (this.callback != null && this.owner.currentTime > this.owner.lastDispatchTime + this.owner.throttleInterval) {
                    SensorEventRouter.dispatchEvent(this.owner, this.callback, sensorEvent);
                    this.owner.lastDispatchTime = this.owner.currentTime;
                }
            } else {
                SensorEventRouter.dispatchEvent(this.owner, this.callback, sensorEvent);
            }
        } catch (Exception ex) {
            this.onError(ex.getMessage());
        }
    }

    @Override
    public final void onError(final String s) {
        if (this.errorCallback != null) {
            SensorEventRouter.dispatchError(this.owner, this.errorCallback, s);
        }
    }
}
