/*
 * Drives the com.wellato bridge calls through KonyJSVM.call in the shape the engine uses, inside
 * an OnlineOTP activity built from the app's launch intent before each test. Every bridge call
 * returns a pair whose second element is a status: 0.0 when the call ran, and 100.0 with "Invalid
 * Params" when the argument count is wrong. cwtdir and ras take an object made by createJSObject
 * as their first argument and answer at once. PermissionCheck and GetSimNumber answer later
 * through the shared callback, so those tests read received only after the activity result has
 * been delivered or the permission granted.
 */
package com.solvavo.ffi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.telephony.SubscriptionManager;

import com.garsaza.SBISecure.OnlineOTP;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.telvemex.anywheresolopermission.RequestActivity;
import com.wellato.ed;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/** The FFI namespace com.wellato, called as the engine calls it, in the activity started from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class ND_com_wellatoTest {
    /**
     * Gives each test a fresh directory that JUnit deletes afterwards; the cwtdir test puts a file
     * named su in it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> received = new ArrayList<>();
    /**
     * Keeps only args[0], so each call back adds exactly one entry and the tests can compare
     * received as a whole list.
     */
    private final Function callback = new Function() {
        @Override
        public Object[] execute(Object[] args) {
            received.add(args[0]);
            return null;
        }
    };
    /**
     * Set in start; requestPermission reads the activity this one started, and handBack delivers
     * the result back to it.
     */
    private KonyMain main;

    @Before
    public void start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.garsaza.SBISecure");
        // setup() runs the activity through create, start, resume and visible, so the calls below
        // find it running before any bridge is used.
        main = Robolectric.buildActivity(OnlineOTP.class, launch).setup().get();
    }

    /**
     * Fills an array-style LuaTable in argument order through addAll, so table("su") holds the
     * single element "su".
     */
    private static LuaTable table(Object... values) {
        LuaTable table = new LuaTable();
        table.addAll(new Vector<>(Arrays.asList(values)));
        return table;
    }

    /**
     * Pads the call to eight arguments: the RF object, then up to seven tables in order, with
     * LuaNil.nil for any not given, while an explicit null stays null. For example cwtdir(null,
     * null, null, table(dir), table("su")) passes {rf, null, null, null, dir, su, nil, nil}. The
     * helper asserts status 0.0 and returns only the first result.
     */
    private Object cwtdir(LuaTable... tables) {
        Object rf = KonyJSVM.createJSObject("com.wellato.RF", new Object[0]);
        Object[] args = new Object[8];
        args[0] = rf;
        for (int i = 1; i < 8; i++) {
            args[i] = i - 1 < tables.length ? tables[i - 1] : LuaNil.nil;
        }
        Object[] result = KonyJSVM.call("com.wellato.RF", "cwtdir", args);
        assertEquals(0.0, result[1]);
        return result[0];
    }

    @Test
    public void cwtdirFindsRootThroughEachTable() throws Exception {
        // All seven tables get values and the result must be false; each later call adds one
        // condition and expects true, so each table's check is tried on its own.
        assertEquals(false, cwtdir(table("com.example.su"), table("/system"), table("su"), table("/sbin/"),
                table("su"), table("/system/bin/"), table("su")));

        PackageInfo su = new PackageInfo();
        su.packageName = "com.example.su";
        // Installing a package whose name is in the first table is enough to turn the result true.
        shadowOf(app.getPackageManager()).installPackage(su);
        assertEquals(true, cwtdir(table("com.example.su")));

        // GETPROP_FILE must be set in the test environment, because new File(null) throws
        // NullPointerException. The property line written here must make cwtdir answer true with
        // every table nil, and the delete in finally keeps it from reaching the calls after it.
        File props = new File(System.getenv("GETPROP_FILE"));
        Files.write(props.toPath(), "ro.debuggable=1\n".getBytes());
        try {
            assertEquals(true, cwtdir());
        } finally {
            props.delete();
        }

        // getRoot() carries no trailing separator, so the slash is added so that dir works as a
        // prefix that the file name "su" completes.
        String dir = folder.getRoot() + "/";
        folder.newFile("su");
        // The native check: a su prefix (table 4) with a su file name (table 5).
        assertEquals(true, cwtdir(null, null, null, table(dir), table("su")));
        // The file check: a binary folder (table 6) with a cloaking file name (table 7).
        assertEquals(true, cwtdir(null, null, null, null, null, table(dir), table("su")));
    }

    @Test
    public void rasHandsEachSignatureToTheNativeCheck() throws Exception {
        // Reads the app's own package info, replaces its signatures with two made-up ones and
        // installs it again, so that ras sees exactly these two.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        Signature first = new Signature("0102"), second = new Signature("0304");
        info.signatures = new Signature[] { first, second };
        shadowOf(app.getPackageManager()).installPackage(info);

        Object rf = KonyJSVM.createJSObject("com.wellato.RF", new Object[0]);
        // ras takes the RF object and one string. Each signature adds two array entries to its
        // result table, its hashCode as a decimal string and then the check's answer, in the order
        // of info.signatures.
        Object[] result = KonyJSVM.call("com.wellato.RF", "ras", rf, "key");
        // The native stand-in refuses each signature, so all are listed with its result 1.
        assertArrayEquals(new Object[] { Integer.toString(first.hashCode()), "1", Integer.toString(second.hashCode()), "1" },
                ((LuaTable) result[0]).getArrayValues());
        assertEquals(0.0, result[1]);
    }

    /** Starts RequestActivity as PCheck does and returns it, created from the intent that KonyMain started. */
    private ShadowActivity.IntentForResult requestPermission() {
        // lpc answers nil with status 0.0 at once; the real answer arrives later through callback,
        // once RequestActivity has finished.
        Object check = KonyJSVM.createJSObject("com.wellato.PermissionCheck",
                new Object[] { callback, Manifest.permission.READ_PHONE_STATE, "Needed for the SIM" });
        assertArrayEquals(new Object[] { LuaNil.nil, 0.0 }, KonyJSVM.call("com.wellato.PermissionCheck", "lpc", check));
        // Robolectric only records started activities and never launches them, so the tests build
        // RequestActivity themselves from this intent; 201 is the request code lpc uses.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(201, started.requestCode);
        return started;
    }

    /**
     * Idling the main looper lets RequestActivity finish itself. Its result code and data are then
     * fed to main's onActivityResult under the original intent, and that is the path that calls
     * callback.
     */
    private void handBack(ShadowActivity.IntentForResult started, RequestActivity request) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(request.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(request).getResultCode(), shadowOf(request).getResultIntent());
    }

    @Test
    public void lpcCallsBackTrueWhenGranted() {
        ShadowActivity.IntentForResult started = requestPermission();
        RequestActivity request = Robolectric.buildActivity(RequestActivity.class, started.intent).create().get();
        // When created, RequestActivity asks for exactly the permission that PermissionCheck was
        // given.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(request).getLastRequestedPermission().requestedPermissions[0]);

        // The shadow grant makes a later permission check agree with the granted result passed
        // next.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // 101 is the code of RequestActivity's own permission request; it is separate from the 201
        // that lpc uses for the activity result.
        request.onRequestPermissionsResult(101, new String[] { Manifest.permission.READ_PHONE_STATE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        handBack(started, request);
        assertEquals(Arrays.asList(true), received);
    }

    @Test
    public void lpcCallsBackFalseWhenDenied() {
        ShadowActivity.IntentForResult started = requestPermission();
        RequestActivity request = Robolectric.buildActivity(RequestActivity.class, started.intent).create().get();
        String[] asked = { Manifest.permission.READ_PHONE_STATE };

        // An interrupted request decides nothing.
        request.onRequestPermissionsResult(101, asked, new int[0]);
        assertEquals(false, request.isFinishing());

        // Denied for good: the settings offer, cancelled.
        request.onRequestPermissionsResult(101, asked, new int[] { PackageManager.PERMISSION_DENIED });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Only the negative button on the settings dialog finishes the activity here, so
        // handBack's isFinishing assertion holds and callback receives false.
        handBack(started, request);
        assertEquals(Arrays.asList(false), received);
    }

    @Test
    public void getSimIdReportsActiveSimsOnlyWithPermission() throws Exception {
        // One active subscription in slot 0. The expected JSON maps its slot index, ICCID and
        // carrier name to slotIndex, serialNo and networkName.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setIccId("8991000")
                        .setCarrierName("Carrier").buildSubscriptionInfo());
        Object sim = KonyJSVM.createJSObject("com.wellato.GetSimNumber", new Object[] { callback });

        // Without READ_PHONE_STATE, getSimID still answers nil with 0.0, but it never calls back.
        assertArrayEquals(new Object[] { LuaNil.nil, 0.0 }, KonyJSVM.call("com.wellato.GetSimNumber", "getSimID", sim));
        assertTrue(received.isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The same object is reused, so the callback given at creation receives a JSONArray with
        // one entry per active subscription.
        KonyJSVM.call("com.wellato.GetSimNumber", "getSimID", sim);
        assertEquals("[{\"slotIndex\":0,\"serialNo\":\"8991000\",\"networkName\":\"Carrier\"}]",
                ((JSONArray) received.get(0)).toString());
    }

    @Test
    public void wrongArgumentCountsAreInvalidParams() {
        // Each of these calls has the wrong argument count: cwtdir gets seven instead of eight,
        // ras gets one instead of two, and lpc and getSimID get none instead of their object.
        Object[] invalid = { 100.0, "Invalid Params" };
        Object rf = KonyJSVM.createJSObject("com.wellato.RF", new Object[0]);
        assertArrayEquals(invalid, KonyJSVM.call("com.wellato.RF", "cwtdir", rf, null, null, null, null, null, null));
        assertArrayEquals(invalid, KonyJSVM.call("com.wellato.RF", "ras", rf));
        assertArrayEquals(invalid, KonyJSVM.call("com.wellato.PermissionCheck", "lpc"));
        assertArrayEquals(invalid, KonyJSVM.call("com.wellato.GetSimNumber", "getSimID"));
    }

    @Test
    public void edEncryptsAndDecrypts() {
        String secret = ed.e("12345", "key");
        assertEquals("12345", ed.d(secret, "key"));
        assertEquals("", ed.d(secret, "other key"));

        String sealed = ed.enc("request", "AES/ECB/PKCS5Padding", "", "0123456789abcdefXYZ");
        assertEquals("request", ed.dec(sealed, "AES/ECB/PKCS5Padding", "", "0123456789abcdef"));
        assertNull(ed.enc("request", "AES/ECB/PKCS5Padding", "", "short"));

        assertEquals("{\"body\":\"x+y\"}", ed.getJsonRequestParam("x+y"));
        assertEquals("x+y", ed.getBodyFromJSON(ed.getJsonRequestParam("x+y")));
        assertEquals("", ed.getBodyFromJSON("not json"));
    }
}
