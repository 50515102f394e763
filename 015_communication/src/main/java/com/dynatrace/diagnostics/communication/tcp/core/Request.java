package com.dynatrace.diagnostics.communication.tcp.core;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;

import java.io.IOException;

/**
 * An action which sends a request over a connection and returns its response.
 */
public interface Request<R> {
	
	/**
	 * Throws IOException on transport failure. The result may be null, as LongTermRequest returns
	 * on cancel.
	 */
	public R executeRequestResponse(Connection connection) throws IOException;
	
}
