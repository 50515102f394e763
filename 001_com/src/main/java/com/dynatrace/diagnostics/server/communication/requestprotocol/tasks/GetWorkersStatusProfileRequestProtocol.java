/*
 * Requests worker status records for a single profile identified by a session reference, which
 * forms the whole request body; the list response is encoded by the shared base class.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.tasks;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Request protocol asking for worker statuses of the profile given by a session reference.
 */
public class GetWorkersStatusProfileRequestProtocol extends GetWorkersStatusRequestProtocol<SessionReference> {

	@Override
	public int getRequestCode() {
		return 1201;
	}

	@Override
	public SessionReference readRequest(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface pi, ClientServerRequestHandlerContext context)
		throws IOException
	{
		// Reads exactly the one session reference that writeRequest emits, so extra request data
		// cannot be added on one side without the other.
		return resolver.resolveSessionReference(in);
	}

	@Override
	public void writeRequest(SessionReference req, DataOutputInterface out, ClientServerEmitterInterface emitter, ProgressInfoInterface pi)
		throws IOException
	{
		emitter.emitSessionReference(out, req);
	}
}
