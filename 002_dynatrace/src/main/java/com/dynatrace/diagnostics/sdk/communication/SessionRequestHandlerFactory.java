package com.dynatrace.diagnostics.sdk.communication;

/**
 * Gives the handler for each request code of a session, and the context a request runs in.
 *
 * @param <CONTEXT> the type of the handler context
 * @param <E> the type of the emitter
 * @param <R> the type of the resolver
 */
public interface SessionRequestHandlerFactory<CONTEXT extends SessionRequestHandlerContext, E, R> {

	/**
	 * @return the handler for the request code, or <code>null</code> if there is none
	 */
	SessionRequestHandler<?, ?, CONTEXT, E, R> getRequestHandler(int requestCode);

	CONTEXT createContext();
}
