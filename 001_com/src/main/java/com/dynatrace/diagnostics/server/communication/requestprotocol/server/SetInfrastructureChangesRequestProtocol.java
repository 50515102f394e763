/*
 * Protocol with request code 1912 that sends an InfrastructureChanges object and answers with a
 * WriteConfigResult. The request body does not go through the generic stateful-object path; it
 * uses the emitter's and resolver's dedicated infrastructure-changes methods. The response is a
 * single int holding the result's id. writeRequest pairs with readRequest and writeResponse with
 * readResponse, and each reader must consume exactly what its writer produced.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.security.WriteConfigResult;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureChanges;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Sets infrastructure changes.
 * 
 * 
 */
public class SetInfrastructureChangesRequestProtocol implements ClientServerRequestProtocol<InfrastructureChanges, WriteConfigResult> {
	public int getRequestCode() {
		return 1912;
	}

	public void writeRequest(InfrastructureChanges obj, DataOutputInterface dataIO, ClientServerEmitterInterface emitter, ProgressInfoInterface progress) throws IOException {
		emitter.emitInfrastructureChanges(dataIO, obj);
	}

	public InfrastructureChanges readRequest(DataInputInterface dataIO, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext ctx) throws IOException {
		return resolver.resolveInfrastructureChanges(dataIO);
	}

	public void writeResponse(WriteConfigResult result, DataOutputInterface dataIO, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext ctx) throws IOException {
		// Only the result's int id goes on the wire, so a null result fails here when its id is
		// taken.
		dataIO.writeInt(result.id());
	}

	/**
	 * Reads the single int from writeResponse and maps it back to a result through
	 * WriteConfigResult.byId.
	 */
	public WriteConfigResult readResponse(DataInputInterface dataIO, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
		return WriteConfigResult.byId(dataIO.readInt());
	}
}
