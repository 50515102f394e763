/*
 * Writes and reads a JMS message type record as a fixed sequence of fields. The sequence is the
 * base record part, a message type byte, and six stat counters for sent, received and peeked time
 * and size. After them come the destination and queue manager names and six int error counts.
 * serialize and the two-argument deserialize must list the fields in the same order, since the
 * stream is read by position and one shifted field would corrupt every value after it. The
 * one-argument deserialize creates the record and hands it to the two-argument form, which fills a
 * record the caller supplies.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.JMSMessageTypeRecord;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerJMSMessageTypeRecordSerializer30<
	RecordType extends JMSMessageTypeRecord,
	EmitterType extends ClientServerEmitterInterface,
	ResolverType extends ClientServerResolverInterface>
	extends ClientServerBaseRecordBasedSerializer<RecordType, EmitterType, ResolverType> {

	public ClientServerJMSMessageTypeRecordSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerJMSMessageTypeRecordSerializer30<RecordType, EmitterType, ResolverType> newInstance(Version otherVersion) {
		return new ClientServerJMSMessageTypeRecordSerializer30<RecordType, EmitterType, ResolverType>(otherVersion);
	}

	@Override
	public RecordType deserialize(DataInputInterface dataInput, ResolverType resolver,
		MemoryManagerInterface memoryManager) throws IOException {
		// The cast is unchecked, so the returned object is a plain JMSMessageTypeRecord whatever
		// RecordType is. The two-argument overload lets a caller pass in an instance of its own
		// type instead.
		@SuppressWarnings("unchecked")
		RecordType result = (RecordType)new JMSMessageTypeRecord();
		deserialize(result, dataInput, resolver, memoryManager);
		return result;
	}

	@Override
	public void deserialize(RecordType toInit, DataInputInterface dataInput, ResolverType resolver, MemoryManagerInterface memoryManager)
		throws IOException {
		// The base record part comes first in the stream, so it has to be resolved before any of
		// the fields below.
		resolver.resolveBaseRecordStatically(dataInput, toInit, memoryManager);

		// The counters that follow are read in pairs, time then size, for sent, received and
		// peeked, which matches the order of the emitStatCounter calls in serialize.
		toInit.setMessageTypeSerializer(dataInput.readByte());
		toInit.setSentTimeCounterSerializer(resolver.resolveStatCounter(dataInput));
		toInit.setSentSizeCounterSerializer(resolver.resolveStatCounter(dataInput));
		toInit.setReceivedTimeCounterSerializer(resolver.resolveStatCounter(dataInput));
		toInit.setReceivedSizeCounterSerializer(resolver.resolveStatCounter(dataInput));
		toInit.setPeekedTimeCounterSerializer(resolver.resolveStatCounter(dataInput));
		toInit.setPeekedSizeCounterSerializer(resolver.resolveStatCounter(dataInput));
		toInit.setDestinationNameSerializer(resolver.resolveString(dataInput));
		toInit.setQueueManagerName(resolver.resolveString(dataInput));
		// Each error kind has a base count followed by a count. Both are plain ints read directly
		// from the input, without resolver decoding.
		toInit.setSendErrorBaseCount(dataInput.readInt());
		toInit.setSendErrorCount(dataInput.readInt());
		toInit.setReceiveErrorBaseCount(dataInput.readInt());
		toInit.setReceiveErrorCount(dataInput.readInt());
		toInit.setPeekErrorBaseCount(dataInput.readInt());
		toInit.setPeekErrorCount(dataInput.readInt());
	}

	@Override
	public void serialize(RecordType objectToSerialize, DataOutputInterface dataOutput, EmitterType emitter)
		throws IOException {

		// This static base record emit is the counterpart of resolveBaseRecordStatically in
		// deserialize and must stay the first thing written.
		emitter.emitBaseRecordStatically(dataOutput, objectToSerialize);

		dataOutput.writeByte(objectToSerialize.getMessageType());
		emitter.emitStatCounter(dataOutput, objectToSerialize.getSentTimeCounter());
		emitter.emitStatCounter(dataOutput, objectToSerialize.getSentSizeCounter());
		emitter.emitStatCounter(dataOutput, objectToSerialize.getReceivedTimeCounter());
		emitter.emitStatCounter(dataOutput, objectToSerialize.getReceivedSizeCounter());
		emitter.emitStatCounter(dataOutput, objectToSerialize.getPeekedTimeCounter());
		emitter.emitStatCounter(dataOutput, objectToSerialize.getPeekedSizeCounter());
		// The destination and queue manager names go through the emitter's string encoding rather
		// than raw writes; deserialize decodes them with resolveString in the same order.
		emitter.emitString(dataOutput, objectToSerialize.getDestinationName());
		emitter.emitString(dataOutput, objectToSerialize.getQueueManagerName());
		dataOutput.writeInt(objectToSerialize.getSendErrorBaseCount());
		dataOutput.writeInt(objectToSerialize.getSendErrorCount());
		dataOutput.writeInt(objectToSerialize.getReceiveErrorBaseCount());
		dataOutput.writeInt(objectToSerialize.getReceiveErrorCount());
		dataOutput.writeInt(objectToSerialize.getPeekErrorBaseCount());
		dataOutput.writeInt(objectToSerialize.getPeekErrorCount());
	}
}
