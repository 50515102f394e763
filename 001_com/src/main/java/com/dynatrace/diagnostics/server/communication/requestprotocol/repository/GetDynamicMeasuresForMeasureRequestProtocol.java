/*
 * Round-trips a query for the dynamic measures tied to one measure, and the list of measure
 * references sent back. The request is a session reference, a measure reference and a timeframe,
 * written in that order. The timeframe goes on the wire only when the peer version is at or above
 * TIMEFRAME_VERSION, and the reader applies the same test, so both sides agree on whether the
 * field is present. The reply is an int count followed by that many measure references.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Triple;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Request protocol for getting the dynamic measures for a given oberved measure.
 *
 */

public class GetDynamicMeasuresForMeasureRequestProtocol implements ClientServerRequestProtocol<Triple<SessionReference, MeasureReferenceInterface<?>, LocationIndependentTimeframe>, Collection<MeasureReferenceInterface<?>>> {
	/**
	 * Version gate for the timeframe field; writeRequest checks it against the emitter's version
	 * and readRequest against the resolver's, and both checks must use this one constant.
	 */
	private static final Version TIMEFRAME_VERSION = new Version(6, 5, 0, 1177);
	
	@Override
	public int getRequestCode() {
		return 28;
	}
	
	@Override
	public void writeRequest(Triple<SessionReference, MeasureReferenceInterface<?>, LocationIndependentTimeframe> request, DataOutputInterface writeHere, ClientServerEmitterInterface emitter, ProgressInfoInterface progress) throws IOException {
		emitter.emitSessionReference(writeHere, request.getValue1());
		emitter.emitMeasureReference(writeHere, request.getValue2(), false);
		// For an older peer the timeframe in the request is dropped without notice, so that peer
		// receives only the session and measure references.
		if (emitter.getVersion().isVersionGreaterOrEqual(TIMEFRAME_VERSION))
			emitter.emitLocationIndependentTimeframe(writeHere, request.getValue3());
	}
	
	@Override
	public Triple<SessionReference, MeasureReferenceInterface<?>, LocationIndependentTimeframe> readRequest(DataInputInterface readFrom, ClientServerResolverInterface resolver, ProgressInfoInterface progress, ClientServerRequestHandlerContext context) throws IOException {
		SessionReference sessionReference = resolver.resolveSessionReference(readFrom);
		MeasureReferenceInterface<?> measureReference = resolver.resolveMeasureReference(readFrom, null);

		// Stays null when the peer is below TIMEFRAME_VERSION, so whoever handles the returned
		// Triple must accept a null third value.
		LocationIndependentTimeframe timeframe = null;
		if (resolver.getVersion().isVersionGreaterOrEqual(TIMEFRAME_VERSION))
			timeframe = resolver.resolveLocationIndependentTimeframe(readFrom);

		return new Triple<SessionReference, MeasureReferenceInterface<?>, LocationIndependentTimeframe>(sessionReference, measureReference, timeframe);
	}
	
	@Override
	public void writeResponse(Collection<MeasureReferenceInterface<?>> response, DataOutputInterface writeHere, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// The count is taken from size() before the loop, so the collection must not change while
		// it is written, or the count and the number of emitted references would disagree.
		writeHere.writeInt(response.size());
		for (MeasureReferenceInterface<?> measure : response)
			emitter.emitMeasureReference(writeHere, measure, false);
	}
	
	@Override
	public Collection<MeasureReferenceInterface<?>> readResponse(DataInputInterface readFrom, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
		int count = readFrom.readInt();
		// The ArrayList is sized from the count read off the wire; a count of zero gives an empty
		// list, and a negative count makes the ArrayList constructor throw
		// IllegalArgumentException.
		Collection<MeasureReferenceInterface<?>> toRet = new ArrayList<MeasureReferenceInterface<?>>(count);
		for (int i = 0; i < count; i++)
			toRet.add(resolver.resolveMeasureReference(readFrom, null));
		return toRet;
	}
}
