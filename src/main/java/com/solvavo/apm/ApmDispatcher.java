/*
 * Runs one background thread with its own message loop and posts messages to it. post starts the
 * thread on first use, and again if the last one has died, then waits on the thread's monitor
 * until run has created the handler and called notifyAll; only then does it send. The static
 * method lock keeps two posters from starting two threads at once.
 */
package com.solvavo.apm;

import android.os.Looper;

/**
 * The APM thread: it runs a message loop for the ApmMessageHandler that it creates, and post sends
 * that handler its messages. A new thread starts when none runs.
 */
final class ApmDispatcher extends Thread
{
    static ApmDispatcher dispatcher;

    ApmMessageHandler handler;

    private ApmDispatcher()
    {
        super("apm");
    }

    @Override
    public void run()
    {
        Looper.prepare();
        synchronized (this)
        {
            handler = new ApmMessageHandler(this);
            notifyAll();
        }
        Looper.loop();
    }

    static synchronized void post(int what, Object obj)
    {
        if (dispatcher == null || !dispatcher.isAlive())
        {
            dispatcher = new ApmDispatcher();
            dispatcher.start();
        }
        synchronized (dispatcher)
        {
            while (dispatcher.handler == null)
            {
                try
                {
                    dispatcher.wait();
                }
                catch (InterruptedException e)
                {
                    // An interrupted wait restores the interrupt flag and drops the message
                    // unsent.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        dispatcher.handler.obtainMessage(what, obj).sendToTarget();
    }
}
