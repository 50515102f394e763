/*
 * Converts a MongoDB node attachment to and from a binary stream. The layout is three single-byte
 * fields, an int, the operation and collection names, and a byte-counted list of bind key/value
 * pairs. When the attachment implements the generic counter interface, an int-counted list of
 * counter records follows. deserialize builds the attachment through its constructor,
 * replaceResolve and fillInQuery before it tests that type. Reader and writer must agree on the
 * test, or the stream falls out of step.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.MongoDBNodeAttachment;
import com.dynatrace.diagnostics.sdk.agent.shared.CounterValue;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.GenericCounterInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerMongoDBAttachmentSerializer50<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends ClientServerAttachmentBaseSerializer30<MongoDBNodeAttachment, EmitterType, ResolverType> {

	public ClientServerMongoDBAttachmentSerializer50(Version version) {
		super(version);
	}

	@Override
	public MongoDBNodeAttachment deserialize(DataInputInterface dii, ResolverType csri) throws IOException {

		byte nodeTypeOrdinal = dii.readByte();

		byte readWriteOrdinal = dii.readByte();

		byte opTypeFlags = dii.readByte();

		int countCursorId = dii.readInt();

		String operationName = csri.resolveString(dii);

		String collectionName = csri.resolveString(dii);

		// The count is a signed byte, so zero or a negative value leaves both bind arrays null
		// rather than empty.
		byte bindCount = dii.readByte();
		String[] bindKeys = null;
		String[] bindValues = null;

		if (bindCount > 0) {
			bindKeys = new String[bindCount];
			bindValues = new String[bindCount];

			for (int i = 0; i < bindCount; ++i) {
				bindKeys[i] = csri.resolveString(dii);
				bindValues[i] = csri.resolveString(dii);
			}
		}

		MongoDBNodeAttachment attachment = new MongoDBNodeAttachment(nodeTypeOrdinal, readWriteOrdinal, opTypeFlags,
				countCursorId, operationName, collectionName, bindKeys, bindValues).replaceResolve().fillInQuery();

		// counter values are only present for attachments that carry generic counters
		if (attachment instanceof GenericCounterInterface) {
			CounterValue[] values = readCounterValues(dii);

			((GenericCounterInterface) attachment).setValues(values);
		}

		return attachment;
	}

	@Override
	public void serialize(MongoDBNodeAttachment attachment, DataOutputInterface doi, EmitterType csei)
			throws IOException {
		doi.writeByte(attachment.getNodeTypeOrdinal());

		doi.writeByte(attachment.getReadWriteOrdinal());

		doi.writeByte(attachment.getOpTypeFlags());

		doi.writeInt(attachment.getCountCursorId());

		csei.emitString(doi, attachment.getOperationName());

		csei.emitString(doi, attachment.getCollectionName());

		String[] bindKeys = attachment.getBindKeys();
		String[] bindValues = attachment.getBindValues();

		// Null or unequal-length arrays are sent as zero pairs, and the reader turns zero pairs
		// back into null arrays.
		if (bindKeys == null || bindValues == null || bindKeys.length != bindValues.length) {
			doi.writeByte((byte) 0);
		} else {
			// The count is capped at 127 to fit a signed byte. With 200 keys, only the first 127
			// pairs are written and the rest are dropped.
			byte bindCount = bindKeys.length <= Byte.MAX_VALUE ? (byte) bindKeys.length : Byte.MAX_VALUE;
			doi.writeByte(bindCount);
			for (int i = 0; i < bindCount; ++i) {
				csei.emitString(doi, bindKeys[i]);
				csei.emitString(doi, bindValues[i]);
			}
		}

		if (attachment instanceof GenericCounterInterface) {
			writeCounterValues(((GenericCounterInterface) attachment).getValues(), doi);
		}
	}

	@Override
	public ClientServerAttachmentBaseSerializer30<MongoDBNodeAttachment, EmitterType, ResolverType> newInstance(
			Version version) {
		return new ClientServerMongoDBAttachmentSerializer50<>(version);
	}

	/**
	 * Reads an int count, then that many 18-byte records (short type, int id, int count, long
	 * sum). A negative count is rejected. The starting list capacity is capped at 64, so a count
	 * such as 1,000,000 allocates nothing large up front; the list grows as records arrive.
	 */
	private CounterValue[] readCounterValues(DataInputInterface dii) throws IOException {
		int readInt = dii.readInt();
		if (readInt < 0) {
			throw new IOException("Invalid counter value count: " + readInt);
		}
		List<CounterValue> values = new ArrayList<>(Math.min(readInt, 64));
		for (int i = 0; i < readInt; ++i) {
			short typeId = dii.readShort();
			int id = dii.readInt();
			int count = dii.readInt();
			long sum = dii.readLong();
			values.add(new CounterValue(typeId, id, count, sum));
		}
		return values.toArray(new CounterValue[values.size()]);
	}

	/**
	 * Writes the count and records in the layout readCounterValues expects. A null array is
	 * written as count zero, which reads back as an empty array, not null.
	 */
	private void writeCounterValues(CounterValue[] values, DataOutputInterface doi) throws IOException {
		if (values != null) {
			doi.writeInt(values.length);
			for (int i = 0; i < values.length; ++i) {
				CounterValue value = values[i];
				doi.writeShort(value.typeId);
				doi.writeInt(value.id);
				doi.writeInt(value.count);
				doi.writeLong(value.sum);
			}
		} else {
			doi.writeInt(0);
		}
	}

}
