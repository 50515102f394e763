/*
 * Reads and writes a SuspensionRecord: first the shared meta-method record part, then the reason
 * string, then a suspension-time counter and an exec-time counter. serialize and deserialize walk
 * the same four steps in the same order. Inserting or moving a field in one of them requires the
 * same change in the other.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.SuspensionRecord;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/** 
 * Serializer interface implementation for:<br/>
 * <br/>
 * {@link com.dynatrace.diagnostics.core.analytics.SuspensionRecord}<br/>
 * <br/>
 */
public class ClientServerSuspensionRecordSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerBaseRecordBasedSerializer<SuspensionRecord, EmitterType, ResolverType> 
{
	/**
	 * Standard constructor. See superclass for details.
	 */
	public ClientServerSuspensionRecordSerializer30(Version version) {
		super(version);
	}
	
	@Override
	public ClientServerSuspensionRecordSerializer30<EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerSuspensionRecordSerializer30<EmitterType, ResolverType>(version);
	}
	
	@Override
	public SuspensionRecord deserialize(DataInputInterface dataInput, ResolverType resolver, MemoryManagerInterface memoryManager) throws IOException {
		// Built empty and filled in stream order; unlike the remoting serializers, this class has
		// no separate fill-in overload.
		SuspensionRecord suspensionRecord = new SuspensionRecord();
		
		// Resolve AbstractMetaMethodRecord stuff statically
		resolver.resolveAbstractMetaMethodRecordStatically(dataInput, suspensionRecord, memoryManager);
		
		// Resolve SuspensionRecord stuff
		suspensionRecord.setReason(resolver.resolveString(dataInput));
		// Suspension time comes before exec time, matching the two emitStatCounter calls in
		// serialize.
		suspensionRecord.setCounterSuspensionTime(resolver.resolveStatCounter(dataInput));
		suspensionRecord.setCounterExecTime(resolver.resolveStatCounter(dataInput));
		
		return suspensionRecord;
	}
	
	@Override
	public void serialize(SuspensionRecord suspensionRecord, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
		// Emit AbstractMetaMethodRecord stuff statically
		emitter.emitAbstractMetaMethodRecordStatically(dataOutput, suspensionRecord);
		
		// Emit SuspensionRecord stuff
		emitter.emitString(dataOutput, suspensionRecord.getReason());
		// The reason goes through emitString, the counterpart of the resolveString call that reads
		// it. The two counters follow in the order deserialize sets them.
		emitter.emitStatCounter(dataOutput, suspensionRecord.getCounterSuspensionTime());
		emitter.emitStatCounter(dataOutput, suspensionRecord.getCounterExecTime());
	}
}
