/*
 * Encodes and decodes a request object asking for an IMap collection and deployment, which is
 * answered by a single boolean. The emitter and resolver handle the whole request body. The
 * response is a raw boolean written to and read from the data stream directly.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.IMapCollectRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class IMapCollectAndDeployRequestProtocol implements ClientServerRequestProtocol<IMapCollectRequest, Boolean> {

	@Override
	public int getRequestCode() {
		return 1207;
	}

	@Override
	public IMapCollectRequest readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context)
			throws IOException {
		
		// Progress is started with a total of 100 before the request is decoded. This happens only
		// on the handling side, because writeRequest does not touch progressInfo.
		progressInfo.startProgress(100);
		return resolver.resolveIMapCollectAndDeployRequest(dataInput);
	}

	@Override
	public void writeRequest(IMapCollectRequest mapRequest, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		emitter.emitIMapCollectAndDeployRequest(dataOutput, mapRequest);
	}

	@Override
	public void writeResponse(Boolean startedCollecting, DataOutputInterface dataOutput,
							  ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context)
			throws IOException {
		// The Boolean is unboxed for writeBoolean, so a null value throws NullPointerException
		// here instead of writing anything.
		dataOutput.writeBoolean(startedCollecting);
	}

	@Override
	public Boolean readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		return dataInput.readBoolean();
	}

}
