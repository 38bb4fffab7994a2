/*
 * Robolectric tests for the script's kony.sensors calls, driven from the Java side. The setup
 * starts the app, adds two fake sensors to the shadow sensor manager and resets the dispatcher
 * singletons so each test builds them again from these sensors. Each test calls the library
 * through KonyJSVM and pushes readings with feed. Readings and errors reach the script callbacks
 * only after the script handler's looper has been idled, so every feed, and the error case, idles
 * that looper before asserting. The recorder functions keep only the first argument of each
 * callback.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.garsaza.SBISecure.OnlineOTP;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** kony.sensors: readings fed through Robolectric's sensor manager reach the script callbacks. */
@RunWith(RobolectricTestRunner.class)
public class SensorTest {
    /**
     * First arguments of every reading callback, shared by the recorders built in each test.
     */
    private final List<Object> readings = new ArrayList<>();
    private final List<Object> errors = new ArrayList<>();
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor orientation;

    @Before
    public void startWithSensors() {
        // Building and starting the activity brings up the runtime, so KonyMain's app context and
        // script handler exist before the sensor manager is looked up.
        Robolectric.buildActivity(OnlineOTP.class).setup();
        sensors = shadowOf((SensorManager) KonyMain.getAppContext().getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Type 3 is the same number the orientation test passes to the script as 3.0.
        orientation = ShadowSensor.newInstance(3);
        sensors.addSensor(accelerometer);
        sensors.addSensor(orientation);
        // The dispatcher collects the device's sensor types once per process.
        ReflectionHelpers.setStaticField(SensorDispatcher.class, "instance", null);
        // The orientation broadcaster is a singleton too, so a listener left by an earlier test
        // would otherwise still be attached.
        ReflectionHelpers.setStaticField(OrientationBroadcaster.class, "instance", null);
        SensorDispatcher.enabledTypes.clear();
    }

    @Test
    public void oneReadingReachesTheCallbackAndTheSensorStops() {
        // Sensor type 1.0 matches the accelerometer added in setup.
        KonyJSVM.call("kony.sensors", "getCurrentReading", 1.0, recorder(readings), recorder(errors));
        feed(accelerometer, 1f, 2f, 3f);
        feed(accelerometer, 4f, 5f, 6f);
        // Only the first of the two readings arrives, because a single reading unregisters the
        // listener once it is delivered.
        assertEquals(1, readings.size());
        LuaTable reading = (LuaTable) readings.get(0);
        assertEquals(3, reading.size());
        // Lists are indexed from 1, so index 2.0 holds the second value fed, 2f, as a double.
        assertEquals(2.0, reading.getTable(2.0));
        // The timestamp is the 42 set by feed, stored under its own key outside the three list
        // values.
        assertEquals(42.0, reading.getTable("timestamp"));
        assertTrue(sensors.getListeners().isEmpty());

        KonyJSVM.call("kony.sensors", "getCurrentReading", (double) Sensor.TYPE_GYROSCOPE, recorder(readings), recorder(errors));
        // The missing-sensor error is delivered through the handler as well, so it appears only
        // after the looper runs.
        idle();
        assertEquals("Sensor of type 4 is not available", errors.get(0));
    }

    @Test
    public void monitoringIsThrottledUnlessContinuous() {
        // The call returns the monitor handle first, and stopMonitoring needs it later.
        Object monitor = KonyJSVM.call("kony.sensors", "startMonitoring", 1.0, recorder(readings), recorder(errors), 60000.0, false)[0];
        feed(accelerometer, 1f, 0f, 0f);
        feed(accelerometer, 2f, 0f, 0f);
        // With continuous false and a 60000 throttle value, the second reading, which arrives
        // right after the first, is dropped.
        assertEquals(1, readings.size());
        KonyJSVM.call("kony.sensors", "stopMonitoring", monitor);
        assertTrue(sensors.getListeners().isEmpty());

        List<Object> continuous = new ArrayList<>();
        monitor = KonyJSVM.call("kony.sensors", "startMonitoring", 1.0, recorder(continuous), recorder(errors), 60000.0, true)[0];
        feed(accelerometer, 1f, 0f, 0f);
        feed(accelerometer, 2f, 0f, 0f);
        // With continuous true the same two readings both get through.
        assertEquals(2, continuous.size());
        KonyJSVM.call("kony.sensors", "stopMonitoring", monitor);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void orientationFansOutAndStopsWithTheLastListener() {
        List<Object> second = new ArrayList<>();
        // Both monitors use interval 0.0 and continuous true, so throttling cannot hide a reading
        // here.
        Object first = KonyJSVM.call("kony.sensors", "startMonitoring", 3.0, recorder(readings), recorder(errors), 0.0, true)[0];
        Object other = KonyJSVM.call("kony.sensors", "startMonitoring", 3.0, recorder(second), recorder(errors), 0.0, true)[0];
        feed(orientation, 90f, 0f, 0f);
        assertEquals(1, readings.size());
        assertEquals(1, second.size());

        KonyJSVM.call("kony.sensors", "stopMonitoring", first);
        feed(orientation, 180f, 0f, 0f);
        assertEquals(1, readings.size());
        assertEquals(180.0, ((LuaTable) second.get(1)).getTable(1.0));
        // One monitor is still active, so the single shared sensor listener stays registered.
        assertFalse(sensors.getListeners().isEmpty());
        KonyJSVM.call("kony.sensors", "stopMonitoring", other);
        assertTrue(sensors.getListeners().isEmpty());
    }

    private void feed(Sensor sensor, float... values) {
        // Every event carries timestamp 42, which the first test reads back.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).setTimestamp(42).build());
        idle();
    }

    private static void idle() {
        shadowOf(KonyMain.getHandler().getLooper()).idle();
    }

    private static Function recorder(List<Object> into) {
        return new Function() {
            @Override
            public Object[] execute(Object[] args) {
                // Only args[0], the reading or the error text, is kept.
                into.add(args[0]);
                return null;
            }
        };
    }
}
