/*
 * Writes and reads a JNDI record as the abstract meta method record part followed by the agent
 * name, the lookup name and five stat counters. The counters are the count, total time, total CPU
 * time, execution time and execution CPU time. The one-argument deserialize creates a plain
 * JNDIRecord, casts it unchecked to RecordType and fills it through the two-argument form. Reading
 * and writing must keep the same positional order.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.JNDIRecord;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerJNDIRecordSerializer30<RecordType extends JNDIRecord,
	EmitterType extends ClientServerEmitterInterface,
	ResolverType extends ClientServerResolverInterface>
	extends ClientServerBaseRecordBasedSerializer<RecordType, EmitterType, ResolverType> {

	public ClientServerJNDIRecordSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerJNDIRecordSerializer30<RecordType, EmitterType, ResolverType> newInstance(Version otherVersion) {
		return new ClientServerJNDIRecordSerializer30<RecordType, EmitterType, ResolverType>(otherVersion);
	}

	@Override
	public RecordType deserialize(DataInputInterface dataInput, ResolverType resolver,
		MemoryManagerInterface memoryManager) throws IOException {
		@SuppressWarnings("unchecked")
		RecordType result = (RecordType)new JNDIRecord();
		deserialize(result, dataInput, resolver, memoryManager);
		return result;
	}

	@Override
	public void deserialize(RecordType toInit, DataInputInterface dataInput, ResolverType resolver,
		MemoryManagerInterface memoryManager) throws IOException {
		resolver.resolveAbstractMetaMethodRecordStatically(dataInput, toInit, memoryManager);

		// Java evaluates these arguments left to right, so the two strings and five counters are
		// read in exactly the order serialize writes them. Reordering the arguments, or init's
		// parameters, would put values into the wrong fields.
		toInit.init(resolver.resolveString(dataInput), resolver.resolveString(dataInput), resolver.resolveStatCounter(dataInput),
			resolver.resolveStatCounter(dataInput), resolver.resolveStatCounter(dataInput), resolver.resolveStatCounter(dataInput),
			resolver.resolveStatCounter(dataInput));

	}

	@Override
	public void serialize(RecordType objectToSerialize, DataOutputInterface dataOutput, EmitterType emitter)
		throws IOException {

		// The meta method part is written first and resolved first, ahead of the JNDI specific
		// fields.
		emitter.emitAbstractMetaMethodRecordStatically(dataOutput, objectToSerialize);

		emitter.emitString(dataOutput, objectToSerialize.getAgentName());
		emitter.emitString(dataOutput, objectToSerialize.getLookupName());
		emitter.emitStatCounter(dataOutput, objectToSerialize.getCounter());
		emitter.emitStatCounter(dataOutput, objectToSerialize.getCounterTotalTime());
		emitter.emitStatCounter(dataOutput, objectToSerialize.getCounterTotalCpuTime());
		emitter.emitStatCounter(dataOutput, objectToSerialize.getCounterExecTime());
		emitter.emitStatCounter(dataOutput, objectToSerialize.getCounterExecCpuTime());
	}
}
