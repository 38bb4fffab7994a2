package com.solvavo.apm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the APM monitoring server, which is outside code and not part of this project: it
 * keeps in memory, in order, what the APM operations send it. Nothing goes over the network.
 */
public final class ApmServer
{
    private static final List<Object> received = new CopyOnWriteArrayList<>();

    private ApmServer()
    {
    }

    static void send(Object event)
    {
        received.add(event);
    }

    public static List<Object> received()
    {
        return received;
    }
}
