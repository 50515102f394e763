/*
 * Requests the EvalEvents with no input and returns them. The request carries no bytes in either
 * direction: writeRequest is empty and readRequest returns null. The response is a single
 * EvalEvents written by emitEvalEvents and read by resolveEvalEvents, which must agree on its
 * format.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.eval.EvalEvents;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetUnconfirmedEvalEventsRequestProtocol implements ClientServerRequestProtocol<Void, EvalEvents> {
	
	/**
	 * Void request, so nothing is written.
	 */
	@Override
	public void writeRequest(final Void request, final DataOutputInterface dataOutput, final ClientServerEmitterInterface uiServerDataWriter, final ProgressInfoInterface progressInfo) throws IOException {
	}
	
	/**
	 * Returns null without touching the stream, matching the empty writeRequest.
	 */
	@Override
	public Void readRequest(final DataInputInterface dataInput, final ClientServerResolverInterface uiServerDataReader, final ProgressInfoInterface progressInfo, final ClientServerRequestHandlerContext clientServerRequestHandlerContext) throws IOException {
		return null;
	}
	
	/**
	 * The events object is passed to the emitter as it is; all of its encoding lives there.
	 */
	@Override
	public void writeResponse(final EvalEvents events, final DataOutputInterface dataOutput, final ClientServerEmitterInterface uiServerDataWriter, final ClientServerRequestHandlerContext context) throws IOException {
		uiServerDataWriter.emitEvalEvents(dataOutput, events);
	}
	
	/**
	 * Counterpart of writeResponse.
	 */
	@Override
	public EvalEvents readResponse(final DataInputInterface dataInput, final ClientServerResolverInterface uiServerDataReader, final ProgressInfoInterface progressInfo) throws IOException {
		return uiServerDataReader.resolveEvalEvents(dataInput);
	}
	
	/**
	 * Fixed request code.
	 */
	@Override
	public int getRequestCode() {
		return 1890;
	}
}
