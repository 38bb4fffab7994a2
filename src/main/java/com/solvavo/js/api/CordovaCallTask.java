/*
 * Runnable that carries one bridge call to another thread and, when run, stores the dispatch
 * result in the bridge's lastResult field.
 */
package com.solvavo.js.api;

final class CordovaCallTask implements Runnable {
	private CordovaWebWidgetBridge delegate;
	private int methodId;
	private Object[] args;
	
	CordovaCallTask(CordovaWebWidgetBridge delegate, int methodId, Object[] args) {
		this.delegate = delegate;
		this.methodId = methodId;
		this.args = args;
	}

	public final void run() {
		delegate.lastResult = CordovaWebWidgetBridge.dispatch(methodId, args);  
	}
}
