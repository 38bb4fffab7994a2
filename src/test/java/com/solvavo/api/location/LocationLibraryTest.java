/*
 * Runs the kony.location script API through KonyJSVM.call against Robolectric's shadow
 * LocationManager, feeding fixes with simulateLocation and then draining the main looper and the
 * KonyMain handler's looper so that script callbacks have run before each assertion. Every script
 * callback is a Callback that records the LuaTable it is given, so the tests assert on what
 * reached the script. setUp resets the static state on LocationLibrary, GeoLocationManager and the
 * GeofenceManager singleton, switches gps and network on, and launches OnlineOTP. The backend
 * depends on whether a package named com.google.android.gms is installed: LocationService without
 * it and GeoLocationManager with it. The geofence tests build transition intents by hand, run them
 * through KonyGeoTransitionsJobIntentService, and check both the script callback and the set
 * stored under geoFenceRequestIds.
 */
package com.solvavo.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.garsaza.SBISecure.OnlineOTP;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** kony.location as the engine calls it, with positions fed to the platform location manager. */
@RunWith(RobolectricTestRunner.class)
public class LocationLibraryTest {
    private static final String GPS = LocationManager.GPS_PROVIDER;
    private static final String NETWORK = LocationManager.NETWORK_PROVIDER;

    /**
     * Kept as a field so that tests can pause, resume or destroy the activity and drive the app's
     * lifecycle.
     */
    private ActivityController<OnlineOTP> controller;
    private Application context;
    private ShadowLocationManager locations;
    /**
     * JUnit creates a new instance for each test method, so these two start empty in every test.
     */
    private final Callback ok = new Callback();
    private final Callback err = new Callback();

    /** A script callback: keeps the table that each call gets. */
    private static final class Callback extends Function {
        /**
         * Copy-on-write, so a callback fired on another thread can append while the test thread
         * reads or iterates the list.
         */
        final List<LuaTable> got = new CopyOnWriteArrayList<>();

        @Override
        public Object[] execute(Object[] args) {
            // The first argument must be a LuaTable; anything else fails here with a
            // ClassCastException.
            got.add((LuaTable) args[0]);
            return null;
        }

        LuaTable last() {
            // Throws IndexOutOfBoundsException when nothing has been recorded, because the index
            // is then -1.
            return got.get(got.size() - 1);
        }
    }

    @Before
    public void setUp() {
        // The runtime's singletons outlive a test: each test starts from no requests and no callback.
        LocationLibrary.provider = null;
        GeoLocationManager.singleRequest = null;
        GeoLocationManager.watchers = null;
        controller = Robolectric.buildActivity(OnlineOTP.class).setup();
        context = RuntimeEnvironment.getApplication();
        locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // Location and both providers start enabled, so either provider can serve a request, and
        // tests that switch gps off always start from on.
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(GPS, true);
        locations.setProviderEnabled(NETWORK, true);
        // Drains the work queued by the launch and the provider changes before the geofence state
        // is cleared, so that nothing queued earlier lands after the reset.
        settle();
        GeofenceManager geofences = GeofenceManager.getInstance();
        geofences.luaCallback = null;
        geofences.hasPendingEvents = false;
        geofences.pendingEvents.clear();
    }

    /**
     * Index 0 of the returned array is the script call's first return value, for example the watch
     * id.
     */
    private static Object[] call(String method, Object... args) {
        return KonyJSVM.call("kony.location", method, args);
    }

