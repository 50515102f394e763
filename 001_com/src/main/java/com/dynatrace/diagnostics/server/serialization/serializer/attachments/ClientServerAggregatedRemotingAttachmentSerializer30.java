/*
 * Converts an aggregated remote-call attachment to and from a stream. The parent remoting
 * serializer handles its own fields first, and this class then appends a fixed block of twelve
 * doubles followed by six longs. Both deserialize overloads read the same layout, because the
 * stream-only one creates an empty attachment and fills it through the in-place overload. The
 * block has no tags or lengths, so serialize and deserialize must keep the same field order.
 * Moving or adding a field on one side shifts every value after it.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.AggregatedRmiNodeAttachment;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerAggregatedRemotingAttachmentSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends
	ClientServerRemotingAttachmentSerializer30<AggregatedRmiNodeAttachment, EmitterType, ResolverType> {

	public ClientServerAggregatedRemotingAttachmentSerializer30(Version version) {
		super(version);
	}
	
	@Override
	public void deserialize(AggregatedRmiNodeAttachment value, DataInputInterface input, ResolverType context)
			throws IOException {
		// The parent's fields come first in the stream because serialize calls the parent before
		// writing the extra block, so this call must stay ahead of the reads below.
		super.deserialize(value, input, context);

		// There are twelve doubles: nine averages, then the serialization-time,
		// deserialization-time and latency sums. Their order matches the writes in serialize one
		// for one.
		value.setBytesSentAvg(input.readDouble());
		value.setBytesReceivedAvg(input.readDouble());
		value.setObjectsSentAvg(input.readDouble());
		value.setObjectsReceivedAvg(input.readDouble());
		value.setSerializedObjectsAvg(input.readDouble());
		value.setDeserializedObjectsAvg(input.readDouble());
		value.setSerializationTimeAvg(input.readDouble());
		value.setDeserializationTimeAvg(input.readDouble());
		value.setLatencyAvg(input.readDouble());
		value.setSerializationTimeSum(input.readDouble());
		value.setDeserializationTimeSum(input.readDouble());
		value.setLatencySum(input.readDouble());
		// The last six values are read as longs, not doubles, because serialize writes them with
		// writeLong. Reading them as any other type would misalign them.
		value.setBytesSentSum(input.readLong());
		value.setBytesReceivedSum(input.readLong());
		value.setObjectsSentSum(input.readLong());
		value.setObjectsReceivedSum(input.readLong());
		value.setSerializedObjectsSum(input.readLong());
		value.setDeserializedObjectsSum(input.readLong());
	}

	@Override
	public AggregatedRmiNodeAttachment deserialize(DataInputInterface input, ResolverType context) throws IOException {
		AggregatedRmiNodeAttachment value = new AggregatedRmiNodeAttachment();
		// The new attachment is filled through the in-place overload, so the parent fields and the
		// extra block are read exactly once and in the same order.
		deserialize(value, input, context);
		return value;
	}

	@Override
	public void serialize(AggregatedRmiNodeAttachment value, DataOutputInterface output, EmitterType context) throws IOException {
		// The parent's fields are written before the extension block so that a reader can parse
		// the parent layout first and then the twelve doubles and six longs.
		super.serialize(value, output, context);

		output.writeDouble(value.getBytesSentAvg());
		output.writeDouble(value.getBytesReceivedAvg());
		output.writeDouble(value.getObjectsSentAvg());
		output.writeDouble(value.getObjectsReceivedAvg());
		output.writeDouble(value.getSerializedObjectsAvg());
		output.writeDouble(value.getDeserializedObjectsAvg());
		output.writeDouble(value.getSerializationTimeAvg());
		output.writeDouble(value.getDeserializationTimeAvg());
		output.writeDouble(value.getLatencyAvg());
		output.writeDouble(value.getSerializationTimeSum());
		output.writeDouble(value.getDeserializationTimeSum());
		output.writeDouble(value.getLatencySum());
		// From here on the sums are integer counts written as longs. This matches the long reads
		// at the end of deserialize.
		output.writeLong(value.getBytesSentSum());
		output.writeLong(value.getBytesReceivedSum());
		output.writeLong(value.getObjectsSentSum());
		output.writeLong(value.getObjectsReceivedSum());
		output.writeLong(value.getSerializedObjectsSum());
		output.writeLong(value.getDeserializedObjectsSum());
	}

	@Override
	public ClientServerAttachmentBaseSerializer30<AggregatedRmiNodeAttachment, EmitterType, ResolverType> newInstance(Version version) {
		// Each call returns a new serializer of this class for the given version, with no choice
		// made by version.
		return new ClientServerAggregatedRemotingAttachmentSerializer30<EmitterType, ResolverType>(version);
	}
}
