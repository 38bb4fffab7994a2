/*
 * Builds the WebView lazily in getWidget. Every later navigation or script call goes through
 * onUiThread, which posts to the UI thread and blocks the caller until it has run. loadData before
 * the view exists is parked in pendingLoad and replayed when the view is built. evaluateJavaScript
 * adds a second wait, on a latch, for the WebView's asynchronous answer.
 */
package com.solvavo.api.ui;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import app.image.ImageSource;
import app.image.StreamUtil;

/**
 * The web widget of kony.ui.CordovaWebWidget: a WebView. Its bridge calls it on the script thread,
 * so each WebView call runs on the UI thread here, and the caller waits for it. Content loaded
 * before the view is built is loaded when it is.
 */
public final class CordovaWidget extends LuaWidget {
    private static final String baseUrlKey = "baseURL";

    private WebView webView;
    /**
     * This single slot holds a load waiting for the view, so a later loadData before the view
     * exists replaces an earlier one.
     */
    private Runnable pendingLoad;

    public CordovaWidget(LuaTable mBasicConfig, LuaTable mLayoutConfig, LuaTable mPspConfig) {
        this.mBasicConfig = mBasicConfig;
        this.mLayoutConfig = mLayoutConfig;
        this.mPspConfig = mPspConfig;
        super.init(mBasicConfig, mLayoutConfig, mPspConfig);
        super.setTable(ATTR_WIDGET_ID, mBasicConfig.getTable(ATTR_WIDGET_ID));
    }

    @Override
    public View getWidget() {
        // Only the first call builds the view; later calls return the same one.
        if (widgetView == null) {
            webView = new WebView(KonyMain.getActivityContext());
            webView.getSettings().setJavaScriptEnabled(true);
            setFlexLayoutParams();
            setWidgetID(webView);
            widgetView = webView;
            // The restore state tells ContainerWidget.removeWidget that there is a view to detach.
            widgetState = KONY_WIDGET_RESTORE;
            if (pendingLoad != null) {
                pendingLoad.run();
                pendingLoad = null;
            }
        }
        return widgetView;
    }

    @Override
    public String getType() {
        return "CordovaWebWidget";
    }

    /** Runs the WebView call on the UI thread and waits for it; none while there is no view. */
    private void onUiThread(Runnable call) {
        // Before the view exists, calls are dropped silently. canGoBack and canGoForward then
        // return false and evaluateJavaScript returns null.
        if (webView == null) {
            return;
        }
        SyncRunnable task = new SyncRunnable(call);
        KonyMain.postOnUiThread(task);
        task.waitUntilDone();
    }

    public void reload() {
        onUiThread(() -> webView.reload());
    }

    public void navigateForward() {
        onUiThread(() -> webView.goForward());
    }

    public void goBack() {
        onUiThread(() -> webView.goBack());
    }

    public boolean canGoBack() {
        // A one-slot array lets the lambda hand the answer back. It is read only after the wait
        // returns.
        boolean[] can = new boolean[1];
        onUiThread(() -> can[0] = webView.canGoBack());
        return can[0];
    }

    public boolean canGoForward() {
        boolean[] can = new boolean[1];
        onUiThread(() -> can[0] = webView.canGoForward());
        return can[0];
    }

    public void clearHistory() {
        onUiThread(() -> webView.clearHistory());
    }

    /** Loads HTML given as a string or as raw bytes (UTF-8), with the base URL of the table's baseURL. */
    public void loadData(Object content, LuaTable baseUrl) {
        String html;
        try {
            // Raw bytes are decoded as UTF-8. Anything else is cast to String, so another type
            // throws a ClassCastException.
            html = content instanceof ImageSource
                    ? new String(StreamUtil.readAll(((ImageSource) content).getInputStream()), StandardCharsets.UTF_8)
                    : (String) content;
        } catch (IOException e) {
            throw new LuaError(100, "Error", "Invalid raw bytes: " + e.getMessage());
        }
        String base = baseUrl == null ? null : (String) StreamUtil.valueOfType(baseUrl.getTable(baseUrlKey), 2);
        Runnable load = () -> webView.loadDataWithBaseURL(base, html, "text/html", "UTF-8", null);
        // Without a view, the load is stored and onUiThread returns at once. With a view, it runs
        // now and pendingLoad is left alone.
        if (webView == null) {
            pendingLoad = load;
        }
        onUiThread(load);
    }

    /**
     * The script's result as JSON text. The WebView answers on the UI thread, so called there the
     * result is not yet known and this returns null.
     */
    public Object evaluateJavaScript(String script) {
        String[] result = new String[1];
        // The latch is released in the WebView's result callback, which comes later than the
        // posted call itself.
        CountDownLatch answered = new CountDownLatch(1);
        onUiThread(() -> webView.evaluateJavascript(script, value -> {
            result[0] = value;
            answered.countDown();
        }));
        // On the main thread, waiting would block the very thread that must deliver the answer.
        // Without a view, nothing would ever release the latch.
        if (webView != null && !Looper.getMainLooper().isCurrentThread()) {
            try {
                answered.await();
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the result may still be null.
                Thread.currentThread().interrupt();
            }
        }
        return result[0];
    }

    /** Runs the script; its result as JSON text goes to the callback on the script thread. */
    public void evaluateJavaScriptAsync(String script, Object callback) {
        // This returns once the evaluation has been started. The result arrives later and goes
        // through postCallback.
        onUiThread(() -> webView.evaluateJavascript(script, value -> postCallback(callback, value)));
    }
}
