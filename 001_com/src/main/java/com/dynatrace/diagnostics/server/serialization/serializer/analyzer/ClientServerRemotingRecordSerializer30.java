/*
 * Reads and writes a RemotingRecord as a fixed sequence of fields. The sequence is the meta-method
 * record part through the resolver or emitter, an int counter, the client meta method, the server
 * class and method names, one byte each for protocol, side and type, and then thirteen stat
 * counters. The first eight counters are padding: serialize writes a freshly constructed
 * StatCounter for each, and deserialize reads and drops them. Only the last five counters carry
 * record data. deserialize must consume exactly what serialize produces, in the same order, or
 * every later field in the stream is misread.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.RemotingRecord;
import com.dynatrace.diagnostics.global.counter.StatCounter;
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
public class ClientServerRemotingRecordSerializer30<RecordType extends RemotingRecord, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerBaseRecordBasedSerializer<RecordType, EmitterType, ResolverType> 
{
	/**
	 * Standard constructor. See superclass for details.
	 */
	public ClientServerRemotingRecordSerializer30(Version version) {
		super(version);
	}
	
	@Override
	public ClientServerRemotingRecordSerializer30<RecordType, EmitterType, ResolverType> newInstance(Version version) {
		// Builds another serializer with this same field layout, bound to the given version.
		return new ClientServerRemotingRecordSerializer30<RecordType, EmitterType, ResolverType>(version);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public RecordType deserialize(DataInputInterface dataInput, ResolverType resolver, MemoryManagerInterface memoryManager) throws IOException {
		// Always builds a plain RemotingRecord and casts it to RecordType without a runtime check,
		// so the returned object is a RemotingRecord whatever RecordType is bound to. The overload
		// below then fills in its fields.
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
		
		/* Side */
		RemotingRecord.Side side = RemotingRecord.Side.fromOrd(dataInput.readByte());
		
		/* Type */
		RemotingRecord.Type type = RemotingRecord.Type.fromOrd(dataInput.readByte());
		
		/* Counters */
		/* 8x empty counter */
		resolver.resolveStatCounter(dataInput);
		// Together with the read just above, these eight reads skip the padding counters that
		// serialize writes, and their values are discarded. The five reads inside the init call
		// that follows are evaluated left to right. They line up with the five counters serialize
		// writes after the padding: total, exec, CPU total, CPU exec and latency.
		resolver.resolveStatCounter(dataInput);
		resolver.resolveStatCounter(dataInput);
		resolver.resolveStatCounter(dataInput);
		resolver.resolveStatCounter(dataInput);
		resolver.resolveStatCounter(dataInput);
		resolver.resolveStatCounter(dataInput);
		resolver.resolveStatCounter(dataInput);
		
		/* counters */
		record.init(side, type, resolver.resolveStatCounter(dataInput), resolver.resolveStatCounter(dataInput), resolver.resolveStatCounter(dataInput), resolver.resolveStatCounter(dataInput), resolver.resolveStatCounter(dataInput));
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
		StatCounter empty = new StatCounter();
		/* 8x empty counter */
		emitter.emitStatCounter(dataOutput, empty);
		// Eight padding counters in all, counting the call above, and the same default-constructed
		// instance is emitted each time. Dropping any of them would shift the five real counters
		// the reader expects after them.
		emitter.emitStatCounter(dataOutput, empty);
		emitter.emitStatCounter(dataOutput, empty);
		emitter.emitStatCounter(dataOutput, empty);
		emitter.emitStatCounter(dataOutput, empty);
		emitter.emitStatCounter(dataOutput, empty);
		emitter.emitStatCounter(dataOutput, empty);
		emitter.emitStatCounter(dataOutput, empty);
		
		// This order must match the argument order of init in deserialize, because the reader
		// passes its five resolveStatCounter results to init in the sequence it reads them.
		emitter.emitStatCounter(dataOutput, record.getCounterTotalTime());
		emitter.emitStatCounter(dataOutput, record.getCounterExecTime());
		emitter.emitStatCounter(dataOutput, record.getCounterCpuTotalTime());
		emitter.emitStatCounter(dataOutput, record.getCounterCpuExecTime());
		emitter.emitStatCounter(dataOutput, record.getCounterLatency());
	}
}
