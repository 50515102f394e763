package com.dynatrace.diagnostics.communication.http.client;

import java.io.IOException;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodRetryHandler;

/**
 * {@link HttpMethodRetryHandler} for {@link TunnelClientEngineImpl}. This class
 * implements the custom retry behavior which does prohibit retrial.
 * 
 */
class TunnelHttpMethodRetryHandler implements HttpMethodRetryHandler {
	
	/**
	 * @see HttpMethodRetryHandler#retryMethod(HttpMethod, IOException, int)
	 */
	public boolean retryMethod(HttpMethod method, IOException exception, int executionCount) {
		// Always false, so HttpClient never re-sends a failed method and the IOException goes
		// straight to the caller.
		return false;
	}

}