    /**
     * Takes alternating keys and values, so table("timeout", 5000.0) gives {timeout=5000.0}; an
     * odd count throws at i + 1, and numbers are passed as doubles, the way script numbers arrive.
     */
    private static LuaTable table(Object... keysAndValues) {
        LuaTable table = new LuaTable();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.setTable(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }

    /**
     * Appends the values in order, which gives the array-like table that createGeofences takes.
     */
    private static LuaTable list(Object... values) {
        LuaTable table = new LuaTable();
        for (Object value : values) {
            table.add(value);
        }
        return table;
    }

    /**
     * Stamps the fix with the current wall-clock time, the elapsed realtime and a 5 m accuracy, so
     * every simulated fix has all of these fields set.
     */
    private static Location location(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** The OS reports a fix; it reaches the script callbacks. */
    private void fix(String provider, double latitude, double longitude) {
        // The shadow delivers the fix to the listeners registered for that provider; settle then
        // runs whatever those listeners posted.
        locations.simulateLocation(location(provider, latitude, longitude));
        settle();
    }

    /**
     * Idles the main looper first, then the engine handler's looper, so that work the main thread
     * hands to the engine also runs within one call.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(KonyMain.getHandler().getLooper()).idle();
    }

    /**
     * Advances the main looper's clock and runs delayed tasks that fall due; a 1000 ms timeout
     * fires at after(1000) but not at after(999).
     */
    private static void after(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /**
     * Returns Object, so the tests compare it with a Double such as 1.5.
     */
    private static Object latitude(LuaTable position) {
        return ((LuaTable) position.getTable("coords")).getTable("latitude");
    }

    private static List<Object> states(Callback callback) {
        List<Object> states = new ArrayList<>();
        for (LuaTable event : callback.got) {
            states.add(event.getTable("state"));
        }
        return states;
    }

    private Hashtable<?, ?> storedGeofences() {
        // Reads through a fresh AppStorage; the tests treat the Hashtable as keyed by geofence id
        // with GeofenceRecord values.
        return (Hashtable<?, ?>) new app.image.AppStorage(context).read("geoFenceRequestIds");
    }

    private Intent transition(String id, int type, double latitude, double longitude) {
        // Builds the intent in the form GeofencingEvent reads: a transition type, a one-element id
        // list and a location from the "fused" provider.
        return new Intent(context, KonyGeofenceBroadcastReceiver.class)
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, type)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, new ArrayList<>(Arrays.asList(id)))
                .putExtra(GeofencingEvent.EXTRA_LOCATION, location("fused", latitude, longitude));
    }

    private static void handleTransition(Intent intent) {
        // Calls onHandleWork directly on a newly created service instead of waiting for the job
        // scheduler, then settles so the callback has run.
        Robolectric.buildService(KonyGeoTransitionsJobIntentService.class).create().get().onHandleWork(intent);
        settle();
    }

    @Test
    public void currentPositionOnThePlatformBackend() {
        call("getCurrentPosition", ok, err, table("enableHighAccuracy", true, "timeout", 5000.0));
        assertTrue(LocationLibrary.provider instanceof LocationService);
        fix(GPS, 1.5, 2.5);

        assertEquals(1, ok.got.size());
        assertEquals(1.5, latitude(ok.got.get(0)));
        assertEquals(2.5, ((LuaTable) ok.got.get(0).getTable("coords")).getTable("longitude"));
        // One fix ends the request: no later fix and no timeout reach the script.
        fix(GPS, 3, 4);
        // Six seconds is past the 5000 ms timeout, so a timer that was still running would have
        // reached err.
        after(6000);
        assertEquals(1, ok.got.size());
        assertEquals(0, err.got.size());
    }

    @Test
    public void currentPositionOnTheFusedBackendOrItsSettingsError() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(playServices);

        call("getCurrentPosition", ok, err, table("enableHighAccuracy", true));
        assertTrue(LocationLibrary.provider instanceof GeoLocationManager);
        fix(GPS, 7, 8);
        assertEquals(7.0, latitude(ok.last()));

        // With gps off, the settings check fails and the script gets the settings error.
        locations.setProviderEnabled(GPS, false);
        call("getCurrentPosition", ok, err, table("enableHighAccuracy", true));
        settle();
        assertEquals((double) LocationProvider.SETTINGS_ERROR_CODE, err.last().getTable("code"));
        // The settings failure reaches only err; ok still holds the single fix from the first
        // request.
        assertEquals(1, ok.got.size());
    }

    @Test
    public void watchDeliversEachFixUntilCleared() {
        // A minimum time and distance of zero let every fix through at once; element 0 of the
        // result is the id that clearWatch takes.
        Object id = call("watchPosition", ok, err, table("enableHighAccuracy", true, "minimumTime", 0.0,
                "minimumDistance", 0.0))[0];
        fix(GPS, 1, 1);
        fix(GPS, 2, 2);
        assertEquals(Arrays.asList(1.0, 2.0), Arrays.asList(latitude(ok.got.get(0)), latitude(ok.got.get(1))));

        call("clearWatch", id);
        fix(GPS, 3, 3);
        assertEquals(2, ok.got.size());
        // clearWatch must also unregister the gps listener, not merely stop delivery.
        assertTrue(locations.getLocationUpdateListeners(GPS).isEmpty());
    }

