/*
 * Encodes and decodes a request that sends a session reference and gets a location-independent
 * timeframe in return. Both request halves use the emitter and resolver routines for session
 * references. Both response halves use the routines for timeframes. The layout of each message is
 * therefore decided in those routines, not here.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetAutoTimeframeRequestProtocol implements ClientServerRequestProtocol<SessionReference, LocationIndependentTimeframe> {

	@Override
	public int getRequestCode() {
		return 1407;
	}

	@Override
	public SessionReference readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		// The reference is returned as the general SessionReference type, with no narrowing cast.
		// Any kind of session reference the resolver produces is accepted.
		return resolver.resolveSessionReference(dataInput);
	}

	@Override
	public void writeRequest(SessionReference sessionReference, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		emitter.emitSessionReference(dataOutput, sessionReference);
	}

	public void writeResponse(LocationIndependentTimeframe timeframe, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context)
			throws IOException {
		// Whatever the emitter writes for the timeframe must be exactly what
		// resolveLocationIndependentTimeframe reads in readResponse.
		emitter.emitLocationIndependentTimeframe(dataOutput, timeframe);
	}

	public LocationIndependentTimeframe readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		return resolver.resolveLocationIndependentTimeframe(dataInput);
	}

}
