package com.dynatrace.diagnostics.sdk.communication;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Sending side of a session request: writes the request and reads the response.
 *
 * @param <REQ> the type of the request
 * @param <RES> the type of the response
 * @param <E> the type of the emitter
 * @param <R> the type of the resolver
 */
public interface SessionRequestWriter<REQ, RES, E, R> {

	int getRequestCode();

	void writeRequest(REQ request, DataOutputInterface dataOutput, E emitter, ProgressInfoInterface progressInfo) throws IOException;

	RES readResponse(DataInputInterface dataInput, R resolver, ProgressInfoInterface progressInfo) throws IOException;
}
