/*
 * Shared response handling for the measure-retrieval protocols. The responding side writes the
 * number of measure references and then each reference, and the requesting side reads that number
 * and resolves the same number of references back into a list. Subclasses supply the request code
 * and the request encoding. readResponse must consume exactly what writeResponse emits, so any
 * change to one needs the same change in the other.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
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

/**
 * Protocol to retrieve measures from the repository.<br>
 * Contains the shared response handling of the measure request protocols.
 */
public abstract class BaseGetMeasuresRequestProtocol<REQ> implements ClientServerRequestProtocol<REQ, Collection<MeasureReferenceInterface<?>>> {

	@Override
	public void writeResponse(final Collection<MeasureReferenceInterface<?>> response, final DataOutputInterface output, final ClientServerEmitterInterface serialization,
			final ClientServerRequestHandlerContext context) throws IOException {
		// the response is a collection of measure references
		output.writeInt(response.size());
		// References go out in the collection's iteration order, each with false as the emitter's
		// third argument. The clear-measurements protocol passes true instead, and readResponse
		// must decode whatever this call writes.
		for (final MeasureReferenceInterface<?> ref : response) {
			serialization.emitMeasureReference(output, ref, false);
		}
	}

	@Override
	public Collection<MeasureReferenceInterface<?>> readResponse(final DataInputInterface input, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress)
			throws IOException {
		// read the number of measure references
		final int count = input.readInt();
		final Collection<MeasureReferenceInterface<?>> result = new ArrayList<MeasureReferenceInterface<?>>();
		// now read the measure references
		for (int loop = 0; loop < count; loop++) {
			// Each reference is resolved with a null measure context. The loop still runs count
			// times even when a reference resolves to null, which keeps the stream position
			// aligned with what the writer sent.
			final MeasureReferenceInterface<?> reference = resolver.resolveMeasureReference(input, null);
			if (reference != null) {
				// Null results are dropped, so the list can be shorter than count: a count of 3
				// with one unresolvable reference yields 2 entries.
				result.add(reference);
			}
		}
		// A count of 0 or less skips the loop and returns an empty list, never null.
		return result;
	}
}
