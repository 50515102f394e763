/*
 * Encodes a request for the dynamic measures of a whole session and the list of measure references
 * sent back. The request is just the session reference. The reply is an int count followed by that
 * many measure references, each emitted with the flag false and resolved with a null second
 * argument, and writeResponse and readResponse must keep this count-then-items layout in step.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class GetDynamicMeasuresForSessionRequestProtocol implements ClientServerRequestProtocol<SessionReference, Collection<MeasureReferenceInterface<?>>> {
	@Override
	public int getRequestCode() {
		return 34;
	}
	
	@Override
	public void writeRequest(SessionReference request, DataOutputInterface writeHere, ClientServerEmitterInterface emitter, ProgressInfoInterface progress) throws IOException {
		emitter.emitSessionReference(writeHere, request);
	}
	
	@Override
	public SessionReference readRequest(DataInputInterface readFrom, ClientServerResolverInterface resolver, ProgressInfoInterface progress, ClientServerRequestHandlerContext context) throws IOException {
		return resolver.resolveSessionReference(readFrom);
	}
	
	@Override
	public void writeResponse(Collection<MeasureReferenceInterface<?>> response, DataOutputInterface writeHere, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// A null response fails here on size(); an empty one writes just a zero count, which
		// readResponse turns into an empty list.
		writeHere.writeInt(response.size());
		for (MeasureReferenceInterface<?> measure : response)
			emitter.emitMeasureReference(writeHere, measure, false);
	}
	
	@Override
	public Collection<MeasureReferenceInterface<?>> readResponse(DataInputInterface readFrom, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
		int count = readFrom.readInt();
		// Presized from the wire count, so a negative count throws IllegalArgumentException before
		// any reference is read, while zero yields an empty list.
		Collection<MeasureReferenceInterface<?>> toRet = new ArrayList<>(count);
		for (int i = 0; i < count; i++)
			toRet.add(resolver.resolveMeasureReference(readFrom, null));
		return toRet;
	}
}
