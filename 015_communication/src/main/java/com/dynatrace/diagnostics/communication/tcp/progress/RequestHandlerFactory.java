package com.dynatrace.diagnostics.communication.tcp.progress;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;

import java.io.IOException;

/**
 * tcp-based requests can be put into the worker- threads if they implement the RequestHandler-interface.
 * a RequestHandlerFactory is needed to create a new RequestHandler instance for each packet in
 * a stream of packets that a request can consist of.
 */
public interface RequestHandlerFactory {

	/**
	 * Called once per long-term request. Returning null makes the listener answer the request
	 * with an error message.
	 */
	RequestHandler<?, ?> createRequestHandler(Connection connection) throws IOException;

}
