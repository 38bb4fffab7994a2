/*
 * Holds one SensorEventListener registration with the platform SensorManager and routes each
 * sensor event to the single receiver stored for its sensor type. The lazily created instance
 * takes the application context and records every sensor type the device lists. registerSensor
 * starts a type's default sensor only when that type is in the record. Receivers are mapped by
 * type through addListener. removeListener stops that type's sensor and, when no receivers remain,
 * every registration.
 */
package app.image;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.SparseArray;

import com.solvavo.android.KonyMain;

import java.util.List;

public final class SensorDispatcher implements SensorEventListener {
    private static SensorDispatcher instance = null;
    /**
     * Public and static. Each type is stored as both key and value, so a non-null get means the
     * device has that sensor type.
     */
    public static SparseArray enabledTypes = new SparseArray();
    private SensorManager sensorManager = null;
    private Context mContext = null;
    /**
     * Key is sensor type, value is the SensorEventReceiver registered for it
     */
    private SparseArray listeners = null;

    public SensorDispatcher() {
        this.sensorManager = null;
        this.listeners = new SparseArray();
        this.mContext = KonyMain.getAppContext();
        this.sensorManager = (SensorManager) this.mContext.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        this.collectSensorTypes();
    }

    public static SensorDispatcher getInstance() {
        if (SensorDispatcher.instance == null) {
            SensorDispatcher.instance = new SensorDispatcher();
        }
        return SensorDispatcher.instance;
    }

    private void collectSensorTypes() {
        final List<Sensor> sensorList = this.sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (final Sensor sensor : sensorList) {
            final int n = sensor.getType();
            SensorDispatcher.enabledTypes.put(n, n);
        }
    }

    public final void addListener(final int n, final SensorEventReceiver sensorEventReceiver) {
        // A second receiver for the same type replaces the first. The sensor itself is not started
        // here.
        this.listeners.put(n, sensorEventReceiver);
    }

    public final void removeListener(final int n) {
        this.listeners.remove(n);
        // The removed type's sensor stops at once; when no receiver is left, this listener stops
        // for every sensor type.
        this.sensorManager.unregisterListener(this, this.sensorManager.getDefaultSensor(n));
        if (this.listeners.size() <= 0) {
            this.sensorManager.unregisterListener(this);
        }
    }

    public final void registerSensor(final int n) throws Exception {
        // A type the device does not list returns without starting anything and without throwing.
        if (SensorDispatcher.enabledTypes.get(n) != null) {
            this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(n), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public final void onAccuracyChanged(final Sensor sensor, final int n) {
    }

    @Override
    public final void onSensorChanged(final SensorEvent sensorEvent) {
        try {
            // Any exception from the lookup or from the receiver is caught here, so a failing
            // receiver does not pass the exception back to the sensor framework.
            final int n = sensorEvent.sensor.getType();
            final SensorEventReceiver sensorEventReceiver = (SensorEventReceiver) this.listeners.get(n);
            if (sensorEventReceiver != null) {
                sensorEventReceiver.onSensorEvent(n, sensorEvent);
            }
        } catch (Exception ex) {
        }
    }
}
