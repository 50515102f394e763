package com.dynatrace.diagnostics.sdk.communication;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Receiving side of a session request: reads the request and writes the response.
 *
 * @param <REQ> the type of the request
 * @param <RES> the type of the response
 * @param <CONTEXT> the type of the handler context
 * @param <E> the type of the emitter
 * @param <R> the type of the resolver
 */
public interface SessionRequestReader<REQ, RES, CONTEXT extends SessionRequestHandlerContext, E, R> {

	/**
	 * @return the code that tells this request apart from the others on the same session
	 */
	int getRequestCode();

	REQ readRequest(DataInputInterface dataInput, R resolver, ProgressInfoInterface progressInfo, CONTEXT context) throws IOException;

	void writeResponse(RES response, DataOutputInterface dataOutput, E emitter, CONTEXT context) throws IOException;
}
