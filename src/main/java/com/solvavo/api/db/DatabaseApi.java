/*
 * Routes each request to one running worker. submit is synchronized, so the check of `worker` and
 * its replacement never interleave between two callers.
 */
package com.solvavo.api.db;

/**
 * Hands database requests to the worker thread that runs them one after another. A worker ends
 * when it finds the queue empty, so a new one is started whenever none is running or the running
 * one has finished.
 */
public final class DatabaseApi
{

	/** Requests submitted since the last tenth; DbRequestThread counts them. */
	static int requestCount;

	private static DbRequestThread worker;

	private DatabaseApi()
	{
	}

	public static synchronized void submit(DbRequest request)
	{
		if (worker != null && worker.isAlive() && worker.submit(request))
		{
			return;
		}
		worker = new DbRequestThread((byte) 0);
		// The request is queued before start. The new thread therefore finds it on its first look
		// and does not end at once on an empty queue.
		worker.submit(request);
		worker.start();
	}
}
