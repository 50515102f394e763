package com.dynatrace.diagnostics.sdk.communication;

/**
 * Told of the errors of a request that ends without a result.
 */
public interface ExceptionHandlerInterface {

	void handleException(Throwable throwable);
}
