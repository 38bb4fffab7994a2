/*
 * Robolectric tests for DatabaseApi's request queue and for SyncRunnable. DbRequests are submitted
 * to a worker thread that DatabaseApi starts when needed. Each request either runs on the worker
 * or, when it names a handler and asks for it, on that handler's thread while the worker waits.
 * The step functions record their name and thread in synchronized lists because they run off the
 * test thread. The await helper idles the main looper while it polls, so requests sent to the main
 * thread can finish.
 */
package com.solvavo.api.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.garsaza.SBISecure.OnlineOTP;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.SyncRunnable;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DatabaseApiTest {
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final List<Thread> threads = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startApp() {
        Robolectric.buildActivity(OnlineOTP.class).setup();
        // requestCount is static, so it is reset so every test starts counting from zero.
        DatabaseApi.requestCount = 0;
    }

    @Test
    public void requestsRunOnAWorkerThatDatabaseApiStartsAndKeepResultOrError() throws Exception {
        // The step returns its arguments, so the result mirrors the {"row"} passed in.
        DbRequest ok = new DbRequest(null, false, step("ok"), new Object[] {"row"});
        LuaError failure = new LuaError("no such table", 100);
        DbRequest failing = new DbRequest(null, false, new Function() {
            @Override
            public Object[] execute(Object[] args) {
                throw failure;
            }
        }, null);
        DatabaseApi.submit(ok);
        DatabaseApi.submit(failing);
        // Waiting for the second request means the first has also finished, since requests run in
        // order.
        await(() -> failing.error[0] != null);
        assertEquals(Arrays.asList("ok"), log);
        assertTrue(threads.get(0) instanceof DbRequestThread);
        assertEquals("row", ok.result[0][0]);
        // The thrown LuaError is stored as it is, not wrapped.
        assertSame(failure, failing.error[0]);

        // The worker ends on an empty queue; the next request starts a new one.
        await(() -> !threads.get(0).isAlive());
        DbRequest later = new DbRequest(null, false, step("later"), null);
        DatabaseApi.submit(later);
        await(() -> log.size() == 2);
        // A new worker thread handled the later request, not the one that ended.
        assertNotSame(threads.get(0), threads.get(1));
    }

    @Test
    public void requestsRunInQueueOrderWhileTheWorkerWaitsForTheHandlersThread() throws Exception {
        Handler main = new Handler(Looper.getMainLooper());
        List<String> expected = new ArrayList<>();
        // This request runs on the main looper's thread, and the worker is held until it has run.
        DatabaseApi.submit(new DbRequest(main, true, step("0"), null));
        // The first request is queued on the main looper, which runs only when the test idles it.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(5);
        }
        // The tenth submit clears the handler; the request waiting there must still run.
        for (int i = 1; i < 10; i++) {
            DatabaseApi.submit(new DbRequest(main, i % 3 == 0, step(String.valueOf(i)), null));
        }
        // After the tenth submit the counter is back at 0.
        assertEquals(0, DatabaseApi.requestCount);
        // Nothing has run yet, because the main looper is idled only inside await.
        assertTrue(log.isEmpty());
        await(() -> log.size() == 10);
        for (int i = 0; i < 10; i++) {
            expected.add(String.valueOf(i));
            // Requests 0, 3, 6 and 9 asked for the handler and ran on the main thread; the others
            // ran on the worker.
            assertEquals(i % 3 == 0, threads.get(i) == Looper.getMainLooper().getThread());
        }
        assertEquals(expected, log);
    }

    @Test
    public void waitingOnTheThreadTheTaskWasPostedToRunsItOnce() {
        int[] runs = {0};
        SyncRunnable task = new SyncRunnable(() -> runs[0]++);
        KonyMain.postOnUiThread(task);
        // The test runs on the main looper's thread, so waiting there runs the task at once.
        task.waitUntilDone();
        shadowOf(Looper.getMainLooper()).idle();
        // The later idle does not run the task a second time.
        assertEquals(1, runs[0]);

        SyncRunnable failing = new SyncRunnable(() -> {
            throw new LuaError("bad data", 101);
        });
        KonyMain.postOnUiThread(failing);
        // An exception from the task is thrown again from waitUntilDone, with its code kept.
        assertEquals(101, assertThrows(LuaError.class, failing::waitUntilDone).code);
    }

    private Function step(String name) {
        return new Function() {
            @Override
            public Object[] execute(Object[] args) {
                threads.add(Thread.currentThread());
                log.add(name);
                // Returning args makes the request's result equal to its input.
                return args;
            }
        };
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
