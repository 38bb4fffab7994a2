/*
 * Answers the kony.sensors script calls by building a SensorEventRouter for a sensor type and
 * starting it with a handler that passes readings on to the script callbacks. A one-shot request
 * gets a OneShotSensorHandler and returns nothing. Monitoring gets a ThrottledSensorHandler and
 * returns the router itself, which the script must hand back to stop it.
 */
package app.image;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

/**
 * The script library kony.sensors: readings of a sensor type (Android's sensor type numbers).
 * getCurrentReading(type, callback, errorCallback) answers once; startMonitoring(type, callback,
 * errorCallback, intervalMs, continuous) answers at most once per interval, or with every event in
 * continuous mode, until stopMonitoring(monitor) with the monitor that it returned.
 */
public final class SensorLibrary implements Library {
    private static final String[] methodNames = new String[] { "getCurrentReading", "startMonitoring", "stopMonitoring" };

    public String[] getMethods() {
        return methodNames;
    }

    public Object[] execute(int methodId, Object[] args) {
        // Method 2 (stopMonitoring) takes the router that startMonitoring returned and releases
        // the handler it was started with.
        if (methodId == 2) {
            SensorEventRouter monitor = (SensorEventRouter) args[0];
            monitor.release((SensorCallback) monitor.handler);
            return null;
        }
        // A type that is no number gives -1; a numeric string such as "4" converts to 4.
        int type = ((Double) StreamUtil.getOrDefault(args[0], 1, -1.0)).intValue();
        Object errorCallback = args.length > 2 ? args[2] : null;
        try {
            if (methodId == 0) {
                SensorEventRouter router = new SensorEventRouter(type, 0, false);
                router.start(new OneShotSensorHandler(router, args[1], errorCallback));
                return null;
            }
            long interval = ((Double) StreamUtil.getOrDefault(args.length > 3 ? args[3] : null, 1, 0.0)).longValue();
            // Only a Boolean true or the exact string "true" turns continuous mode on.
            boolean continuous = Boolean.TRUE.equals(StreamUtil.toBoolean(args.length > 4 ? args[4] : null));
            SensorEventRouter router = new SensorEventRouter(type, interval, continuous);
            router.start(new ThrottledSensorHandler(router, args[1], errorCallback));
            return new Object[] { router };
        } catch (LuaError ex) {
            throw ex;
        } catch (Exception ex) {
            throw new LuaError("Error in starting Sensor Manager. " + ex.getMessage(), 100);
        }
    }

    public String getNameSpace() {
        return "kony.sensors";
    }
}
