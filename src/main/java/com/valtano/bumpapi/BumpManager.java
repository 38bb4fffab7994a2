/*
 * Shared gateway between app code and a BumpInterface. Outgoing start, send and disconnect calls
 * are forwarded to the interface, and incoming data and status go to a single optional listener.
 */
package com.valtano.bumpapi;

public final class BumpManager {

    private static BumpManager instance;
    private BumpListener listener;
    private BumpInterface bumpInterface;

    private BumpManager(BumpInterface bumpInterface) {
        this.bumpInterface = bumpInterface;
    }

    /**
     * Only the first call's interface is kept; later arguments are ignored and the same instance
     * is returned.
     */
    public static synchronized BumpManager getInstance(BumpInterface bumpInterface) {
        if (instance == null) {
            instance = new BumpManager(bumpInterface);
        }
        return instance;
    }

    public final void start(String userName, String apiKey, String channel) {
        bumpInterface.start(userName, apiKey, channel);
    }

    public final void sendData(byte[] data) {
        bumpInterface.sendBumpData(data);
    }

    public final void disconnect() {
        bumpInterface.disconnect();
    }

    public final void notifyData(byte[] data) {
        // Events that arrive with no listener set are dropped, not queued.
        if (listener != null) listener.onBumpData(data);
    }

    public final void reportBumpStatus(int statusCode, String message) {
        if (listener != null) listener.onBumpStatus(statusCode, message);
    }

    /**
     * Replaces any previous listener; passing null stops delivery.
     */
    public final void setListener(BumpListener listener) {
        this.listener = listener;
    }
}
