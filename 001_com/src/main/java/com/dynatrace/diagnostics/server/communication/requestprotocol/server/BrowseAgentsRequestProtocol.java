/*
 * Serializes a browse-agents exchange. The client writes an optional session reference, and the
 * server reads it back. The server's agent browser info is written as the response and resolved on
 * the client. Each write method goes through the emitter and each read method through the
 * resolver, so every write has a matching read that must consume exactly the bytes it produced.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.global.AgentBrowserInfo;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Request protocol for transferring an optional {@link SessionReference} from client to server and
 * {@link AgentBrowserInfo} representing the agents from server to client.
 */
public class BrowseAgentsRequestProtocol implements ClientServerRequestProtocol<SessionReference, AgentBrowserInfo> {

	@Override
	public int getRequestCode() {
		return 601;
	}

	@Override
	public void writeRequest(SessionReference data, DataOutputInterface dataOutputInterface, ClientServerEmitterInterface clientServerEmitterInterface,
			ProgressInfoInterface progressInfoInterface) throws IOException {
		// A null session reference is encoded as a single false flag with nothing after it, so the
		// reader can tell an absent reference from a present one. For example, null writes one
		// boolean, while a reference writes true followed by the emitted reference.
		if (data == null) {
			dataOutputInterface.writeBoolean(false);
		} else {
			dataOutputInterface.writeBoolean(true);
			clientServerEmitterInterface.emitSessionReference(dataOutputInterface, data);
		}
	}

	@Override
	public SessionReference readRequest(DataInputInterface dataInputInterface, ClientServerResolverInterface clientServerResolverInterface,
			ProgressInfoInterface progressInfoInterface, ClientServerRequestHandlerContext clientServerRequestHandlerContext) throws IOException {
		// Mirrors writeRequest: the leading flag decides whether a session reference follows. A
		// false flag yields null without reading anything further.
		if (dataInputInterface.readBoolean()) {
			return clientServerResolverInterface.resolveSessionReference(dataInputInterface);
		} else {
			return null;
		}
	}

	@Override
	public void writeResponse(AgentBrowserInfo response, DataOutputInterface dataOutputInterface, ClientServerEmitterInterface clientServerEmitterInterface,
			ClientServerRequestHandlerContext clientServerResolverInterface) throws IOException {
		// Unlike the request, the response carries no presence flag. The emitter receives the
		// response as given, and readResponse resolves it without checking a flag.
		clientServerEmitterInterface.emitAgentBrowserInfo(dataOutputInterface, response);
	}

	@Override
	public AgentBrowserInfo readResponse(DataInputInterface dataInputInterface, ClientServerResolverInterface clientServerResolverInterface,
			ProgressInfoInterface progressInfoInterface) throws IOException {
		return clientServerResolverInterface.resolveAgentBrowserInfo(dataInputInterface);
	}

}
