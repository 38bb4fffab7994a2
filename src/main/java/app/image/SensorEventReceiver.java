/*
 * Declares one callback that takes the sensor type and the raw event.
 */
package app.image;

import android.hardware.SensorEvent;

/**
 * Receives the events of the sensor type that it is registered for with SensorDispatcher.
 */
public interface SensorEventReceiver {
    void onSensorEvent(final int type, final SensorEvent event);
}