    @Test
    public void lastKnownPositionAndPausingWithTheApp() {
        // With no last-known location on any provider, the call returns nil, which arrives as
        // null.
        assertNull(call("getLastKnownPosition")[0]);
        locations.setLastKnownLocation(NETWORK, location(NETWORK, 4, 5));
        assertEquals(4.0, latitude((LuaTable) call("getLastKnownPosition")[0]));

        // Two watches on gps; only one may run in the background.
        Callback background = new Callback();
        LuaTable options = table("enableHighAccuracy", true, "minimumTime", 0.0, "minimumDistance", 0.0);
        call("watchPosition", ok, err, options);
        call("watchPosition", background, err, table("enableHighAccuracy", true, "minimumTime", 0.0,
                "minimumDistance", 0.0, "requireBackgroundAccess", true));
        fix(GPS, 1, 1);
        assertEquals(1, ok.got.size());

        // While paused, only the watch with requireBackgroundAccess keeps receiving: background
        // gets fix 2 and ok misses it.
        controller.pause();
        fix(GPS, 2, 2);
        assertEquals(1, ok.got.size());
        assertEquals(2, background.got.size());

        controller.resume();
        fix(GPS, 3, 3);
        // After resume, ok receives fix 3 but never fix 2, so it holds two fixes in total, while
        // background holds all three.
        assertEquals(3.0, latitude(ok.last()));
        assertEquals(3, background.got.size());
    }

    @Test
    public void resumedWatchRegistersAgainWithItsOwnIntervalAndDistance() {
        call("watchPosition", ok, err, table("enableHighAccuracy", true, "minimumTime", 5000.0,
                "minimumDistance", 10.0));
        // A one-shot request is also active, but the re-registered gps request must carry the
        // watch's 5000 ms and 10 m rather than the one-shot's values.
        call("getCurrentPosition", ok, err, table());
        controller.pause();
        controller.resume();

        android.location.LocationRequest request = locations.getLocationRequests(GPS).get(0);
        assertEquals(5000, request.getIntervalMillis());
        // The delta of 0 demands exactly 10 m.
        assertEquals(10, request.getMinUpdateDistanceMeters(), 0);
    }

    @Test
    public void createGeofencesReportsEachEntryAndReplacesTheStoredSet() {
        Callback events = new Callback();
        call("setGeofencesCallback", events);
        // Entries: a valid home with its radius as the string "150", a duplicate home, one without
        // lat, and one whose radius is "wide".
        call("createGeofences", list(
                table("geofenceID", "home", "lat", 1.0, "lon", 2.0, "radius", "150"),
                table("geofenceID", "home", "lat", 3.0, "lon", 4.0, "radius", 50.0),
                table("geofenceID", "bad", "lon", 2.0, "radius", "10"),
                table("geofenceID", "flat", "lat", 1.0, "lon", 2.0, "radius", "wide")));
        settle();

        // Three errors come first and then one SUCCESS; only the first home is stored, with
        // latitude 1.0, so a numeric string radius is accepted.
        assertEquals(Arrays.asList("ERROR", "ERROR", "ERROR", "SUCCESS"), states(events));
        assertEquals("100", ((LuaTable) events.got.get(0).getTable("errorInfo")).getTable("errorCode"));
        assertEquals("Invalid Parameter latitude", ((LuaTable) events.got.get(1).getTable("errorInfo")).getTable("errorMessage"));
        assertEquals("101", ((LuaTable) events.got.get(2).getTable("errorInfo")).getTable("errorCode"));
        assertEquals("103", ((LuaTable) events.got.get(3).getTable("successInfo")).getTable("successCode"));
        assertEquals(1, storedGeofences().size());
        assertEquals(1.0, ((GeofenceRecord) storedGeofences().get("home")).getLatitude(), 0);

        // A new set replaces the stored one, so its ids are no duplicates.
        call("createGeofences", list(table("geofenceID", "home", "lat", 5.0, "lon", 6.0, "radius", 20.0),
                table("geofenceID", "work", "lat", 7.0, "lon", 8.0, "radius", 30.0)));
        settle();
        assertEquals("SUCCESS", events.last().getTable("state"));
        // The second set adds exactly one event, a single SUCCESS for the whole set, bringing the
        // count from 4 to 5.
        assertEquals(5, events.got.size());
        assertEquals(2, storedGeofences().size());
        assertEquals(5.0, ((GeofenceRecord) storedGeofences().get("home")).getLatitude(), 0);
    }

