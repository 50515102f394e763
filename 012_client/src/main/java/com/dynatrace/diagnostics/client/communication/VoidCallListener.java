package com.dynatrace.diagnostics.client.communication;

/**
 * default return handler which does not define which return value shall be received.
 * 
 *
 */
public class VoidCallListener extends DefaultCallListener<Object> {
	
	/**
	 * invoked in case of finished call
	 */
	public void callFinished() { }

	/**
	 * invoked in case of error with throwable
	 */
	public void callFinishedWithError(Throwable t) { }

	@Override
	public void handleReturnValue(Object returnValue) {
		// The subclass hook runs before DefaultCallListener handles the return value.
		callFinished();
		super.handleReturnValue(returnValue);
	}
	
	@Override
	public void handleError(Throwable t) {
		// The error hook runs before DefaultCallListener's own error handling.
		callFinishedWithError(t);
		super.handleError(t);
	}
	
	@Override
	public boolean showInDialog() {
		return true;
	}
}
