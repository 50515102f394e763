/*
 * Sends one executor id as a string and gets back a memento of that executor's parameters. The
 * request pair and the response pair are mirror images: what the emitter's string and memento
 * encodings write on one side, the resolver's matching calls read on the other. No progress or
 * handler context is used.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Requests the parameters a pluggable executor of the job center takes, named by its id; sent on
 * the job center service. The answer is their memento.
 */
public class GetExecutorParametersRequestProtocol implements ClientServerRequestProtocol<String, MementoInterface> {

	public int getRequestCode() {
		// Literal code; its neighbours 316 and 318 are taken by the executor list and executor
		// target requests in this package.
		return 317;
	}

	public void writeRequest(String executorId, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
		// The id is the whole request; readRequest resolves exactly one string back.
		emitter.emitString(dataOutputStream, executorId);
	}

	public String readRequest(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		return resolver.resolveString(dataInputStream);
	}

	public void writeResponse(MementoInterface parameters, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context) throws IOException {
		// The memento goes through emitMemento unchanged, and resolveMemento rebuilds it on the
		// client, so both must agree on its encoding.
		emitter.emitMemento(dataOutputStream, parameters);
	}

	public MementoInterface readResponse(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		return resolver.resolveMemento(dataInputStream);
	}
}
