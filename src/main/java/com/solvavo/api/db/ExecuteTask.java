/*
 * Runs the request found in slot zero of the shared one-element array when run is called.
 */
package com.solvavo.api.db;

final class ExecuteTask implements Runnable
{

	private DbRequest[] requestHolder;

	ExecuteTask(DbRequestThread thread, DbRequest[] request)
	{
		requestHolder = request;
	}

	public final void run()
	{
		requestHolder[0].execute();
	}
}
