/*
 * Links a handler to event delivery on start and unlinks it on release. Orientation subscribers
 * join the shared OrientationBroadcaster. Other types add themselves to SensorDispatcher and ask
 * it to register the sensor. Both listener interfaces end in onSensorEvent, which forwards to the
 * handler only while one is set. The static helpers turn a reading or an error into a script
 * callback posted through LuaWidget.
 */
package app.image;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
 * One script subscription to a sensor type. It takes that type's events (orientation through
 * OrientationBroadcaster, which all orientation subscriptions share; any other type straight from
 * SensorDispatcher) and hands them to its handler, which passes readings and errors on to the
 * script callbacks.
 */
public final class SensorEventRouter implements SensorEventReceiver, SensorDataListener {
    /** The handler that receives the events; null once released. */
    Object handler = null;
    long currentTime = 0;
    long lastDispatchTime = 0;
    /** Outside continuous mode, the time in ms that must pass between two readings. */
    long throttleInterval;
    boolean continuousMode;
    private final int type;

    SensorEventRouter(final int type, final long throttleInterval, final boolean continuousMode) {
        this.type = type;
        this.throttleInterval = throttleInterval;
        this.continuousMode = continuousMode;
    }

    /** Starts the sensor for the handler; a type that the device lacks goes to its error callback. */
    final void start(final SensorCallback handler) throws Exception {
        final SensorDispatcher dispatcher = SensorDispatcher.getInstance();
        // A type missing from SensorDispatcher.enabledTypes goes to the error callback and the
        // handler is not stored, so a later release with that handler does nothing.
        if (SensorDispatcher.enabledTypes.get(this.type) == null) {
            handler.onError("Sensor of type " + this.type + " is not available");
            return;
        }
        // Set before delivery is connected, so the first events find a handler.
        this.handler = handler;
        if (this.type == Sensor.TYPE_ORIENTATION) {
            // Orientation subscribers only join the broadcaster's listener list; no registerSensor
            // call is made for them here.
            OrientationBroadcaster.getInstance().addListener(this);
        } else {
            // Listener first, then the sensor, so the dispatcher already has a receiver when
            // events start.
            dispatcher.addListener(this.type, this);
            dispatcher.registerSensor(this.type);
        }
    }

    /** Stops this subscription's sensor when the handler is the current one. */
    final void release(final SensorCallback handler) {
        // A null handler, or one that is not the current one, is ignored, so an old handler cannot
        // stop a newer subscription.
        if (handler == null || this.handler != handler) {
            return;
        }
        // Cleared before unlinking, so any event arriving during removal finds no handler.
        this.handler = null;
        if (this.type == Sensor.TYPE_ORIENTATION) {
            OrientationBroadcaster.getInstance().removeListener(this);
        } else {
            // The dispatcher is given only the type, not this router.
            SensorDispatcher.getInstance().removeListener(this.type);
        }
    }

    @Override
    public final void onSensorEvent(final int n, final SensorEvent sensorEvent) {
        // Read once into a local, so the null check and the call see the same handler even if
        // release runs in between.
        final SensorCallback handler = (SensorCallback) this.handler;
        if (handler != null) {
            handler.onEvent(n, sensorEvent);
        }
    }

    @Override
    public final void onSensorData(final int n, final SensorEvent sensorEvent) {
        // Broadcaster events take the same path as events straight from the dispatcher.
        this.onSensorEvent(n, sensorEvent);
    }

    /** Calls the script callback with the reading: its values as a list, and its timestamp in ns. */
    static void dispatchEvent(final SensorEventRouter owner, final Object callback, final SensorEvent sensorEvent) {
        final LuaTable reading = new LuaTable(sensorEvent.values.length, 1);
        // Each float is widened to double and appended in order, so the list matches the order of
        // the event's values array.
        for (final float value : sensorEvent.values) {
            reading.add((double) value);
        }
        // Stored as a double under the key timestamp, beside the list part; a double holds the
        // nanosecond count exactly only up to 2^53.
        reading.setTable("timestamp", (double) sensorEvent.timestamp);
        LuaWidget.postCallback(callback, reading);
    }

    static void dispatchError(final SensorEventRouter owner, final Object callback, final String message) {
        // The error text reaches the callback as its single argument.
        LuaWidget.postCallback(callback, message);
    }
}
