/*
 * Declares start with a user name, a key and a channel, sending raw bytes, and disconnect.
 */
package com.valtano.bumpapi;

/** The bump service's client, to which BumpManager passes start, data and disconnect. */
public interface BumpInterface {
    void start(String userName, String apiKey, String channel);

    void sendBumpData(byte[] data);

    void disconnect();
}
