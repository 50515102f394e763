/*
 * Reads and writes a RemotingRecord with the same leading fields as the 30 layout: meta-method
 * record part, int counter, client meta method, server class and method names, and the protocol,
 * side and type bytes. Unlike that layout there are no padding counters, so the five stat counters
 * follow the type byte directly. Two ints, an error base count and an error count, close the
 * record. Because the field positions differ, a stream written in one of these two layouts cannot
 * be read with the other.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.RemotingRecord;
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
 * {@link com.dynatrace.diagnostics.core.analytics.RemotingRecord}<br/>
 * <br/>
 */
public class ClientServerRemotingRecordSerializer36<RecordType extends RemotingRecord, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerBaseRecordBasedSerializer<RecordType, EmitterType, ResolverType> 
{
	/**
	 * Standard constructor. See superclass for details.
	 */
	public ClientServerRemotingRecordSerializer36(Version version) {
		super(version);
	}
	
	@Override
	public ClientServerRemotingRecordSerializer36<RecordType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerRemotingRecordSerializer36<RecordType, EmitterType, ResolverType>(version);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public RecordType deserialize(DataInputInterface dataInput, ResolverType resolver, MemoryManagerInterface memoryManager) throws IOException {
		// Always a plain RemotingRecord, cast to RecordType without a check; the overload below
		// fills it in.
		RemotingRecord record = new RemotingRecord();
		deserialize((RecordType)record, dataInput, resolver, memoryManager);
		
		return (RecordType)record;
	}
	
	@Override
	public void deserialize(RecordType record, DataInputInterface dataInput, ResolverType resolver, MemoryManagerInterface memoryManager) throws IOException {
		/* AbstractMetaMethodRecord */
		resolver.resolveAbstractMetaMethodRecordStatically(dataInput, record, memoryManager);
		
		/* Counter */
		record.setCounter(dataInput.readInt());
		
		/* MethodSensorMetaData */
		record.setClientMetaMethod(resolver.resolveMetaMethod(dataInput));
		
		/* ServerClassName */
		record.setServerClassName(resolver.resolveString(dataInput));
		
		/* ServerMethodName */
		record.setServerMethodName(resolver.resolveString(dataInput));
		
		/* Protocol */
		record.setProtocol(RemotingRecord.Protocol.protocolForValue(dataInput.readByte()));
		
		/* Side and Type */
		RemotingRecord.Side side = RemotingRecord.Side.fromOrd(dataInput.readByte());
		// Side and type arrive as single bytes holding enum ordinals, matching the ordinal() bytes
		// that serialize writes. Reordering either enum's constants changes what stored bytes
		// decode to.
		RemotingRecord.Type type = RemotingRecord.Type.fromOrd(dataInput.readByte());
		
		/* counters */
		record.init(side, type, resolver.resolveStatCounter(dataInput), resolver.resolveStatCounter(dataInput), resolver.resolveStatCounter(dataInput), resolver.resolveStatCounter(dataInput), resolver.resolveStatCounter(dataInput));
		
		// Error counters
		record.setErrorBaseCount(dataInput.readInt());
		// Read after the counters, error base count first, mirroring the two writeInt calls that
		// end serialize.
		record.setErrorCount(dataInput.readInt());
	}
	
	@Override
	public void serialize(RecordType record, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
		/* AbstractMetaMethodRecord */
		emitter.emitAbstractMetaMethodRecordStatically(dataOutput, record);
		
		/* Counter */
		dataOutput.writeInt(record.getCounter());
		
		/* MethodSensorMetaData */
		emitter.emitMetaMethod(dataOutput, record.getClientMetaMethod());
		
		/* ServerClassName */
		emitter.emitString(dataOutput, record.getServerClassName());
		
		/* ServerMethodName */
		emitter.emitString(dataOutput, record.getServerMethodName());
		
		/* Protocol */
		dataOutput.writeByte((byte)RemotingRecord.Protocol.valueForProtocol(record.getProtocol()));
		
		/* Side */
		dataOutput.writeByte((byte)record.getSide().ordinal());
		
		/* Type */
		dataOutput.writeByte((byte)record.getType().ordinal());
		
		/* Counters */
		emitter.emitStatCounter(dataOutput, record.getCounterTotalTime());
		// Five counters with no padding before them, in the order deserialize hands them to init:
		// total, exec, CPU total, CPU exec, latency.
		emitter.emitStatCounter(dataOutput, record.getCounterExecTime());
		emitter.emitStatCounter(dataOutput, record.getCounterCpuTotalTime());
		emitter.emitStatCounter(dataOutput, record.getCounterCpuExecTime());
		emitter.emitStatCounter(dataOutput, record.getCounterLatency());
		
		/* Error counters */
		dataOutput.writeInt(record.getErrorBaseCount());
		// Error base count then error count, each a four-byte int, are the last fields of the
		// record.
		dataOutput.writeInt(record.getErrorCount());
	}
}
