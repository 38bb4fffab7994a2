/*
 * Lets one thread wait for a task run on another. run executes the task at most once, keeps any
 * RuntimeException and wakes waiters, and waitUntilDone blocks on the same monitor until done is
 * set.
 */
package com.solvavo.api.ui;

import android.os.Looper;

/**
 * Runs a task once on the thread it is posted to and lets the poster wait until it has run. A
 * RuntimeException from the task is thrown again to the one that waits.
 */
public class SyncRunnable implements Runnable
{
	private Runnable task;

	private boolean started;

	private boolean done;

	private RuntimeException error;

	public SyncRunnable(Runnable task)
	{
		this.task = task;
	}

	public final void run()
	{
		synchronized (this)
		{
			// Checked and set under the lock, so when two threads race, only the first runs the
			// task.
			if (started)
			{
				return;
			}
			started = true;
		}
		try
		{
			task.run();
		}
		catch (RuntimeException e)
		{
			error = e;
		}
		finally
		{
			synchronized (this)
			{
				done = true;
				notifyAll();
			}
		}
	}

	/**
	 * Blocks until the task has run. KonyMain.postOnUiThread posts to the main looper, which cannot
	 * run the task while the main thread waits here, so on the main thread a task that has not
	 * started runs at once; the copy still queued then does nothing.
	 */
	public final void waitUntilDone()
	{
		if (Looper.getMainLooper().isCurrentThread())
		{
			run();
		}
		synchronized (this)
		{
			while (!done)
			{
				try
				{
					wait();
				}
				catch (InterruptedException e)
				{
					// On interrupt it returns early with the flag restored, neither waiting
					// further nor rethrowing.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
		if (error != null)
		{
			throw error;
		}
	}
}
