/*
 * Calls a function with fixed arguments and stores either its result or the exception it throws in
 * slot zero of the one-element arrays the caller supplies.
 */
package com.solvavo.api.db;

import com.solvavo.vm.Function;

final class FunctionTask implements Runnable
{

	private Object[][] results;

	private Function function;

	private Object[] args;

	private Exception[] errors;

	FunctionTask(DbRequest request, Object[][] results, Function function, Object[] args, Exception[] errors)
	{
		this.results = results;
		this.function = function;
		this.args = args;
		this.errors = errors;
	}

	public final void run()
	{
		try
		{
			results[0] = function.execute(args);
		}
		catch (Exception e)
		{
			errors[0] = e;
		}
	}
}
