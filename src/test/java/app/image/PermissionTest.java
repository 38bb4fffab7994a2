/*
 * Drives runtime-permission checks and requests through KonyJSVM.call on a Robolectric activity,
 * and the blocking RuntimePermissions.checkPermissionOrThrow on a worker thread. checkPermission
 * answers at once with a status table. requestPermission answers later through callback, which
 * pushes its table into a bounded queue that answer() reads after draining the handler looper.
 * Prompts are answered by answerPrompt, which builds the result intent for the last recorded
 * permission request and feeds it back to the activity. Each test gets a fresh activity from
 * startApp, so the shadow's request and started-activity records start empty.
 */
package app.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.garsaza.SBISecure.OnlineOTP;
import com.solvavo.android.KonyMain;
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
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** kony.application.checkPermission and requestPermission, and the blocking check of the gallery jobs. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private OnlineOTP activity;
    /**
     * Capacity 4 bounds how many unread answers can pile up, and add throws IllegalStateException
     * once it is full, so each test should read every answer it triggers.
     */
    private final BlockingQueue<LuaTable> answers = new ArrayBlockingQueue<>(4);
    /**
     * Takes the first argument, the result table, and hands it to answer() through the queue; it
     * returns no values.
     */
    private final Function callback = new Function() {
        @Override
        public Object[] execute(Object[] args) {
            answers.add((LuaTable) args[0]);
            return null;
        }
    };

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(OnlineOTP.class).setup().get();
    }

    /**
     * checkPermission answers synchronously, so unlike requestPermission no looper has to run; the
     * first returned value is the status table.
     */
    private static LuaTable check(Object... args) {
        return (LuaTable) KonyJSVM.call("kony.application", "checkPermission", args)[0];
    }

    /**
     * Request callbacks run through KonyMain's handler, so its looper is drained first. The
     * five-second poll then returns null instead of hanging when no answer came, and the caller's
     * getTable fails on that null.
     */
    private LuaTable answer() throws InterruptedException {
        shadowOf(KonyMain.getHandler().getLooper()).idle();
        return answers.poll(5, TimeUnit.SECONDS);
    }

    /** Answers the last prompt as the system does, with the user's choices. */
    private ShadowActivity.PermissionsRequest answerPrompt(int... results) {
        // The reply must name the same permissions in the same order as the request, because
        // results are matched to names by index.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Uses the platform's extras keys for permission results. With PERMISSION_GRANTED 0 and
        // DENIED -1, answerPrompt(0, -1) grants the first name and denies the second.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Takes the prompt activity off the shadow's started queue, so each call consumes exactly
        // one prompt. Calling it with no prompt pending fails on the null result.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        return request;
    }

    @Test
    public void checkAndRequestAGroup() throws Exception {
        // Before any request, group 1003 reports 50001 and still allows asking.
        LuaTable status = check(1003.0);
        assertEquals(50001.0, status.getTable("status"));
        assertEquals(true, status.getTable("canRequestPermission"));

        KonyJSVM.call("kony.application", "requestPermission", 1003.0, callback);
        // The grant is set on the application before the prompt is answered, so the check at the
        // end reads the permission as held.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // Without options, group 1003 prompts for CAMERA alone.
        assertArrayEquals(new String[] {CAMERA}, answerPrompt(0).requestedPermissions);
        assertEquals(50002.0, answer().getTable("status"));
        assertEquals(50002.0, check(1003.0).getTable("status"));
    }

    @Test
    public void statusRules() throws Exception {
        // An unknown number and an empty table come back as the integer 50000, not a double, which
        // is why these two assertions compare against an int.
        assertEquals(50000, check(42.0).getTable("status"));
        assertEquals(50000, check(new LuaTable()).getTable("status"));
        assertEquals(50001.0, check(CAMERA).getTable("status"));
        try {
            // A second argument that is not a table raises LuaError 101 instead of returning a
            // status.
            check(1003.0, "not a table");
            fail();
        } catch (LuaError e) {
            assertEquals(101, e.code);
        }

        // Options widen the camera group; a denial without rationale asked for the never-ask status.
        LuaTable options = new LuaTable();
        options.setTable("isVideoCapture", true);
        options.setTable("getNeverAskAgainStatus", true);
        KonyJSVM.call("kony.application", "requestPermission", 1003.0, callback, options);
        // Results 0 and -1 grant CAMERA and deny RECORD_AUDIO, and the callback then reports
        // 50004.
        assertArrayEquals(new String[] {CAMERA, AUDIO}, answerPrompt(0, -1).requestedPermissions);
        assertEquals(50004.0, answer().getTable("status"));

        KonyJSVM.call("kony.application", "requestPermission", 1003.0, callback);
        // The same group without options: denying CAMERA reports 50001.
        answerPrompt(-1);
        assertEquals(50001.0, answer().getTable("status"));
        KonyJSVM.call("kony.application", "requestPermission", 7.0, callback);
        // No prompt is shown for an unknown code, so answer() is read without calling
        // answerPrompt.
        assertEquals("not a group code", 50000.0, answer().getTable("status"));

        // A list of names answers per name.
        LuaTable names = new LuaTable();
        names.add(CAMERA);
        names.add(AUDIO);
        // A table of names gets back a table keyed by each name, instead of a single status field.
        KonyJSVM.call("kony.application", "requestPermission", names, callback);
        answerPrompt(-1, 0);
        LuaTable each = answer();
        assertEquals(50004.0, each.getTable(CAMERA));
        assertEquals(50002.0, each.getTable(AUDIO));
        // A single empty name makes the whole list answer 50000, with no prompt to answer.
        names.add("");
        KonyJSVM.call("kony.application", "requestPermission", names, callback);
        assertEquals(50000.0, answer().getTable("status"));
    }

    @Test
    public void checkOrThrowWaitsForThePrompt() throws Exception {
        ShadowActivity.PermissionsRequest last = null;
        for (int result : new int[] {-1, 0}) {
            // checkPermissionOrThrow blocks until its prompt is answered, so it runs on its own
            // thread while this thread answers.
            FutureTask<Integer> check = new FutureTask<>(() -> RuntimePermissions.checkPermissionOrThrow(4, "denied"));
            new Thread(check).start();
            // the prompt is recorded, then started, on the checking thread
            while (shadowOf(activity).getLastRequestedPermission() == last
                    || shadowOf(activity).peekNextStartedActivityForResult() == null) {
                Thread.sleep(10);
            }
            // The check is still blocked while the prompt is open.
            assertTrue(!check.isDone());
            last = shadowOf(activity).getLastRequestedPermission();
            // The first round denies (-1) and the second grants (0). The grant returns 50002, and
            // the denial surfaces as LuaError 2300 wrapped in ExecutionException.
            answerPrompt(result);
            try {
                assertEquals(50002, (int) check.get(5, TimeUnit.SECONDS));
                // Reached only when a value comes back, which must happen only on the grant round.
                assertEquals(0, result);
            } catch (java.util.concurrent.ExecutionException e) {
                assertEquals(2300, ((LuaError) e.getCause()).code);
            }
        }
    }

    @Test
    public void aPendingPromptKeepsItsCodeWhenAnEarlierOneIsAnswered() throws Exception {
        // Leaves a prompt open on the first activity.
        KonyJSVM.call("kony.application", "requestPermission", 1003.0, callback);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // The app's screen is started again while the first prompt is up; a blocking check prompts there.
        OnlineOTP again = Robolectric.buildActivity(OnlineOTP.class).setup().get();
        FutureTask<Integer> check = new FutureTask<>(() -> RuntimePermissions.checkPermissionOrThrow(4, "denied"));
        new Thread(check).start();
        // The check prompts on the newer activity, so polling watches that one's shadow.
        while (shadowOf(again).getLastRequestedPermission() == null) {
            Thread.sleep(10);
        }
        ShadowActivity.PermissionsRequest second = shadowOf(again).getLastRequestedPermission();
        // Answers the first prompt directly by its request code. The pending callback gets 50002
        // while the check keeps waiting on its own prompt.
        activity.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, new int[] {0});
        assertEquals(50002.0, answer().getTable("status"));

        // A request while the check's prompt is up is turned down and leaves that prompt pending.
        KonyJSVM.call("kony.application", "requestPermission", 1003.0, callback);
        assertEquals(50001.0, answer().getTable("status"));
        // Answering the second prompt by its own code releases the blocked check with 50002.
        again.onRequestPermissionsResult(second.requestCode, second.requestedPermissions, new int[] {0});
        assertEquals(50002, (int) check.get(5, TimeUnit.SECONDS));
    }
}
