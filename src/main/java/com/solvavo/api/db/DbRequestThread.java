package com.solvavo.api.db;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.SyncRunnable;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * Works through the shared static queue one request at a time and ends when it finds the queue
 * empty.
 */
final class DbRequestThread extends Thread
{

	private static Queue pending;

	/** Set under the lock when the queue was found empty; the worker then takes no more requests. */
	private boolean finished;

	private DbRequestThread()
	{
	}

	DbRequestThread(byte b)
	{
		this();
	}

	/** Returns false once this worker has finished, so the caller starts a new one. */
	public final synchronized boolean submit(DbRequest request)
	{
		if (finished)
		{
			return false;
		}
		// every tenth request releases the handler and triggers a garbage collection
		if (++DatabaseApi.requestCount % 10 == 0)
		{
			KonyMain.getActivityContext().clearHandler(request.handler);
			Runtime.getRuntime().gc();
			DatabaseApi.requestCount = 0;
		}
		pending.add(request);
		return true;
	}

	private static DbRequest takeNext()
	{
		try
		{
			return (DbRequest) pending.remove();
		}
		catch (NoSuchElementException e)
		{
			return null;
		}
	}

	public final void run()
	{
		// This is a one-element array so that ExecuteTask, posted to the handler, reads whichever
		// request is current.
		DbRequest[] request = new DbRequest[1];
		// The first request is taken under the lock that submit holds, like every later one.
		synchronized (this)
		{
			request[0] = takeNext();
			finished = request[0] == null;
		}
		while (request[0] != null)
		{
			if (request[0].config.useUiThread)
			{
				SyncRunnable worker = new SyncRunnable(new ExecuteTask(this, request));

				request[0].handler.post(worker);
				// Blocks this thread until the posted task finishes, so requests still run
				// strictly in queue order.
				worker.waitUntilDone();
			}
			else
			{
				request[0].execute();
			}
			// Takes the next request under the same lock that submit holds.
			synchronized (this)
			{
				request[0] = takeNext();
				if (request[0] == null)
				{
					finished = true;
					break;
				}
			}
		}
	}

	static
	{
		pending = new LinkedList();
	}
}
