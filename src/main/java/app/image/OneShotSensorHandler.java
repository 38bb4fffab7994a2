/*
 * Delivers only the first sensor event that arrives while the owning router has a handler, then
 * clears its callbacks and asks the router to release it.
 */
package app.image;

import android.hardware.SensorEvent;

final class OneShotSensorHandler implements SensorCallback {
    private SensorEventRouter owner = null;
    private Object callback = null;
    private Object errorCallback = null;

    public OneShotSensorHandler(final SensorEventRouter owner, final Object callback, final Object errorCallback) {
        this.owner = owner;
        this.callback = callback;
        this.errorCallback = errorCallback;
    }

    @Override
    public final void onEvent(final int type, final SensorEvent event) {
        try {
            // With no handler the event is dropped, and this object stays registered for the next
            // event.
            if (this.owner.handler != null) {
                // Deliver a single event, then drop the callbacks and unregister
                SensorEventRouter.dispatchEvent(this.owner, this.callback, event);
                // Cleared only after dispatch returns. If dispatch throws, release is skipped and
                // the error goes to onError while errorCallback is still set.
                this.callback = null;
                this.errorCallback = null;
                this.owner.release(this);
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
