/*
 * Reads and writes an ApiRecord. First come the base record fields through the static base-record
 * helpers, then the most significant API name and five stat counters for execution, execution CPU,
 * sync, wait and suspension time. The in-place deserialize fills a given record, and the creating
 * variant builds a new ApiRecord and delegates to it.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.ApiRecord;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerApiRecordSerializer30<RecordType extends ApiRecord, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerBaseRecordBasedSerializer<RecordType, EmitterType, ResolverType> {
	
	public ClientServerApiRecordSerializer30(Version serializingVersion) {
		super(serializingVersion);
	}

	public ClientServerApiRecordSerializer30<RecordType, EmitterType, ResolverType> newInstance(Version serializingVersion) {
		return new ClientServerApiRecordSerializer30<RecordType, EmitterType, ResolverType>(serializingVersion);
	}
	
	public RecordType deserialize(DataInputInterface in, ResolverType resolver, MemoryManagerInterface memoryManager) throws IOException {
		// This always builds a plain ApiRecord and casts it to RecordType, passing the memory
		// manager through to the in-place read.
		final ApiRecord record = new ApiRecord();
		deserialize((RecordType)record, in, resolver, memoryManager);
		return (RecordType)record;
	}

	@Override
	public void deserialize(RecordType record, DataInputInterface in, ResolverType resolver, final MemoryManagerInterface memoryManager) throws IOException {
		// Base fields come first, and only they use the memory manager. The init call's arguments
		// are evaluated left to right, so the name and five counters are read in the order
		// serialize writes them.
		resolver.resolveBaseRecordStatically(in, record, memoryManager);

		// api name followed by exe, exe cpu, sync, wait and suspension time counters
		record.init(resolver.resolveString(in), resolver.resolveStatCounter(in), resolver.resolveStatCounter(in),
				resolver.resolveStatCounter(in), resolver.resolveStatCounter(in), resolver.resolveStatCounter(in));
	}

	/**
	 * The write order must mirror deserialize: base record, API name, then the counters for
	 * execution, CPU, sync, wait and suspension time.
	 */
	public void serialize(RecordType record, DataOutputInterface out, EmitterType emitter) throws IOException {
		emitter.emitBaseRecordStatically(out, record);

		emitter.emitString(out, record.getMostSignificantApi());

		emitter.emitStatCounter(out, record.getCounterExeTime());
		emitter.emitStatCounter(out, record.getCounterExeCpuTime());
		emitter.emitStatCounter(out, record.getCounterSyncTime());
		emitter.emitStatCounter(out, record.getCounterWaitTime());
		emitter.emitStatCounter(out, record.getCounterSuspensionTime());
	}
}
