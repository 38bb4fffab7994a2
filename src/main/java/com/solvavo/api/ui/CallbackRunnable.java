/*
 * Runnable that calls onCallback on the view it was built with.
 */
package com.solvavo.api.ui;

final class CallbackRunnable implements Runnable
{
	private AsyncImageView target;

	CallbackRunnable(AsyncImageView target)
	{
		this.target = target;
	}

	public final void run()
	{
		target.onCallback();
	}
}
