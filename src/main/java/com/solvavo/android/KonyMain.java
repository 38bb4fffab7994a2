/*
 * Keeps the running activity in static state so that libraries can reach a context, the script
 * thread's handler, the UI-thread handler and the resource manager without holding a reference.
 * onCreate records the activity, starts one script HandlerThread shared by all activity instances,
 * registers the libraries with the script engine, and listens for connectivity and
 * location-provider broadcasts. onDestroy unregisters the receivers and, only for the current
 * instance, clears the static state. Script callbacks reach the script thread as messages whose
 * bundle carries the arguments as key0, key1 and so on, which ScriptHandler unpacks and runs.
 */
package com.solvavo.android;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.inputmethod.InputMethodManager;

import com.solvavo.api.location.KonyGeofenceBroadcastReceiver;
import com.solvavo.api.location.LocationLibrary;
import com.solvavo.apm.KonyAPMCrashReporter;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.ffi.ND_com_wellato;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.image.ConnectionListener;
import app.image.MediaUtil;
import app.image.RuntimePermissions;

/**
 * The runtime's main activity. It starts the script thread, hands the libraries to the script
 * engine, and passes activity results, permission results and connectivity changes on.
 */
public class KonyMain extends Activity {
    private static final String TAG = "KonyMain";

    /**
     * Read once when the class loads; it holds the device's API level.
     */
    public static int mSDKVersion = Build.VERSION.SDK_INT;
    /** When set, native views get the widget ids. */
    public static boolean widgetIdsOnViews = false;
    /** 1 while the app runs with its libraries handed to the engine. */
    public static int appState = 0;

    /**
     * Set at the start of onCreate, and cleared in onDestroy only by the activity that set it
     * last.
     */
    private static KonyMain activityContext;
    private static HandlerThread scriptThread;
    /**
     * Built on the script thread's looper, so every message sent to it is handled on the script
     * thread.
     */
    private static ScriptHandler scriptHandler;
    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ResourceManager resourceManager = new ResourceManager();

