/*
 * Callbacks for when a connection becomes available or is lost.
 */
package app.image;

public interface ConnectionListener {
    void onConnected();

    void onDisconnected();
}
