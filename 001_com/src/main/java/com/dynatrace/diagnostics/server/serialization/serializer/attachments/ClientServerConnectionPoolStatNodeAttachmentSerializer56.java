package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.global.counter.StatTupleCounter;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolStatNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Wire layout: connection id int, then pool size and pool occupation as stat tuple counters, each
 * in the compact form read by readTupleCounter.
 */
public class ClientServerConnectionPoolStatNodeAttachmentSerializer56<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerAttachmentBaseSerializer30<ConnectionPoolStatNodeAttachment, EmitterType, ResolverType> {
	public ClientServerConnectionPoolStatNodeAttachmentSerializer56(Version version) {
		super(version);
	}

	@Override
	public ClientServerAttachmentBaseSerializer30<ConnectionPoolStatNodeAttachment, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerConnectionPoolStatNodeAttachmentSerializer56<>(version);
	}

	private StatTupleCounter readTupleCounter(DataInputInterface input) throws IOException {
		// A serialized stat tuple counter has the following format: count, (sum, min, max). If count is 0, then the other
		// fields are not serialized.
		StatTupleCounter result = StatTupleCounter.empty();

		int readInt = input.readInt();
		// A zero or negative count returns the empty counter without reading further. This matches
		// writeTupleCounter, which writes sum, min and max only for a positive count.
		if( readInt > 0 ) {
			result = new StatTupleCounter();
			result.count = readInt;
			result.sum = input.readLong();
			result.min = input.readInt();
			result.max = input.readInt();
		}
		return result;
	}

	private void writeTupleCounter(StatTupleCounter tupleCounter, DataOutputInterface output) throws IOException {
		output.writeInt( tupleCounter.count );
		// Example: a count of 0 writes one int only, while a count of 3 writes one int, one long
		// and two ints.
		if (tupleCounter.count > 0) {
			output.writeLong( tupleCounter.sum );
			output.writeInt( tupleCounter.min );
			output.writeInt( tupleCounter.max );
		}
	}

	@Override
	public ConnectionPoolStatNodeAttachment deserialize(DataInputInterface input, ResolverType resolver) throws IOException {
		int connectionId = input.readInt();
		// Pool size is read before pool occupation, matching serialize.
		StatTupleCounter poolSize = readTupleCounter(input);
		StatTupleCounter poolOccupation = readTupleCounter(input);

		return new ConnectionPoolStatNodeAttachment( connectionId, poolSize, poolOccupation );
	}

	@Override
	public void serialize(ConnectionPoolStatNodeAttachment object, DataOutputInterface output, EmitterType emitter) throws IOException {
		output.writeInt( object.getConnectionId() );
		writeTupleCounter( object.getPoolSize(), output );
		writeTupleCounter( object.getPoolOccupation(), output );
	}
}
