package com.dynatrace.diagnostics.sdk.communication;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;

/**
 * Reads a session request, runs it and writes its response.
 *
 * @param <REQ> the type of the request
 * @param <RES> the type of the response
 * @param <CONTEXT> the type of the handler context
 * @param <E> the type of the emitter
 * @param <R> the type of the resolver
 */
public interface SessionRequestHandler<REQ, RES, CONTEXT extends SessionRequestHandlerContext, E, R> extends SessionRequestReader<REQ, RES, CONTEXT, E, R> {

	/**
	 * @return whether this handler takes the request that starts on the given input
	 */
	boolean likesToHandle(DataInputInterface dataInput, R resolver);

	RES execute(REQ request, ProgressInfoInterface progressInfo, CONTEXT context) throws Exception;
}
