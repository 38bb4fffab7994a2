/*
 * Declares the one callback through which a sensor type and its event are passed on.
 */
package app.image;

import android.hardware.SensorEvent;

/**
 * Receives the orientation events that OrientationBroadcaster fans out.
 */
public interface SensorDataListener {
    void onSensorData(final int type, final SensorEvent event);
}
