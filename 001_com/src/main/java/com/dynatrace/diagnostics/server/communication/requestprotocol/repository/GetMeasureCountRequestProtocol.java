/*
 * Asks for a single count without sending any request data. The request side writes and reads
 * nothing, and the reply is one long written with writeLong and read back with readLong.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetMeasureCountRequestProtocol implements ClientServerRequestProtocol<Void, Long> {
	@Override
	public int getRequestCode() {
		return 30;
	}
	
	/**
	 * Nothing is written because the request has no content; readRequest correspondingly reads
	 * nothing and returns null.
	 */
	@Override
	public void writeRequest(Void request, DataOutputInterface writeHere, ClientServerEmitterInterface emitter, ProgressInfoInterface progress) throws IOException {
	}
	
	@Override
	public Void readRequest(DataInputInterface readFrom, ClientServerResolverInterface resolver, ProgressInfoInterface progress, ClientServerRequestHandlerContext context) throws IOException {
		return null;
	}
	
	@Override
	public void writeResponse(Long response, DataOutputInterface writeHere, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// The Long is unboxed for writeLong, so a null response throws NullPointerException
		// instead of being sent.
		writeHere.writeLong(response);
	}

	@Override
	public Long readResponse(DataInputInterface readFrom, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
		// The primitive value is boxed into the Long result, so a successful read never returns
		// null.
		return readFrom.readLong();
	}
}
