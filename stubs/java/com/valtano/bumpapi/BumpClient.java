package com.valtano.bumpapi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the bump service's client, which is outside code and not part of this project: it
 * keeps what it is sent (the start's user, key and channel, the data, whether it is connected) and
 * reaches no service. What the service delivers reaches BumpManager.notifyData and
 * reportBumpStatus, which a run or a test calls in the service's place.
 */
public final class BumpClient implements BumpInterface {
    public static String userName;
    public static String apiKey;
    public static String channel;
    public static boolean connected;
    public static final List<byte[]> sent = new CopyOnWriteArrayList<>();

    @Override
    public void start(String userName, String apiKey, String channel) {
        BumpClient.userName = userName;
        BumpClient.apiKey = apiKey;
        BumpClient.channel = channel;
        connected = true;
    }

    @Override
    public void sendBumpData(byte[] data) {
        sent.add(data);
    }

    @Override
    public void disconnect() {
        connected = false;
    }
}
