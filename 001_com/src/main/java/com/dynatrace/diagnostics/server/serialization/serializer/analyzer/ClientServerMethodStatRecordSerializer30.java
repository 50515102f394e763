/*
 * Extends the method-call record format with method statistics. The parent serializer handles its
 * fields first. This class then appends a purepath relevance counter, the method type, a leaf
 * flag, three doubles for API CPU time, API execution time and API execution percentage, and two
 * more stat counters. Both directions run the parent part and then these fields in one fixed
 * order.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.autosensor.MethodStatRecord;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerMethodStatRecordSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerMethodCallRecordSerializer30<MethodStatRecord, EmitterType, ResolverType> {

	/**
	 * Returns a new serializer of this class for the requested version.
	 */
	@Override
	public ClientServerMethodStatRecordSerializer30<EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerMethodStatRecordSerializer30<EmitterType, ResolverType>(version);
	}
	
	
	public ClientServerMethodStatRecordSerializer30(Version currentVersion) {
		super(currentVersion);
	}
	

	/**
	 * Creates an empty record and fills it through the in-place overload, so both entry points
	 * read identically.
	 */
	@Override
	public MethodStatRecord deserialize(DataInputInterface in, ResolverType resolver, MemoryManagerInterface memoryManager) throws IOException {
		MethodStatRecord record = new MethodStatRecord();
		deserialize(record, in, resolver, memoryManager);
		return record;
	}
	
	
	@Override
	public void deserialize(MethodStatRecord record, DataInputInterface in, ResolverType resolver, MemoryManagerInterface memoryManager) throws IOException {
		// The parent's fields come first in the stream, so the parent must read first, just as
		// serialize writes them first.
		super.deserialize(record, in, resolver, memoryManager);
		
		record.setCounterPurePathRelevance(resolver.resolveStatCounter(in));
		// The method type travels as its int value and is mapped back through fromIntValue, the
		// counterpart of the intValue used in serialize.
		record.setMethodType(MethodStatRecord.MethodType.fromIntValue(in.readInt()));
		record.setLeafMethod(in.readBoolean());
		record.setApiCPUTime(in.readDouble());
		record.setApiExecTime(in.readDouble());
		record.setPercentAPIExec(in.readDouble());
		record.setCounterRelativePurePathEfficiency(resolver.resolveStatCounter(in));
		record.setCounterAPIRelevance(resolver.resolveStatCounter(in));
	}
	

	@Override
	public void serialize(MethodStatRecord record, DataOutputInterface out, EmitterType emitter) throws IOException {
		// Parent fields first, then the fields below in the order deserialize reads them.
		super.serialize(record, out, emitter);
		
		emitter.emitStatCounter(out, record.getCounterPurePathRelevance());
		out.writeInt(record.getMethodType().intValue());
		out.writeBoolean(record.isLeafMethod());
		out.writeDouble(record.getApiCPUTime());
		out.writeDouble(record.getApiExecTime());
		out.writeDouble(record.getPercentAPIExec());
		emitter.emitStatCounter(out, record.getCounterRelativePurePathEfficiency());
		emitter.emitStatCounter(out, record.getCounterAPIRelevance());
	}

}
