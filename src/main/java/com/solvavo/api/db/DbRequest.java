/*
 * Carries one script function with its arguments and run mode. execute runs it through
 * FunctionTask, which fills the one-slot result and error holders that DbRequestThread reads
 * afterwards.
 */
package com.solvavo.api.db;

import android.os.Handler;

import com.solvavo.vm.Function;

/**
 * A database request: a script function that DbRequestThread runs in its turn, on the worker
 * thread or, when config.useUiThread is set, on the handler's thread. Its result or error is kept.
 */
public class DbRequest
{

	Handler handler;

	Config config = new Config();

	private Function function;

	private Object[] args;

	/**
	 * These are one-slot arrays so FunctionTask can store the outcome in place, where anyone
	 * holding this request sees it.
	 */
	Object[][] result = new Object[1][];

	Exception[] error = new Exception[1];

	public DbRequest(Handler handler, boolean useUiThread, Function function, Object[] args)
	{
		this.handler = handler;
		this.config.useUiThread = useUiThread;
		this.function = function;
		this.args = args;
	}

	final void execute()
	{
		// run() is called directly, so the function runs on whichever thread calls execute.
		new FunctionTask(this, result, function, args, error).run();
	}

	static final class Config
	{
		boolean useUiThread;
	}
}
