package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.GenericCounterNodeAttachment;
import com.dynatrace.diagnostics.sdk.agent.shared.CounterValue;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer for {@link GenericCounterNodeAttachment}.
 * 
 * @param <EmitterType> client server emitter interface
 * @param <ResolverType> client server resolver interface
 */
public class ClientServerGenericCounterAttachmentSerializer50<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerAttachmentBaseSerializer30<GenericCounterNodeAttachment, EmitterType, ResolverType> {

	/**
	 * Creates a new instance with the specified version.
	 * 
	 * @param version Version to serialize with
	 */
	public ClientServerGenericCounterAttachmentSerializer50(Version version) {
		super(version);
	}

	@Override
	public GenericCounterNodeAttachment deserialize(DataInputInterface input, ResolverType context)
			throws IOException {
		// This attachment has no base fields; its whole payload is the counter array.
		CounterValue[] values = readCounterValues(input);
		return new GenericCounterNodeAttachment(values);
	}

	@Override
	public void serialize(GenericCounterNodeAttachment value, DataOutputInterface output, EmitterType context) throws IOException {
		writeCounterValues(value.getValues(), output);
	}

	@Override
	public ClientServerAttachmentBaseSerializer30<GenericCounterNodeAttachment, EmitterType, ResolverType> newInstance(
			Version version) {
		return new ClientServerGenericCounterAttachmentSerializer50<EmitterType, ResolverType>(version);
	}

	/**
	 * Deserializes the {@link CounterValue} values contained within the specified stream.
	 * 
	 * @param input Stream to deserialize
	 * @return Array of read values
	 * @throws IOException If there is a problem reading from the stream
	 */
	public static CounterValue[] readCounterValues(DataInputInterface input) throws IOException {
		// The length prefix sizes the array directly. A count of zero yields an empty array, so a
		// null array written by writeCounterValues comes back as an empty array, not null. A
		// negative count makes the allocation throw.
		CounterValue[] values = new CounterValue[input.readInt()];
		for (int i = 0; i < values.length; i++) {
			// Java evaluates arguments left to right, so the reads happen in wire order: short,
			// int, int, long. That is 18 bytes per entry, the same layout writeCounterValues
			// produces.
			values[i] = new CounterValue(input.readShort(), input.readInt(), input.readInt(), input.readLong());
		}
		return values;
	}

	/**
	 * Serializes the specified array of {@link CounterValue} values to a stream. This method will not terminate the stream with a flush.
	 * 
	 * @param values Values to serialize
	 * @param output Stream to serialize to
	 * @throws IOException If there is a problem writing to the stream
	 */
	public static void writeCounterValues(CounterValue[] values, DataOutputInterface output) throws IOException {
		// A null array is encoded exactly like an empty one, and the reader cannot tell them
		// apart.
		if (values == null) {
			output.writeInt(0);
		} else {
			output.writeInt(values.length);
			// Every element must be non-null, because its fields are read without a check.
			for (int i = 0; i < values.length; i++) {
				CounterValue value = values[i];
				output.writeShort(value.typeId);
				output.writeInt(value.id);
				output.writeInt(value.count);
				output.writeLong(value.sum);
			}
		}
	}
	
}
