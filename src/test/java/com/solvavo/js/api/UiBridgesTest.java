/*
 * Calls the kony.ui web and chart bridges, the global functions and kony.localAuthentication
 * through KonyJSVM.call, with an OnlineOTP activity set up before each test. Web widget calls are
 * checked against ShadowWebView's records and counters. Work that the bridges post to the UI
 * thread only shows up after idle(), which drains the main looper and then KonyMain's handler
 * looper. Callbacks come from recorder() and append to the shared received list, and argument
 * errors arrive as LuaError with a numeric code.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garsaza.SBISecure.OnlineOTP;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ChartLibrary;
import com.solvavo.api.ui.CordovaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.image.LocalAuthenticationManager;

/** kony.ui.CordovaWebWidget, kony.ui.Chart2d3d, the global functions and kony.localAuthentication. */
@RunWith(RobolectricTestRunner.class)
public class UiBridgesTest {
    private static final String WEB = "kony.ui.CordovaWebWidget";
    private static final String AUTH = "kony.localAuthentication";
    private OnlineOTP activity;
    /**
     * Shared by every recorder made within one test, so its entries follow the order of the calls
     * back.
     */
    private final List<Object> received = new ArrayList<>();

    @Before
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.garsaza.SBISecure");
        activity = Robolectric.buildActivity(OnlineOTP.class, launch).setup().get();
    }

    /**
     * Reads the arguments as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
     * on the last key.
     */
    private static LuaTable table(Object... pairs) {
        LuaTable table = new LuaTable();
        for (int i = 0; i < pairs.length; i += 2) {
            table.setTable(pairs[i], pairs[i + 1]);
        }
        return table;
    }

    /**
     * Creates the widget with only an id, passing null for the other two arguments, and adds its
     * view under the activity's content view.
     */
    private CordovaWidget shownWebWidget() {
        CordovaWidget web = new CordovaWidget(table("id", "web"), null, null);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(web.getWidget());
        return web;
    }

    /**
     * Main looper first, then the handler looper: work that the first posts to the second is done,
     * but anything the handler then posts back to the main looper stays queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(KonyMain.getHandler().getLooper()).idle();
    }

    /**
     * Joins code and message when two or more arguments arrive, else keeps the first alone; (5000,
     * "Authenticated") becomes "5000 Authenticated".
     */
    private Function recorder() {
        return new Function() {
            @Override
            public Object[] execute(Object[] args) {
                received.add(args.length > 1 ? args[0] + " " + args[1] : args[0]);
                return null;
            }
        };
    }

    @Test
    public void webWidgetNavigatesLoadsAndEvaluates() throws Exception {
        CordovaWidget web = shownWebWidget();
        ShadowWebView view = shadowOf((WebView) web.getWidget());
        // Two history entries leave the view on b.test, so back is possible and forward is not
        // until goBack runs.
        view.pushEntryToHistory("https://a.test/");
        view.pushEntryToHistory("https://b.test/");
        assertEquals(true, KonyJSVM.call(WEB, "canGoBack", web)[0]);
        assertEquals(false, KonyJSVM.call(WEB, "canGoForward", web)[0]);
        KonyJSVM.call(WEB, "goBack", web);
        // The counters only change after idling, which shows that goBack, goForward and reload are
        // posted to the UI thread rather than run inside the call.
        idle();
        assertEquals(1, view.getGoBackInvocations());
        assertEquals(0, view.getGoForwardInvocations());
        assertEquals(true, KonyJSVM.call(WEB, "canGoForward", web)[0]);
        KonyJSVM.call(WEB, "goForward", web);
        KonyJSVM.call(WEB, "reload", web);
        idle();
        assertEquals(1, view.getGoForwardInvocations());
        assertEquals(1, view.getReloadInvocations());
        KonyJSVM.call(WEB, "clearHistory", web);
        assertTrue(view.wasClearHistoryCalled());

        // The baseURL key of the options table becomes the base URL handed to loadDataWithBaseURL.
        KonyJSVM.call(WEB, "loadData", web, "<p>hi</p>", table("baseURL", "https://c.test/"));
        assertEquals("<p>hi</p>", view.getLastLoadDataWithBaseURL().data);
        assertEquals("https://c.test/", view.getLastLoadDataWithBaseURL().baseUrl);
        Object bytes = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{"<b>raw</b>".getBytes()});
        // RawBytes data is turned into a string before loading; without an options table the base
        // URL is not checked.
        KonyJSVM.call(WEB, "loadData", web, bytes);
        assertEquals("<b>raw</b>", view.getLastLoadDataWithBaseURL().data);

        // On the script thread evaluateJavaScript waits for the WebView's answer.
        Object[][] result = new Object[1][];
        // evaluateJavaScript blocks its caller until the WebView answers, so it runs on its own
        // thread while this one pumps the main looper until the script has reached the view.
        // result is a one-slot array because a lambda can only assign through an effectively final
        // reference.
        Thread script = new Thread(() -> result[0] = KonyJSVM.call(WEB, "evaluateJavaScript", web, "1+2"));
        script.start();
        while (view.getLastEvaluatedJavascriptCallback() == null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        view.getLastEvaluatedJavascriptCallback().onReceiveValue("3");
        // Answering the callback releases the waiting thread, and join makes its write to
        // result[0] visible here.
        script.join();
        assertEquals("3", result[0][0]);

        // The async form returns at once and passes the value to the function, still JSON-quoted,
        // once the handler looper has run.
        KonyJSVM.call(WEB, "evaluateJavaScriptAsync", web, "document.title", recorder());
        assertEquals("document.title", view.getLastEvaluatedJavascript());
        view.getLastEvaluatedJavascriptCallback().onReceiveValue("\"T\"");
        idle();
        assertEquals("\"T\"", received.get(0));
    }

    @Test
    public void loadDataArgumentErrors() {
        CordovaWidget web = shownWebWidget();
        Object[][] calls = {{web}, {web, 5.0}, {web, "<p/>", "https://c.test/"}};
        // 101 when the data is missing; 100 when the data is a number, or when the third argument
        // is a string instead of an options table.
        int[] codes = {101, 100, 100};
        for (int i = 0; i < calls.length; i++) {
            try {
                KonyJSVM.call(WEB, "loadData", calls[i]);
                fail("loadData " + i);
            } catch (LuaError e) {
                assertEquals(codes[i], e.code);
            }
        }
        // None of the failing calls may reach the WebView.
        assertNull(shadowOf((WebView) web.getWidget()).getLastLoadDataWithBaseURL());
    }

    @Test
    public void webWidgetLoadsDataGivenBeforeItIsShown() {
        // Never attached to the activity, yet loadData still reaches the WebView and canGoBack
        // answers false.
        CordovaWidget web = new CordovaWidget(table("id", "web"), null, null);
        KonyJSVM.call(WEB, "loadData", web, "<p>early</p>");
        assertEquals(false, KonyJSVM.call(WEB, "canGoBack", web)[0]);
        assertEquals("<p>early</p>", shadowOf((WebView) web.getWidget()).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void chartCallsReachTheChartComponentForTheirWidget() {
        LuaTable chart = table("id", "chart");
        LuaTable data = table("values", 1.0);
        // Each method must arrive at the chart component under its own name (case is ignored) with
        // the same data table, in call order.
        String[] methods = {"setData", "addData", "updateData", "setProperties", "setEvents"};
        for (String method : methods) {
            KonyJSVM.call("kony.ui.Chart2d3d", method, chart, data);
        }
        List<Object[]> given = ChartLibrary.given(chart);
        assertEquals(5, given.size());
        for (int i = 0; i < methods.length; i++) {
            assertEquals(methods[i].toLowerCase(), given.get(i)[0].toString().toLowerCase());
            assertEquals(data, given.get(i)[1]);
        }
    }

    @Test
    public void alertShowsTheMessageAndImportScriptsAsksTheEngine() {
        // The empty namespace selects the global functions. The alert dialog only exists after
        // idle(), and a widget argument is shown as its getPropertiesInfo text.
        KonyJSVM.call("", "alert", "Saved");
        idle();
        assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        CordovaWidget web = new CordovaWidget(table("id", "web"), null, null);
        KonyJSVM.call("", "alert", web);
        idle();
        assertEquals(web.getPropertiesInfo(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(web.getPropertiesInfo().startsWith("CordovaWebWidget web"));

        // importScripts is expected to log under its own tag, with the leading ./ dropped from the
        // path and require.kam named.
        KonyJSVM.call("", "importScripts", "./lib/a.js");
        String logged = ShadowLog.getLogsForTag("importScripts").get(0).msg;
        assertTrue(logged, logged.contains("[lib/a.js] of require.kam"));
    }

    @Test
    public void fingerprintAuthenticatesThroughTheCallback() {
        // Clears the static instance so it is built again from this test's activity and
        // fingerprint manager rather than kept from an earlier test.
        ReflectionHelpers.setStaticField(LocalAuthenticationManager.class, "instance", null);
        ShadowFingerprintManager sensor = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        // Asked with 2.0: 5003 with no sensor, 5004 with a sensor but nothing enrolled, and 5000
        // once one fingerprint is enrolled.
        assertEquals(5003, KonyJSVM.call(AUTH, "getStatusForAuthenticationMode", 2.0)[0]);
        sensor.setIsHardwareDetected(true);
        assertEquals(5004, KonyJSVM.call(AUTH, "getStatusForAuthenticationMode", 2.0)[0]);
        sensor.setDefaultFingerprints(1);
        assertEquals(5000, KonyJSVM.call(AUTH, "getStatusForAuthenticationMode", 2.0)[0]);

        // One authenticate call stays active through a failed attempt and reports both outcomes,
        // the failure's 5001 first.
        KonyJSVM.call(AUTH, "authenticate", recorder());
        sensor.authenticationFails();
        sensor.authenticationSucceeds();
        idle();
        assertEquals(List.of("5001 Fingerprint not recognised", "5000 Authenticated"), received);
        KonyJSVM.call(AUTH, "authenticate", recorder());
        // After cancelAuthentication nothing more arrives, so received keeps its two entries.
        KonyJSVM.call(AUTH, "cancelAuthentication");
        idle();
        assertEquals(2, received.size());
    }

    @Test
    public void noLocalAuthenticationBelowApi23() {
        int sdk = KonyMain.mSDKVersion;
        // The bridge reads this static level, so setting it to 22 is enough; finally restores it
        // because the static outlives the test.
        KonyMain.mSDKVersion = 22;
        try {
            // Below level 23, authenticate answers 5008 at once instead of using the callback.
            assertArrayEquals(new Object[]{5008}, KonyJSVM.call(AUTH, "authenticate", recorder()));
        } finally {
            KonyMain.mSDKVersion = sdk;
        }
    }
}
