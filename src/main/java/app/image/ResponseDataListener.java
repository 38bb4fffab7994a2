/*
 * A callback with a single method, so a lambda can implement it.
 */
package app.image;

/** Receives each piece of a streamed response. */
public interface ResponseDataListener {
    void onData(int code, Object data);
}
