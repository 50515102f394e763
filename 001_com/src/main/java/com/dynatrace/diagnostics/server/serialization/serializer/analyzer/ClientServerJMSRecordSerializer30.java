/*
 * Writes and reads a JMS record together with its child records, one per message type. The stream
 * holds the base record part, the destination and queue manager names, and two stat counters for
 * summed time and size. Then comes an int count, followed by that many pairs of a message type
 * byte and a nested message type record that the emitter and resolver encode. On reading, the
 * children are collected into a HashMap keyed by the type byte, and each child receives the
 * parent's two name strings.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.JMSMessageTypeRecord;
import com.dynatrace.diagnostics.core.analytics.JMSRecord;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ClientServerJMSRecordSerializer30<EmitterType extends ClientServerEmitterInterface,
	ResolverType extends ClientServerResolverInterface> extends
	ClientServerBaseRecordBasedSerializer<JMSRecord, EmitterType, ResolverType> {

	public ClientServerJMSRecordSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerJMSRecordSerializer30<EmitterType, ResolverType> newInstance(Version otherVersion) {
		return new ClientServerJMSRecordSerializer30<EmitterType, ResolverType>(otherVersion);
	}

	@Override
	public JMSRecord deserialize(DataInputInterface dataInput, ResolverType resolver, MemoryManagerInterface memoryManager)
		throws IOException {
		JMSRecord result = new JMSRecord();

		resolver.resolveBaseRecordStatically(dataInput, result, memoryManager);

		// The names are read into locals before being set so that the same string objects can be
		// handed to every child record in the loop below.
		String destinationName = resolver.resolveString(dataInput);
		String queueManagerName = resolver.resolveString(dataInput);
		
		result.setDestinationName(destinationName);
		result.setQueueManagerName(queueManagerName);
		result.setSumTimeCounterSerializer(resolver.resolveStatCounter(dataInput));
		result.setSumSizeCounterSerializer(resolver.resolveStatCounter(dataInput));

		int length = dataInput.readInt();
		// The count sizes the map, and a negative count makes the HashMap constructor throw
		// IllegalArgumentException. If two entries carry the same type byte, the later child
		// replaces the earlier one in the map.
		HashMap<Byte, JMSMessageTypeRecord> messageTypeRecords = new HashMap<Byte, JMSMessageTypeRecord>(length);
		for(int i=0; i<length; i++) {
			byte messageType = dataInput.readByte();
			JMSMessageTypeRecord messageTypeRecord = resolver.resolveJMSMessageTypeRecord(dataInput, memoryManager);
			//HINT: we set the destination name for all of the child records: so we inflate only the
			//one string per destination name and not for every message type as well
			messageTypeRecord.setDestinationNameSerializer(destinationName);
			messageTypeRecord.setQueueManagerName(queueManagerName);
			messageTypeRecords.put(messageType, messageTypeRecord);
		}

		result.setJMSMessageTypeRecordsSerializer(messageTypeRecords);

		return result;
	}

	@Override
	public void serialize(JMSRecord objectToSerialize, DataOutputInterface dataOutput, EmitterType emitter)
		throws IOException {
		emitter.emitBaseRecordStatically(dataOutput, objectToSerialize);

		emitter.emitString(dataOutput, objectToSerialize.getDestinationName());
		emitter.emitString(dataOutput, objectToSerialize.getQueueManagerName());
		emitter.emitStatCounter(dataOutput, objectToSerialize.getSumTimeCounter());
		emitter.emitStatCounter(dataOutput, objectToSerialize.getSumSizeCounter());

		Map<Byte, JMSMessageTypeRecord> records = objectToSerialize.getJMSMessageTypeRecords();

		// The size written here is the count deserialize reads to know how many type and record
		// pairs follow.
		dataOutput.writeInt(records.size());

		// Entries are written in the map's iteration order. The reader does not depend on that
		// order, because it keys each child by the type byte written just before it.
		for(Map.Entry<Byte, JMSMessageTypeRecord> messageTypeEntry : records.entrySet()) {
			dataOutput.writeByte(messageTypeEntry.getKey());

			emitter.emitJMSMessageTypeRecord(dataOutput, messageTypeEntry.getValue());
		}
	}
}
