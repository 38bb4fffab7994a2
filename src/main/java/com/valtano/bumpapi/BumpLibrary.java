/*
 * Forwards the script calls, by index, to the BumpManager it obtains with a new client, and acts
 * as that manager's listener. Incoming bytes are decoded as UTF-8 and, like status events, passed
 * to the stored script function on the script thread. setListener stores both functions and
 * registers this object only when at least one of them is a function.
 */
package com.valtano.bumpapi;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;

import java.nio.charset.StandardCharsets;

/**
 * The script library com.valtano.bumpapi: hands BumpManager the bump service's client and passes
 * start, sendData (a string, sent as UTF-8) and disconnect on to it. setListener(onData, onStatus)
 * has the data (as a string) and the status (code, message) that arrive passed to those script
 * callbacks on the script thread; without callbacks, what arrives is dropped.
 */
public final class BumpLibrary implements Library, BumpListener {
    private static final String[] methodNames = {"start", "sendData", "disconnect", "setListener"};

    private final BumpManager manager = BumpManager.getInstance(new BumpClient());
    private Function onData;
    private Function onStatus;

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public Object[] execute(int methodIndex, Object[] args) {
        switch (methodIndex) {
            case 0:
                manager.start((String) args[0], (String) args[1], (String) args[2]);
                break;
            case 1:
                manager.sendData(((String) args[0]).getBytes(StandardCharsets.UTF_8));
                break;
            case 2:
                manager.disconnect();
                break;
            case 3:
                // An argument that is missing or is not a function clears that callback, so
                // setListener() with no arguments unregisters.
                onData = args.length > 0 && args[0] instanceof Function ? (Function) args[0] : null;
                onStatus = args.length > 1 && args[1] instanceof Function ? (Function) args[1] : null;
                manager.setListener(onData == null && onStatus == null ? null : this);
                break;
        }
        return null;
    }

    @Override
    public String getNameSpace() {
        return "com.valtano.bumpapi";
    }

    @Override
    public void onBumpData(byte[] data) {
        // Bytes that are not valid UTF-8 are replaced in the decoded string rather than rejected.
        KonyMain.callOnScriptThread(onData, new String(data, StandardCharsets.UTF_8));
    }

    @Override
    public void onBumpStatus(int statusCode, String message) {
        // The status code becomes a double, the number type that scripts receive.
        KonyMain.callOnScriptThread(onStatus, (double) statusCode, message);
    }
}
