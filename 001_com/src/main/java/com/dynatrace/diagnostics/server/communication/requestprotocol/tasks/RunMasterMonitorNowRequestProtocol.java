/*
 * Encodes a request that runs a master monitor now for a session reference and a system profile
 * name. The request is the reference followed by the name as a string, and the response has no
 * body on either side.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.tasks;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;

public class RunMasterMonitorNowRequestProtocol implements ClientServerRequestProtocol<Tuple<SessionReference, String>, Void> {

	@Override
	public void writeRequest(Tuple<SessionReference, String> request, DataOutputInterface out, ClientServerEmitterInterface emitter, ProgressInfoInterface pi) throws IOException {
		// Only the two tuple values are encoded, reference first, and readRequest resolves them in
		// that same order into a new tuple.
		SessionReference sessionReference = request.getValue1();
		String systemProfileName = request.getValue2();
		emitter.emitSessionReference(out, sessionReference);
		emitter.emitString(out, systemProfileName);
	}

	@Override
	public Tuple<SessionReference, String> readRequest(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface pi, ClientServerRequestHandlerContext context) throws IOException
	{
		SessionReference sessionReference = resolver.resolveSessionReference(in);
		String systemProfileName = resolver.resolveString(in);
		return new Tuple<SessionReference, String>(sessionReference, systemProfileName);
	}

	@Override
	public void writeResponse(Void aVoid, DataOutputInterface out, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// no response
	}

	/**
	 * readResponse consumes no bytes and returns null, matching writeResponse, which writes
	 * nothing; adding output to one requires the same change in the other.
	 */
	@Override
	public Void readResponse(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface pi) throws IOException {
		return null;
	}

	@Override
	public int getRequestCode() {
		return 1203;
	}
}