    /**
     * Activity-result listeners keyed by request code; registering the same code again replaces
     * the earlier listener.
     */
    private final SparseArray<ActivityResultListener> resultListeners = new SparseArray<>();
    /**
     * Copy-on-write, so listeners may be added or removed while a broadcast is being delivered.
     */
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast reads the active network again and tells every listener the current
            // state, so the same state may be reported more than once.
            NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            boolean connected = network != null && network.isConnected();
            for (ConnectionListener listener : connectionListeners) {
                if (connected) {
                    listener.onConnected();
                } else {
                    listener.onDisconnected();
                }
            }
        }
    };
    private final BroadcastReceiver providersReceiver = new KonyGeofenceBroadcastReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate so that getAppContext and getAppType already see this
        // activity while the rest of creation runs.
        activityContext = this;
        super.onCreate(savedInstanceState);
        // The class lock keeps two activities from starting two script threads; a thread that has
        // died is replaced together with its handler.
        synchronized (KonyMain.class) {
            if (scriptThread == null || !scriptThread.isAlive()) {
                scriptThread = new HandlerThread("script");
                scriptThread.start();
                scriptHandler = new ScriptHandler(scriptThread.getLooper());
            }
        }
        ActionBarHelper.setActionBar(getActionBar());
        ActionBarHelper.setEnabled(true);
        // The libraries are registered on every creation, before appState turns to 1.
        KonyJSVM.register(LibraryRegistry.getLibraries());
        KonyJSVM.register(new ND_com_wellato());
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(providersReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        appState = 1;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(providersReceiver);
        // A newer activity may already have replaced the static reference; then this older one
        // leaves that reference and appState alone.
        if (activityContext == this) {
            ActionBarHelper.cleanup();
            activityContext = null;
            appState = 0;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates follow the activity: they are paused here and resumed in onResume.
        LocationLibrary.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocationLibrary.resume();
    }

    /** Where the app's resources come from; KonyMain.getAppType() answers it. */
    public int getAppSourceLocation() {
        // getAppType returns this value; it is 0 unless a subclass answers otherwise.
        return 0;
    }

    /** The current activity, or null when none runs. */
    public static KonyMain getActivityContext() {
        return activityContext;
    }

    /** The application context, also in a process that no activity started. */
    public static Context getAppContext() {
        return activityContext != null ? activityContext.getApplicationContext() : ActivityThread.currentApplication();
    }

    /** The script thread's handler, or null before the first activity starts it. */
    public static ScriptHandler getHandler() {
        return scriptHandler;
    }

    /** Runs the task on the UI thread, later. */
    public static void postOnUiThread(Runnable task) {
        mainHandler.post(task);
    }

    /** Calls the script function on the script thread with the arguments; anything else is skipped. */
    public static void callOnScriptThread(Object function, Object... args) {
        if (!(function instanceof Function)) {
            return;
        }
        // Must run after the first onCreate, because before that the handler is null and the
        // message has no target.
        Message message = Message.obtain(scriptHandler, 1, function);
        Bundle data = new Bundle(args.length);
        for (int i = 0; i < args.length; i++) {
            // Every argument must be Serializable; the index in the key lets ScriptHandler restore
            // the order, so two arguments become key0 and key1.
            data.putSerializable("key" + i, (Serializable) args[i]);
        }
        message.setData(data);
        // No keepVKBOpen flag is set here, so these calls always hide the soft keyboard when an
        // activity exists.
        message.sendToTarget();
    }

    /** Runs the task once on the main thread after the delay. */
    public static void scheduleTimer(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public static void cancelTimer(Runnable task, Object token) {
        // A null token removes every pending run of the task that scheduleTimer posted.
        mainHandler.removeCallbacks(task, token);
    }

    /** Script arrays written to JSON carry no leading null. */
    public static boolean usesLeadingNullInArrays() {
        return false;
    }

    /** The script engine is JavaScript, so property keys are camelCase. */
    public static boolean usesCamelCaseKeys() {
        return true;
    }

    public static int getAppType() {
        // Gives 0 without an activity; AppImageFiles covers the case where it is 3.
        return activityContext == null ? 0 : activityContext.getAppSourceLocation();
    }

    public static ResourceManager getResourceManager() {
        return resourceManager;
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** Screen width in pixels. */
    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in pixels. */
    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /** Hides the soft keyboard. */
    public void hideSoftKeyboard() {
        InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The decor view's token names the activity's window, so no focused view is needed.
        input.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    public void registerActivityResultListener(int requestCode, ActivityResultListener listener) {
        resultListeners.put(requestCode, listener);
    }

    /**
     * Called with a database request's handler for every tenth request. What is still queued there
     * is work that the database worker waits for (a SyncRunnable), so nothing is dropped.
     */
    public void clearHandler(Handler handler) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Listeners stay registered after they are called, so one request code can be answered
        // again.
        ActivityResultListener listener = resultListeners.get(requestCode);
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
        // Every result, matched or not, is also offered to MediaUtil.
        MediaUtil.handleOverwriteResult(requestCode, resultCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RuntimePermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The script thread's handler. Messages 1 and 7 call the Function in obj with the arguments
     * that the data bundle holds as key0, key1, …; unless keepVKBOpen is set, the soft keyboard is
     * hidden first.
     */
    public static final class ScriptHandler extends Handler {
        ScriptHandler(Looper looper) {
            super(looper);
        }

        public Thread getThread() {
            return getLooper().getThread();
        }

        @Override
        public void handleMessage(Message msg) {
            // Any other message kind, or an obj that is no Function, is ignored.
            if ((msg.what != 1 && msg.what != 7) || !(msg.obj instanceof Function)) {
                return;
            }
            Bundle data = msg.peekData();
            List<Serializable> args = new ArrayList<>();
            // Keys are read in order until one is missing, so arguments after a gap are dropped; a
            // message without data calls the function with no arguments.
            for (int i = 0; data != null && data.containsKey("key" + i); i++) {
                args.add(data.getSerializable("key" + i));
            }
            KonyMain activity = activityContext;
            // Hiding is posted because this runs on the script thread, so it happens on the UI
            // thread after the callback has already started.
            if (activity != null && (data == null || !data.getBoolean("keepVKBOpen"))) {
                postOnUiThread(activity::hideSoftKeyboard);
            }
            try {
                ((Function) msg.obj).execute(args.toArray());
            } catch (Exception e) {
                // Failures are logged and reported rather than rethrown, so one failing callback
                // does not end the script thread's looper.
                Log.e(TAG, "script callback failed", e);
                KonyAPMCrashReporter.report(e);
            }
        }
    }

    /** The runtime's caches of script objects. */
    public static final class ResourceManager {
        /** Called when memory runs low and when the UI is idle; the runtime keeps no cache to flush. */
        public void flushCaches(com.solvavo.vm.j owner) {
        }

        /** Detaches a template from the widget tree of its owner. */
        public void detachTemplate(com.solvavo.api.ui.LuaWidget owner, com.solvavo.api.ui.ContainerWidget template) {
            // Only a template still parented to this owner is detached, so a template since
            // attached elsewhere keeps its new parent.
            if (template.parentWidget == owner) {
                template.parentWidget = null;
            }
        }

        /** Attaches a template to the widget tree under its owner (a segment's row template). */
        public void attachTemplate(com.solvavo.api.ui.LuaWidget owner, com.solvavo.api.ui.ContainerWidget template) {
            // Any previous parent is overwritten without being detached first.
            template.parentWidget = owner;
        }
    }
}