    @Test
    public void settingTheCallbackReplaysQueuedTransitionsAndRemoveClearsTheStore() {
        call("createGeofences", list(table("geofenceID", "home", "lat", 1.0, "lon", 2.0, "radius", 100.0)));
        // The geofence is created with no callback set, and the activity is destroyed before the
        // transition arrives, so the transition waits in the queue until a callback is set.
        controller.pause().stop().destroy();
        handleTransition(transition("home", Geofence.GEOFENCE_TRANSITION_EXIT, 1.5, 2.5));

        controller = Robolectric.buildActivity(OnlineOTP.class).setup();
        Callback events = new Callback();
        // Setting the callback on the new activity replays the queued exit with its id, state and
        // fix latitude.
        call("setGeofencesCallback", events);
        settle();
        assertEquals(1, events.got.size());
        assertEquals("home", events.last().getTable("geofenceID"));
        assertEquals("EXIT", events.last().getTable("state"));
        assertEquals(1.5, events.last().getTable("lat"));

        call("removeGeofences");
        settle();
        assertTrue(storedGeofences().isEmpty());
        // removeGeofences empties the store without sending any event to the callback.
        assertEquals(1, events.got.size());
    }

    @Test
    public void transitionGoesThroughReceiverAndJobAndGeofencesComeBackWithGps() {
        Callback events = new Callback();
        call("setGeofencesCallback", events);
        call("createGeofences", list(table("geofenceID", "home", "lat", 1.0, "lon", 2.0, "radius", 100.0)));

        Intent entered = transition("home", Geofence.GEOFENCE_TRANSITION_ENTER, 1.0, 2.0);
        // The broadcast goes to KonyGeofenceBroadcastReceiver, which must schedule exactly one job
        // for KonyGeoTransitionsJobIntentService; the test then runs that job's work itself with
        // the same intent.
        context.sendBroadcast(entered);
        // Only the main looper is idled here, which is enough to deliver the broadcast and
        // schedule the job.
        shadowOf(Looper.getMainLooper()).idle();
        List<JobInfo> jobs = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(KonyGeoTransitionsJobIntentService.class.getName(), jobs.get(0).getService().getClassName());
        handleTransition(entered);
        assertEquals("home", events.last().getTable("geofenceID"));
        assertEquals("ENTER", events.last().getTable("state"));
        assertEquals(2.0, events.last().getTable("lon"));

        // The OS announces each provider change; the stored geofences come back once gps is on.
        int before = events.got.size();
        locations.setProviderEnabled(GPS, false);
        settle();
        // Switching gps off sends nothing to the script.
        assertEquals(before, events.got.size());
        locations.setProviderEnabled(GPS, true);
        settle();
        // Switching gps back on re-creates the stored geofences, and exactly one SUCCESS event
        // reports it.
        assertEquals(before + 1, events.got.size());
        assertEquals("SUCCESS", events.last().getTable("state"));
    }

    @Test
    public void timeoutsEndAOneShotAndRepeatForAWatch() {
        // A timeout of 0 fails the request as soon as the queues are drained.
        call("getCurrentPosition", ok, err, table("timeout", 0.0));
        settle();
        assertEquals((double) LocationProvider.TIMEOUT_ERROR_CODE, err.last().getTable("code"));

        call("getCurrentPosition", ok, err, table("enableHighAccuracy", true, "timeout", 1000.0));
        // The 1000 ms timer has not fired at 999 ms; one more millisecond brings err to two.
        after(999);
        assertEquals(1, err.got.size());
        after(1);
        assertEquals(2, err.got.size());
        fix(GPS, 1, 1);
        // A fix after the timeout reaches neither expired request, so ok stays empty.
        assertEquals(0, ok.got.size());

        Callback watchErrors = new Callback();
        call("watchPosition", ok, watchErrors, table("enableHighAccuracy", true, "timeout", 1000.0,
                "minimumTime", 0.0));
        after(1000);
        // A watch's timeout repeats: two errors after 2000 ms with no fix.
        after(1000);
        assertEquals(2, watchErrors.got.size());
        // A fix starts the watch's timeout again.
        after(500);
        // Trace: the timer restarted at 2000 ms and the fix at 2500 ms restarts it again, so the
        // next error is due at 3500 ms; at 3200 ms there is none, and the final 300 ms produces
        // the third. Without the restart, the error would have come at 3000 ms.
        fix(GPS, 2, 2);
        after(700);
        assertEquals(2, watchErrors.got.size());
        after(300);
        assertEquals(3, watchErrors.got.size());
    }

