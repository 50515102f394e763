/*
 * Fetches baselining configurations per splitting for pairs of measure identifiers. Each request
 * record is sent as its failure rate identifier followed by its response time identifier. The
 * server rebuilds the records from those two values alone. The response is a list of
 * BaseliningConfigurationPerSplitting, written with emitStatefulObjects and read back through
 * resolveStatefulObjects, which uses a factory supplying one empty instance per element.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.serialization.abstracts.StatefulObjectFactory;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningConfigurationPerSplitting;
import com.dynatrace.diagnostics.server.shared.baseline.SplittingLumiConfigRecord;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Protocol to retrieve the baselining configurations per splitting for the given failure rate and response time LUMIs.
 */
public class GetBaselineConfigPerSplittingRequestProtocol
		implements ClientServerRequestProtocol<List<SplittingLumiConfigRecord>, List<BaseliningConfigurationPerSplitting>> {

	@Override
	public int getRequestCode() {
		return 1680;
	}

	@Override
	public void writeRequest(final List<SplittingLumiConfigRecord> request, final DataOutputInterface output,
			final ClientServerEmitterInterface serialization, final ProgressInfoInterface progress) throws IOException {
		output.writeInt(request.size());
		// Only the two identifiers of each record are written, failure rate first, so any other
		// content of a record does not reach the server.
		for (SplittingLumiConfigRecord rec : request) {
			serialization.emitStatefulObject(output, rec.getFailureRateLUMI());
			serialization.emitStatefulObject(output, rec.getResponseTimeLUMI());
		}
	}

	@Override
	public List<SplittingLumiConfigRecord> readRequest(final DataInputInterface input, final ClientServerResolverInterface resolver,
			final ProgressInfoInterface progress, final ClientServerRequestHandlerContext context) throws IOException {
		final int count = input.readInt();
		List<SplittingLumiConfigRecord> ret = new ArrayList<SplittingLumiConfigRecord>();
		for (int i = 0; i < count; i++) {
			// Each identifier is resolved into a newly created LightweightUniqueMeasureIdentifier.
			// They are read in the same order the writer emits them: failure rate, then response
			// time.
			final LightweightUniqueMeasureIdentifier frLumi = resolver.resolveStatefulObject(input,
					new LightweightUniqueMeasureIdentifier());
			final LightweightUniqueMeasureIdentifier rtLumi = resolver.resolveStatefulObject(input,
					new LightweightUniqueMeasureIdentifier());
			// The third constructor argument is null because nothing beyond the two identifiers
			// travels on the wire.
			SplittingLumiConfigRecord rec = new SplittingLumiConfigRecord(frLumi, rtLumi, null);
			ret.add(rec);
		}
		return ret;
	}

	@Override
	public void writeResponse(final List<BaseliningConfigurationPerSplitting> response, final DataOutputInterface output,
			final ClientServerEmitterInterface serialization, final ClientServerRequestHandlerContext context)
			throws IOException {
		// The list is handed to emitStatefulObjects as a whole. readResponse decodes it with the
		// matching resolveStatefulObjects call.
		serialization.emitStatefulObjects(output, response);
	}

	@Override
	public List<BaseliningConfigurationPerSplitting> readResponse(final DataInputInterface input,
			final ClientServerResolverInterface resolver, final ProgressInfoInterface progress) throws IOException {
		// The factory returns a new, empty BaseliningConfigurationPerSplitting on each call, and
		// the resolver passes these to resolveStatefulObjects to build the list.
		return resolver.resolveStatefulObjects(input, new StatefulObjectFactory<BaseliningConfigurationPerSplitting>() {
			@Override
			public BaseliningConfigurationPerSplitting createStatefulObject() {
				return new BaseliningConfigurationPerSplitting();
			}
		});
	}
}
