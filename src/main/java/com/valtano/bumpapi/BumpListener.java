/*
 * Declares the two callbacks, one for incoming bytes and one for a status code with its message.
 */
package com.valtano.bumpapi;

/** Receives the data and status that reach BumpManager from the bump service. */
public interface BumpListener {
    void onBumpData(byte[] data);

    void onBumpStatus(int statusCode, String message);
}