    @Test
    public void fusedOneShotTimesOutAfterThePassedSettingsCheck() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(playServices);
        call("getCurrentPosition", ok, err, table("timeout", 1000.0));
        // On the fused backend, the settings check passes and then, with no fix, the 1000 ms
        // timeout fires.
        after(1000);
        assertEquals((double) LocationProvider.TIMEOUT_ERROR_CODE, err.last().getTable("code"));
        fix(NETWORK, 1, 1);
        assertEquals(0, ok.got.size());
    }

    @Test
    public void fusedWatchThatCannotRegisterReportsTheError() throws Exception {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(playServices);
        // The engine's thread here has no looper for the updates.
        Thread engine = new Thread(() -> call("watchPosition", ok, err, table("enableHighAccuracy", true)));
        engine.start();
        // join makes sure watchPosition has returned before the queues are drained, so its error
        // has already been posted.
        engine.join();
        settle();
        assertEquals(1, err.got.size());
        // The failed registration is reported once, as ERROR_POSITION_UNAVAILABLE.
        assertEquals((double) LocationServiceBase.ERROR_POSITION_UNAVAILABLE, err.last().getTable("code"));
    }

    @Test
    public void watchMovesToNetworkWhenGpsGoesOff() {
        Object id = call("watchPosition", ok, err, table("enableHighAccuracy", true, "minimumTime", 0.0))[0];
        // Requests that may run in the background move as well.
        Callback background = new Callback();
        Object backgroundId = call("watchPosition", background, err, table("enableHighAccuracy", true,
                "minimumTime", 0.0, "requireBackgroundAccess", true))[0];
        Callback once = new Callback();
        // A one-shot request with requireBackgroundAccess is moved to network as well, and each of
        // the three requests receives the single network fix once.
        call("getCurrentPosition", once, err, table("enableHighAccuracy", true, "requireBackgroundAccess", true));
        locations.setProviderEnabled(GPS, false);
        settle();
        fix(NETWORK, 6, 6);
        assertEquals(6.0, latitude(ok.last()));
        assertEquals(1, background.got.size());
        assertEquals(1, once.got.size());

        call("clearWatch", id);
        call("clearWatch", backgroundId);
        // Clearing both watches must leave no network listener, so the move to network registered
        // nothing that clearWatch misses.
        assertTrue(locations.getLocationUpdateListeners(NETWORK).isEmpty());
    }

    @Test
    public void transitionsQueueOnlyWhileTheAppIsNotRunningAndReplayOnce() {
        // The app is running and no callback is set, so this transition is dropped instead of
        // queued; setting a callback then replays nothing.
        handleTransition(transition("home", Geofence.GEOFENCE_TRANSITION_ENTER, 1, 2));
        Callback events = new Callback();
        call("setGeofencesCallback", events);
        settle();
        assertEquals(0, events.got.size());

        // Clearing the callback keeps the next two transitions from being delivered directly.
        GeofenceManager.getInstance().luaCallback = null;
        // appState is 0 for the two transitions and 1 again before the callback is set; per the
        // test's name, queuing happens only in that window.
        KonyMain.appState = 0;
        handleTransition(transition("home", Geofence.GEOFENCE_TRANSITION_ENTER, 1, 2));
        handleTransition(transition("away", Geofence.GEOFENCE_TRANSITION_EXIT, 3, 4));
        KonyMain.appState = 1;
        call("setGeofencesCallback", events);
        // Setting the callback a second time must not replay the queue again, so the events are
        // exactly ENTER and then EXIT.
        call("setGeofencesCallback", events);
        settle();
        assertEquals(Arrays.asList("ENTER", "EXIT"), states(events));
        assertEquals("away", events.last().getTable("geofenceID"));
        assertNotNull(events.last().getTable("lat"));
    }
}
