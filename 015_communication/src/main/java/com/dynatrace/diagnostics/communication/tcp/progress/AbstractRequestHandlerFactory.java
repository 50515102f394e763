/*
 * Picks a handler for an incoming request. It reads a request code from the connection, looks the
 * code up in this factory's cache, and on a miss asks the subclass to resolve one. Only non-null
 * handlers are cached, and subclasses decide both how the code is read and which handler it maps
 * to.
 */
package com.dynatrace.diagnostics.communication.tcp.progress;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractRequestHandlerFactory<T> implements RequestHandlerFactory {
	
	private static final Logger logger = Logger.getLogger(AbstractRequestHandlerFactory.class.getName());
	
	/**
	 * Handlers are reused: a resolved handler serves every later request with the same code on
	 * this factory.
	 */
	private final Map<T, RequestHandler<?, ?>> requestHandlers = new HashMap<T, RequestHandler<?, ?>>();
	
	@Override
	public RequestHandler<?, ?> createRequestHandler(Connection connection) throws IOException {
		RequestHandler<?, ?> requestHandler = null;
		
		T requestCode = readRequestCode(connection);
		if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "received long-term request[" + requestCode + "] on connection[" + connection + "]...");
		
		requestHandler = requestHandlers.get(requestCode);
		if (requestHandler == null) {
			requestHandler = resolveRequestHandler(requestCode);
			// Null results are not cached, so an unknown code is resolved again, and warned about
			// again, on every request.
			if (requestHandler != null) requestHandlers.put(requestCode, requestHandler);
		}
		
		if (requestHandler == null) {
			if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, "no requesthandler found for long-term request[" + requestCode + "]...");
		} else {
			if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "using requesthandler[" + requestHandler.getClass().getSimpleName() + "]...");
		}
		
		// May return null when no handler exists for the code, so callers must check for it.
		return requestHandler;
	}
	
	protected abstract T readRequestCode(Connection connection) throws IOException;
	
	protected abstract RequestHandler<?, ?> resolveRequestHandler(T requestCode);
	
}
