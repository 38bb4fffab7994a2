/*
 * A callback with a single method; the message and the status accompany the app's own error code.
 */
package app.image;

/** Receives the failure of a streamed request: the app's code, a message and the status code. */
public interface ResponseErrorListener {
    void onError(int code, String message, int httpStatus);
}
