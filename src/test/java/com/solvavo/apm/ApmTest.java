/*
 * Checks what the APM code hands to ApmServer, whose received list is cleared after OnlineOTP is
 * launched for each test. A script Function that throws LuaError on the KonyMain handler must
 * produce one crash report whose sixth element is a JSON string, and events posted through
 * ApmDispatcher run on that dispatcher's own looper, which idleApm drains.
 */
package com.solvavo.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Message;

import com.garsaza.SBISecure.OnlineOTP;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ApmTest {
    @Before
    public void startApp() {
        Robolectric.buildActivity(OnlineOTP.class).setup();
        ApmServer.received().clear();
    }

    @Test
    public void aFailedScriptCallIsSentAsACrashReportAndEventsReachTheirOperation() throws Exception {
        // The message carries what 1 and a Function whose execute throws a LuaError with code
        // 1013.
        Message.obtain(KonyMain.getHandler(), 1, new Function() {
            @Override
            public Object[] execute(Object[] args) {
                throw new LuaError("boom", 1013);
            }
        }).sendToTarget();
        shadowOf(KonyMain.getHandler().getLooper()).idle();
        idleApm();

        assertEquals(1, ApmServer.received().size());
        Object[] sent = (Object[]) ApmServer.received().get(0);
        assertEquals(Arrays.asList("Crash", "com.garsaza.SBISecure", null, LuaNil.nil, LuaNil.nil), Arrays.asList(sent).subList(0, 5));
        JSONObject json = new JSONObject((String) sent[5]);
        assertEquals(1013, json.getInt("errcode"));
        assertEquals("boom", json.getString("errmsg"));
        assertTrue(json.getString("errstacktrace").contains("LuaError"));
        assertEquals("1.0", json.getString("pluginverplat"));
        assertEquals("{}", json.getString("pluginveride"));
        // Sending the crash report consumes it, leaving none pending.
        assertNull(KonyAPMCrashReporter.getCrashReport());

        KonyAPMEvent event = new KonyAPMEvent();
        event.target = new ApmOperation();
        // Of these two posts, only the event with an ApmOperation target reaches the server, and
        // it arrives as the same object.
        ApmDispatcher.post(13, new KonyAPMEvent());
        ApmDispatcher.post(13, event);
        idleApm();
        assertEquals(2, ApmServer.received().size());
        assertSame(event, ApmServer.received().get(1));
    }

    @Test
    public void theCrashJsonLeavesOutUnrecordedFieldsAndNothingIsSentWithoutAReport() throws Exception {
        CrashReport report = new CrashReport();
        report.errLine = 42;
        report.cpu = 0.0;
        // A report set directly as pending is sent by the first post with 14 and consumed, so the
        // second post sends nothing.
        KonyAPMCrashReporter.pending = report;
        ApmDispatcher.post(14, new Object[] {new ApmOperation()});
        idleApm();
        ApmDispatcher.post(14, new Object[] {new ApmOperation()});
        idleApm();

        assertEquals(1, ApmServer.received().size());
        JSONObject json = new JSONObject((String) ((Object[]) ApmServer.received().get(0))[5]);
        Set<String> keys = new HashSet<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        // Only the fields that were assigned appear, together with the two plugin fields; cpu is
        // included even though it is 0.0.
        assertEquals(new HashSet<>(Arrays.asList("errline", "cpu", "pluginverplat", "pluginveride")), keys);
        assertEquals(42, json.getInt("errline"));
    }

    private static void idleApm() {
        // The dispatcher's handler has its own looper, which idling the main looper does not
        // drain.
        shadowOf(ApmDispatcher.dispatcher.handler.getLooper()).idle();
    }
}
