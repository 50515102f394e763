/*
 * Encodes and decodes one client-server request that carries a live session reference and is
 * answered with a hot sensor placement result. The sending side calls writeRequest and later
 * readResponse, while the handling side calls readRequest and then writeResponse. Each of these
 * methods hands all byte-level work to the emitter or the resolver. The write and read halves of
 * the request, and those of the response, must therefore stay in step.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.HotSensorPlacementResult;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class HotSensorPlacementForSessionProtocol implements ClientServerRequestProtocol<LiveSessionReference, HotSensorPlacementResult> {

	@Override
	public int getRequestCode() {
		return 55;
	}

	@Override
	public LiveSessionReference readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context)
		throws IOException {
		// The resolver returns a general session reference and the cast narrows it. A decoded
		// reference of any other kind fails here with ClassCastException and never reaches the
		// handler.
		return (LiveSessionReference) resolver.resolveSessionReference(dataInput);
	}

	@Override
	public void writeRequest(LiveSessionReference sessionReference, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		emitter.emitSessionReference(dataOutput, sessionReference);
	}

	@Override
	public void writeResponse(HotSensorPlacementResult hotSensorPlacementResult, DataOutputInterface dataOutput,
							  ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context)
			throws IOException {
		emitter.emitHotSensorPlacementResult(dataOutput, hotSensorPlacementResult);

	}

	@Override
	public HotSensorPlacementResult readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		return resolver.resolveHotSensorPlacementResult(dataInput);
	}

}
