/*
 * Sends every outcome, whether a return value, a cancel or an error, to one callDone hook, which
 * does nothing by default. showInDialog returns false.
 */
package com.dynatrace.diagnostics.client.communication;

public class DefaultCallListener<T> implements CallListener<T>
{
	/**
	 * signals that the callback is done 
	 */
	protected void callDone() { }
	
	public void handleReturnValue(T returnValue)
	{
		callDone();
	}

	public void handleCancel(T returnValue)
	{
		callDone();
	}

	public void handleError(Throwable t)
	{
		callDone();
	}
	
	public boolean showInDialog()
	{
		return false;
	}
}
