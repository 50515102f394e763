/*
 * A Request that can also turn an exception into a result of its result type R.
 */
package com.dynatrace.diagnostics.communication.tcp.core;

public interface MutedRequest<R> extends Request<R> {
	
	public R handleException(Exception exception);
	
}
