/*
 * Receives work from the APM thread's handler: an event, or a reported array, is passed on to
 * ApmServer.send, and the other numbered entry points take their arguments and do nothing.
 */
package com.solvavo.apm;

import java.util.Arrays;

/**
 * The target of the APM messages: it sends the events and reports that it is given to the
 * monitoring server. What messages 0-2, 4, 6-9, 11, 12 and 16 ask of it no file tells; they do
 * nothing here.
 */
class ApmOperation
{
    void handleEvent(KonyAPMEvent event)
    {
        ApmServer.send(event);
    }

    /** Message 3: the event after its target (type, app id, form id, …) goes to the server. */
    void reportEvent(Object[] event)
    {
        // Element 0 is the target itself, so the copy skips it; a one-element array sends an empty
        // array.
        ApmServer.send(Arrays.copyOfRange(event, 1, event.length));
    }

    void onMessage0(Object[] args)
    {
    }

    void onMessage1(Object[] args)
    {
    }

    void onMessage2(Object[] args)
    {
    }

    void onMessage4(Object[] args)
    {
    }

    void onMessage6()
    {
    }

    void onMessage7(Object[] args)
    {
    }

    void onMessage8(Object[] args)
    {
    }

    void onMessage9(Object[] args)
    {
    }

    void onMessage11()
    {
    }

    void onMessage12(Object[] args)
    {
    }

    void onMessage16(Object[] args)
    {
    }
}
