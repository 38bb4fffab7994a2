/*
 * Shares the orientation sensor among several listeners through one lazily created instance.
 * Creating the instance registers it with SensorDispatcher as the receiver for orientation events.
 * Adding the first listener starts the sensor. Removing the last one unregisters the sensor and
 * drops the instance, so the next getInstance builds and registers a fresh one. Each event is
 * passed to every listener in the list.
 */
package app.image;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.solvavo.vm.LuaError;

import java.util.ArrayList;

public final class OrientationBroadcaster implements SensorEventReceiver {
    private static OrientationBroadcaster instance;
    private ArrayList listeners;

    private OrientationBroadcaster() {
        listeners = new ArrayList();
        SensorDispatcher.getInstance().addListener(Sensor.TYPE_ORIENTATION, this);
    }

    public static OrientationBroadcaster getInstance() {
        if (instance == null) {
            instance = new OrientationBroadcaster();
        }
        return instance;
    }

    public final void addListener(final SensorDataListener sensorDataListener) {
        // A listener already in the list is ignored, so it never triggers a second start and is
        // never called twice for one event.
        if (!this.listeners.contains(sensorDataListener)) {
            this.listeners.add(sensorDataListener);
            // The sensor is started when the first listener is added
            if (this.listeners.size() == 1) {
                try {
                    // If the device lists no orientation sensor, registerSensor does nothing and
                    // raises no error, so the listener stays added.
                    SensorDispatcher.getInstance().registerSensor(Sensor.TYPE_ORIENTATION);
                } catch (Exception ex) {
                    // Start failures are rethrown as a LuaError with code 100. The listener is taken
                    // out again, so the next one added retries the start.
                    this.listeners.remove(sensorDataListener);
                    throw new LuaError("Error in starting Sensor Manager. " + ex.getMessage(), 100);
                }
            }
        }
    }

    public final void removeListener(final Object o) {
        this.listeners.remove(o);
        // An absent listener still reaches this check, so removing from an empty list unregisters
        // again and clears the instance.
        if (this.listeners.size() <= 0) {
            SensorDispatcher.getInstance().removeListener(Sensor.TYPE_ORIENTATION);
            instance = null;
        }
    }

    @Override
    public final void onSensorEvent(final int n, final SensorEvent sensorEvent) {
        // Events of any other type are ignored.
        if (n == Sensor.TYPE_ORIENTATION) {
            try {
                final int size = this.listeners.size();
                for (int i = 0; i < size; ++i) {
                    final SensorDataListener sensorDataListener = (SensorDataListener) this.listeners.get(i);
                    if (sensorDataListener != null) {
                        // One listener's failure does not keep the event from the others.
                        try {
                            sensorDataListener.onSensorData(Sensor.TYPE_ORIENTATION, sensorEvent);
                        } catch (Exception ex) {
                        }
                    }
                }
            } catch (Exception ex) {
                ex.getMessage();
                for (int size2 = this.listeners.size(), j = 0; j < size2; ++j) {
                    this.listeners.get(j);
                }
            }
        }
    }
}
