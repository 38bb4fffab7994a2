/*
 * Checks that the com.valtano.bumpapi script calls reach BumpClient, whose static fields record
 * the user, key, channel, connection state and sent bytes, and that what BumpManager receives
 * reaches the script callbacks only after setListener. Sent strings go out as UTF-8 bytes, and
 * received bytes come back as strings.
 */
package com.valtano.bumpapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.garsaza.SBISecure.OnlineOTP;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BumpTest {
    @Test
    public void scriptCallsReachTheServiceAndWhatArrivesReachesTheCallbacksOnceSet() {
        Robolectric.buildActivity(OnlineOTP.class).setup();
        KonyJSVM.call("com.valtano.bumpapi", "start", "ana", "key-1", "payments");
        KonyJSVM.call("com.valtano.bumpapi", "sendData", "héllo");
        assertEquals(Arrays.asList("ana", "key-1", "payments"), Arrays.asList(BumpClient.userName, BumpClient.apiKey, BumpClient.channel));
        assertTrue(BumpClient.connected);
        assertEquals("héllo", new String(BumpClient.sent.get(0), StandardCharsets.UTF_8));

        BumpManager manager = BumpManager.getInstance(null);
        List<Object> received = new ArrayList<>();
        Function recorder = new Function() {
            @Override
            public Object[] execute(Object[] args) {
                received.addAll(Arrays.asList(args));
                return null;
            }
        };
        // Data that arrives before setListener is lost, so "dropped" never reaches received.
        manager.notifyData("dropped".getBytes(StandardCharsets.UTF_8));
        KonyJSVM.call("com.valtano.bumpapi", "setListener", recorder, recorder);
        manager.notifyData("hi".getBytes(StandardCharsets.UTF_8));
        manager.reportBumpStatus(2, "matched");
        // Both callbacks run on KonyMain's handler looper; idling it delivers the data as a string
        // and the status with its code as a double, 2.0.
        shadowOf(KonyMain.getHandler().getLooper()).idle();
        assertEquals(Arrays.asList("hi", 2.0, "matched"), received);

        KonyJSVM.call("com.valtano.bumpapi", "disconnect");
        assertFalse(BumpClient.connected);
    }
}
