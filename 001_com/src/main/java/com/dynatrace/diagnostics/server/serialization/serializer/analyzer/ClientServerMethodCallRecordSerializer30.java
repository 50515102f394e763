/*
 * Writes and reads a method call record. The stream holds the abstract meta method record part,
 * the most significant API, and the API list formatted into one string. Then come the agent names
 * with their count, a call count, an execution time counter and an exception count, followed by
 * the CPU, sync and wait time counters. Last is an optional method name and kind byte behind a
 * boolean marker. The call and exception counters travel as single ints, so deserialize rebuilds
 * them as StatCounters from the count alone. The one-argument deserialize creates a plain
 * MethodCallRecord and fills it through the two-argument form.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.MethodCallRecord;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.ApiUtils;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerMethodCallRecordSerializer30<MethodCallRecordType extends MethodCallRecord,
	EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends
	ClientServerBaseRecordBasedSerializer<MethodCallRecordType, EmitterType, ResolverType> {

	public ClientServerMethodCallRecordSerializer30(Version version) {
		super(version);
	}

	@Override
	public MethodCallRecordType deserialize(DataInputInterface dataInput, ResolverType resolver,
		MemoryManagerInterface memoryManager) throws IOException {
		@SuppressWarnings("unchecked")
		MethodCallRecordType result = (MethodCallRecordType)new MethodCallRecord();
		deserialize(result, dataInput, resolver, memoryManager);
		return result;
	}

	@Override
	public void deserialize(MethodCallRecordType toInit, DataInputInterface dataInput, ResolverType resolver,
		MemoryManagerInterface memoryManager) throws IOException {
		resolver.resolveAbstractMetaMethodRecordStatically(dataInput, toInit, memoryManager);

		toInit.setMostSignificantAPI(resolver.resolveString(dataInput));
		// ApiUtils.extractApiStrings turns the single string that serialize built with
		// ApiUtils.formatApiStrings back into the record's API value.
		toInit.setAPI(ApiUtils.extractApiStrings(resolver.resolveString(dataInput)));
		// The agent name count comes before the names, as serialize writes it.
		final int count = dataInput.readInt();
		for(int i = 0; i < count; i++) {
			toInit.addAgentName(resolver.resolveString(dataInput));
		}
		// Only the call count is stored, so the counter is rebuilt as if each call had the value
		// 1. For example, a count of 5 gives count, numbers and sum of 5, and first, last, min and
		// max of 1.0.
		StatCounter exeCounter = new StatCounter();
		exeCounter.count = exeCounter.numbers = dataInput.readInt();
		exeCounter.sum = exeCounter.count;
		exeCounter.last = 1.0;
		exeCounter.first = 1.0;
		exeCounter.max = 1.0;
		exeCounter.min = 1.0;
		toInit.setCallCounter(exeCounter);
		toInit.setCounterExecTime(resolver.resolveStatCounter(dataInput));
		// The exception counter is rebuilt the same way, from the int that serialize derived from
		// the counter's sum.
		StatCounter temp = new StatCounter();
		temp.count = temp.numbers = dataInput.readInt();
		temp.sum = temp.count;
		temp.last = 1.0;
		temp.first = 1.0;
		temp.max = 1.0;
		temp.min = 1.0;
		toInit.setCounterExceptions(temp);
		toInit.setCounterExeCpuTime(resolver.resolveStatCounter(dataInput));
		toInit.setCounterSyncTime(resolver.resolveStatCounter(dataInput));
		toInit.setCounterWaitTime(resolver.resolveStatCounter(dataInput));
		// The boolean marker tells whether a method name and a kind byte follow.
		if(dataInput.readBoolean()) {
			toInit.setSpecialInfo(resolver.resolveString(dataInput), dataInput.readByte());
		}
	}

	@Override
	public void serialize(MethodCallRecordType objectToSerialize, DataOutputInterface dataOutput, EmitterType emitter)
		throws IOException {

		emitter.emitAbstractMetaMethodRecordStatically(dataOutput, objectToSerialize);

		emitter.emitString(dataOutput, objectToSerialize.getMostSignificantApi());
		emitter.emitString(dataOutput, ApiUtils.formatApiStrings(objectToSerialize.getApiSerializer()));
		dataOutput.writeInt(objectToSerialize.getAgentNames().size());
		for(String agentName : objectToSerialize.getAgentNames()) {
			emitter.emitString(dataOutput, agentName);
		}

		// Only the call count is written. The call counter's other values are not kept, and
		// deserialize returns the unit-valued counter it builds from the count.
		dataOutput.writeInt(objectToSerialize.getCallCounter().getCount());
		emitter.emitStatCounter(dataOutput, objectToSerialize.getCounterExeTime());
		// The sum is narrowed to int, and on reading it becomes both the count and the sum of the
		// rebuilt exception counter.
		dataOutput.writeInt((int) objectToSerialize.getCounterExceptions().getSum());
		emitter.emitStatCounter(dataOutput, objectToSerialize.getCounterExeCpuTime());
		emitter.emitStatCounter(dataOutput, objectToSerialize.getCounterSyncTime());
		emitter.emitStatCounter(dataOutput, objectToSerialize.getCounterWaitTime());
		if(objectToSerialize.hasSpecialInfo()) {
			dataOutput.writeBoolean(true);
			// The method name and kind written here are read back and passed together to
			// setSpecialInfo.
			emitter.emitString(dataOutput, objectToSerialize.getMethodName());
			dataOutput.writeByte(objectToSerialize.getKind());
		} else {
			dataOutput.writeBoolean(false);
		}
	}

	@Override
	public ClientServerMethodCallRecordSerializer30<MethodCallRecordType, EmitterType, ResolverType>
		newInstance(Version otherVersion) {
		return new ClientServerMethodCallRecordSerializer30<MethodCallRecordType, EmitterType, ResolverType>(otherVersion);
	}
}
