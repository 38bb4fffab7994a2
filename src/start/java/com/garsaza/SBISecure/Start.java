/*
 * Starts the app's launcher activity in a Robolectric test with native graphics, then calls script
 * libraries through KonyJSVM.call by namespace and method name, as the engine would. Callbacks are
 * Function objects that print their arguments, and results are printed as arrays. Location, sensor
 * and click events are pushed in through Robolectric shadows after the calls that wait for them.
 * The loopers are idled so that posted UI work runs, and the decor view is then drawn into a
 * bitmap and written as a PNG.
 */
package com.garsaza.SBISecure;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.TableLib;
import com.solvavo.api.ui.CordovaWidget;
import com.solvavo.api.ui.HImageStrip;
import com.solvavo.api.ui.ImageStripWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import app.image.FlexContainerWidget;
import app.image.ImageSource;

/**
 * The start (README): runs the launcher activity under Robolectric and does the script engine's
 * part of a short session: it calls libraries by namespace and method, passes script callbacks,
 * prints what comes back and saves a PNG of the activity's window under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.garsaza.SBISecure");
        // setup takes the activity through create, start and resume, so its views exist before any
        // library call.
        OnlineOTP activity = Robolectric.buildActivity(OnlineOTP.class, launch).setup().get();
        System.out.println("started " + activity.getLocalClassName());

        Object rf = KonyJSVM.createJSObject("com.wellato.RF", new Object[0]);
        // The created object is passed as the receiver, followed by script tables that list wraps
        // around each string.
        print("com.wellato.RF.cwtdir", KonyJSVM.call("com.wellato.RF", "cwtdir", rf, list("com.example.su"),
                list("/system"), list("su"), list("/sbin/"), list("su"), list("/system/bin/"), list("su")));

        print("kony.network.isNetworkAvailable", KonyJSVM.call("kony.network", "isNetworkAvailable"));

        // The done callback is set before the search intent is delivered, so it is in place when
        // the query arrives.
        KonyJSVM.call("kony.search", "setOnDoneCallback", printing("search done callback"));
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra("query", "balance").putExtra("intent_extra_data_key", "accounts");
        activity.onNewIntent(search);

        // kony.location: one position from a fix that the location manager gets, and a geofence.
        LuaTable options = new LuaTable();
        options.setTable("enableHighAccuracy", true);
        KonyJSVM.call("kony.location", "getCurrentPosition", printing("position"), printing("position error"), options);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.07);
        fix.setLongitude(72.87);
        fix.setTime(System.currentTimeMillis());
        // Android treats a location without a time and an elapsed-realtime value as incomplete;
        // simulateLocation then delivers the fix to the listeners registered by the call above.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        LuaTable branch = new LuaTable();
        branch.setTable("geofenceID", "branch");
        branch.setTable("lat", 19.07);
        branch.setTable("lon", 72.87);
        branch.setTable("radius", "200");
        KonyJSVM.call("kony.location", "setGeofencesCallback", printing("geofence event"));
        KonyJSVM.call("kony.location", "createGeofences", list(branch));

        // kony.io, kony.image and kony.application: a file written and read back, an app image cut in
        // tiles, and the camera permission's status.
        Object note = KonyJSVM.createJSObject("kony.io.File", new Object[] {activity.getFilesDir() + "/note.txt"});
        print("kony.io.write", KonyJSVM.call("kony.io", "write", note, "hello"));
        Object read = KonyJSVM.call("kony.io", "read", note)[0];
        // read answers an array whose first element is an ImageSource; its data is cast to bytes
        // and printed as text.
        print("kony.io.read", new Object[] {new String((byte[]) ((ImageSource) read).getData())});
        Object star = KonyJSVM.call("kony.ui.imagingAPI", "createImage", "abc_ic_star_black_48dp.png")[0];
        print("kony.image.getImageWidth", KonyJSVM.call("kony.image", "getImageWidth", star));
        print("kony.ui.imagingAPI.cropImageInTiles", KonyJSVM.call("kony.ui.imagingAPI", "cropImageInTiles", star, 2.0, 2.0));
        print("kony.application.checkPermission", KonyJSVM.call("kony.application", "checkPermission", 1003.0));

        // kony.sensors: one accelerometer reading that the sensor manager delivers.
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added to the shadow manager before the reading is asked for so the library
        // can find it; the event sent afterwards reaches the listener it registered, carrying 0.5,
        // 9.75 and -1.25.
        Shadows.shadowOf(sensors).addSensor(accelerometer);
        KonyJSVM.call("kony.sensors", "getCurrentReading", 1.0, printing("sensor reading"), printing("sensor error"));
        Shadows.shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {0.5f, 9.75f, -1.25f}).build());

        // A root flex container with a child, created as the engine does (constructors with property tables).
        FlexContainerWidget root = new FlexContainerWidget(table("id", "root", "width", "100%", "height", "100%",
                "skin", table("backgroundColor", "#E0F0FF")), null, null);
        // Widget constructors take a property table and two more arguments, left null here; nested
        // properties such as skin are built with table as well.
        FlexContainerWidget card = new FlexContainerWidget(table("id", "card", "centerX", "50%", "top", "40dp", "width", "80%",
                "height", "120dp", "skin", table("backgroundColor", "#1565C0", "cornerRadius", 12.0)), null, null);
        KonyJSVM.call("kony.ui.FlexContainer", "add", root, card);
        // The root's view becomes the activity's content, replacing the launcher layout, so the
        // saved PNG shows these widgets.
        activity.setContentView(root.getWidget());

        // A web widget with loaded HTML, a global alert and kony.localAuthentication's status.
        CordovaWidget web = new CordovaWidget(table("id", "web"), null, null);
        KonyJSVM.call("kony.ui.CordovaWebWidget", "loadData", web, "<h1>OTP</h1>");
        print("kony.ui.CordovaWebWidget.canGoBack", KonyJSVM.call("kony.ui.CordovaWebWidget", "canGoBack", web));
        // The empty namespace reaches global functions such as alert.
        print("alert", KonyJSVM.call("", "alert", "Welcome"));
        print("kony.localAuthentication.getStatusForAuthenticationMode",
                KonyJSVM.call("kony.localAuthentication", "getStatusForAuthenticationMode", 2.0));

        // An image strip in the root container, from its property tables; an item added, one selected, one clicked.
        ImageStripWidget strip = new ImageStripWidget(table("id", "strip", "top", "200dp", "width", "100%", "height", "80dp",
                "data", list("ic_himagestrip_loading.png", "ic_himagestrip_placeholder.png"), "itemWidth", 64.0,
                "itemHeight", 64.0, "spacing", 8.0, "showArrows", true, "onSelection", printing("strip onSelection")),
                table("hExpand", true), null);
        KonyJSVM.call("kony.ui.FlexContainer", "add", root, strip);
        KonyJSVM.call("kony.ui.ImageStrip", "addItem", strip, "abc_ic_star_black_48dp.png");
        KonyJSVM.call("kony.ui.ImageStrip", "selectItem", strip, 2.0);
        // Idling the main looper lets the strip's posted work run so that its child views exist
        // before the click.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        HImageStrip gallery = (HImageStrip) strip.getWidget().findViewById(123);
        // getChildAt takes an index among the visible children, so position 1 becomes 1 minus the
        // first visible position; with first visible 0, that is child 1.
        gallery.performItemClick(gallery.getChildAt(1 - gallery.getFirstVisiblePosition()), 1, 1);
        print("strip data, selectedIndex", new Object[] {strip.getTable("data"), strip.getTable("selectedIndex")});

        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Both the main looper and KonyMain's handler looper are idled, so work posted to either
        // is done before layout is read and the window drawn.
        Shadows.shadowOf(KonyMain.getHandler().getLooper()).idle();
        View cardView = card.getWidget();
        System.out.println("flex card at " + cardView.getLeft() + "," + cardView.getTop() + " size " + cardView.getWidth() + "x" + cardView.getHeight());
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The directory comes from the start.out system property, target by default, and must
        // already exist or opening the stream fails.
        File png = new File(System.getProperty("start.out", "target"), "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png);
    }

    private static LuaTable list(Object... values) {
        // Puts the values in order into the list part of a script table, built by
        // TableLib.convertToLuaTable from a Vector.
        return TableLib.convertToLuaTable(new java.util.Vector<>(Arrays.asList(values)));
    }

    private static LuaTable table(Object... pairs) {
        LuaTable table = new LuaTable();
        // Arguments alternate key and value, so table("id", "root") sets id to root; an odd count
        // throws on the missing last value.
        for (int i = 0; i < pairs.length; i += 2) {
            table.setTable(pairs[i], pairs[i + 1]);
        }
        return table;
    }

    private static Function printing(String callback) {
        return new Function() {
            @Override
            public Object[] execute(Object[] args) {
                print(callback, args);
                return null;
            }
        };
    }

    private static void print(String call, Object[] result) {
        // A null result prints as "null"; otherwise Arrays.toString lists the elements, such as
        // [true].
        System.out.println(call + " -> " + (result == null ? "null" : Arrays.toString(result)));
    }
}
