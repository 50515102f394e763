/*
 * Shared response handling for the metric-group retrieval protocols. The responding side writes
 * the number of metric group references and then each reference, and the requesting side reads
 * that number and resolves the same number of references into a list. Subclasses provide the
 * request code and the request encoding. Because readResponse mirrors writeResponse field for
 * field, the two must change together.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Protocol to retrieve metrics from the repository.<br>
 * Contains the shared response handling of the metric request protocols.
 */
public abstract class BaseGetMetricsRequestProtocol<REQ> implements ClientServerRequestProtocol<REQ, Collection<MetricGroupReferenceInterface>> {

	@Override
	public void writeResponse(final Collection<MetricGroupReferenceInterface> response, final DataOutputInterface output, final ClientServerEmitterInterface serialization,
			final ClientServerRequestHandlerContext context) throws IOException {
		// the response is a collection of metric references
		output.writeInt(response.size());
		for (final MetricGroupReferenceInterface ref : response) {
			// One reference is emitted per element, in the collection's iteration order,
			// immediately after the count.
			serialization.emitMetricGroupReference(output, ref);
		}
	}

	@Override
	public Collection<MetricGroupReferenceInterface> readResponse(final DataInputInterface input, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress)
			throws IOException {
		// read the number of metric references
		final int count = input.readInt();
		final Collection<MetricGroupReferenceInterface> result = new ArrayList<MetricGroupReferenceInterface>();
		// now read the metric references
		for (int loop = 0; loop < count; loop++) {
			// Exactly count references are consumed from the stream, even those that resolve to
			// null, so that later reads start at the right position.
			final MetricGroupReferenceInterface reference = resolver.resolveMetricGroupReference(input);
			if (reference != null) {
				// Null results are skipped, so the result can hold fewer than count entries.
				result.add(reference);
			}
		}
		// For a zero or negative count, the loop body never runs and the method returns an empty
		// list.
		return result;
	}

}
