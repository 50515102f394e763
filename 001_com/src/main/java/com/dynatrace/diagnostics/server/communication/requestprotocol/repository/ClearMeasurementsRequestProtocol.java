package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.communication.tcp.exception.CommunicationException;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.serializer.measure.MeasureContext;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.util.KeyValuePair;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

/**
 * Protocol to clear measurements in the repository.
 */
public class ClearMeasurementsRequestProtocol implements ClientServerRequestProtocol<KeyValuePair<String, Collection<MeasureReferenceInterface<?>>>, Void> {

	@Override
	public int getRequestCode() {
		return 306;
	}

	/**
	 * The reference collection is written first and the key string after it. readRequest reads
	 * them back in that order.
	 */
	@Override
	public void writeRequest(final KeyValuePair<String, Collection<MeasureReferenceInterface<?>>> request, final DataOutputInterface output, final ClientServerEmitterInterface serialization,
			final ProgressInfoInterface progress) throws IOException {
		// emit the measure references
		this.writeCollection(request.getValue(), output, serialization);
		// write the key string
		DataIOUtil.writeString(output, request.getKey());
	}

	@Override
	public KeyValuePair<String, Collection<MeasureReferenceInterface<?>>> readRequest(final DataInputInterface input, final ClientServerResolverInterface resolver,
			final ProgressInfoInterface progress, final ClientServerRequestHandlerContext context) throws IOException {
		// read the measure references
		final Collection<MeasureReferenceInterface<?>> references = this.readCollection(input, resolver);
		// read the key string
		final String sessionID = DataIOUtil.readString(input);
		// The string read last becomes the key of the pair and the references become its value,
		// just as in the request that was written.
		return new KeyValuePair<String, Collection<MeasureReferenceInterface<?>>>(sessionID, references);
	}

	/**
	 * Nothing is written for the response, so readResponse reads nothing and returns null.
	 */
	@Override
	public void writeResponse(final Void response, final DataOutputInterface output, final ClientServerEmitterInterface serialization, final ClientServerRequestHandlerContext context)
			throws IOException {
		// the response is just a void
	}

	@Override
	public Void readResponse(final DataInputInterface input, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress) throws IOException {
		return null;
	}

	/**
	 * Serializes a collection of measure references to the stream interface.<br>
	 * The resulting order in the stream is the standard collection interface iteration.
	 *
	 * @param references
	 *            The measure references that will be serialized
	 * @param output
	 *            The output to write to
	 * @param serialization
	 *            The serialization interface
	 * @throws IOException
	 */
	private void writeCollection(final Collection<MeasureReferenceInterface<?>> references, final DataOutputInterface output, final ClientServerEmitterInterface serialization) throws IOException {
		// write the number of measure references
		output.writeInt(references.size());
		// iterate over the collection
		for (final MeasureReferenceInterface<?> ref : references) {
			// write the reference with header information
			serialization.emitMeasureReference(output, ref, true);
		}
	}

	/**
	 * Reads measure references from the stream interface into a collection.
	 *
	 * @param input
	 *            The input to read from
	 * @param resolver
	 *            The serialization interface
	 * @return The resulting collection
	 * @throws IOException
	 */
	private Collection<MeasureReferenceInterface<?>> readCollection(final DataInputInterface input, final ClientServerResolverInterface resolver) throws IOException {
		// read the number of measure references
		final int count = input.readInt();
		// An empty collection is written as count 0, but the reader rejects it with a
		// CommunicationException. Senders must therefore pass at least one reference.
		if (count < 1) {
			throw new CommunicationException("Size of to be cleared measurements list is below 1: " + count);
		}
		// create the result collection
		final Collection<MeasureReferenceInterface<?>> references = new HashSet<MeasureReferenceInterface<?>>();
		// One measure context, built from MetricGroupFactory.instance(), is shared by every
		// reference resolved in this request.
		final MeasureContext measureContext = new MeasureContext(MetricGroupFactory.instance());
		// now read the measure references
		for (int loop = 0; loop < count; loop++) {
			final MeasureReferenceInterface<?> reference = resolver.resolveMeasureReference(input, measureContext);
			// Nulls are skipped and the HashSet drops references that are equal. For example, a
			// count of 3 holding two equal references yields 2 entries.
			if (reference != null) {
				references.add(reference);
			}
		}
		return references;
	}
}
