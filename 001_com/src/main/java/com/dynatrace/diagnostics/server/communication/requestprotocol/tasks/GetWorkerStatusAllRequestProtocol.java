/*
 * Requests the status records of all workers; the request has an empty body, and the response
 * encoding comes from the shared worker status base class.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.tasks;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Request protocol asking for the status of all workers. The request carries no data.
 */
public class GetWorkerStatusAllRequestProtocol extends GetWorkersStatusRequestProtocol<Void> {

	@Override
	public void writeRequest(Void req, DataOutputInterface out, ClientServerEmitterInterface emitter, ProgressInfoInterface pi)
		throws IOException
	{
		// nothing to write
	}

	@Override
	public Void readRequest(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface pi, ClientServerRequestHandlerContext context)
		throws IOException
	{
		// writeRequest writes nothing, so nothing is read here and the handler receives null as
		// its Void request.
		return null;
	}

	@Override
	public int getRequestCode() {
		return 1200;
	}

}
