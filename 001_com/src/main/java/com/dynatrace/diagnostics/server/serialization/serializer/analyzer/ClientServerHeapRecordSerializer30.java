/*
 * Writes a HeapRecord to a data stream and reads it back in the same field order. After the shared
 * base-record part, serialize packs the deserialize boolean into a one-byte flag field. It then
 * writes the instance count, line number and collection size as ints, six strings through the
 * emitter and finally a stat counter. deserialize consumes the identical sequence through the
 * resolver. Both sides must stay in step, because the stream carries no field names that could
 * realign a reader after a mismatch.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.HeapRecord;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer for {@link HeapRecord}s
 * 
 * @param <EmitterType>	the {@link ClientServerEmitterInterface} to be used
 * @param <ResolverType> the {@link ClientServerResolverInterface} to be used
 */
public class ClientServerHeapRecordSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerBaseRecordBasedSerializer<HeapRecord, EmitterType, ResolverType> {
	
	/**
	 * Flag index shared by serialize and deserialize, both of which pass it to the inherited
	 * setFlag and isFlagSet helpers, so it must stay the same on both sides.
	 */
	private static final int deserializeFlag = 0;

	/**
	 * Creates an ClientServerHeapRecordSerializer30 using the given version.
	 *
	 * @param version the version to use.
	 */
	public ClientServerHeapRecordSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerHeapRecordSerializer30<EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerHeapRecordSerializer30<EmitterType, ResolverType>(version);
	}	

	@Override
	public HeapRecord deserialize(DataInputInterface dii, ResolverType csri, MemoryManagerInterface mmi) throws IOException {
		HeapRecord rec = new HeapRecord();
		csri.resolveBaseRecordStatically(dii, rec, mmi);
		// The whole flag byte is read here even though only one flag is tested, which keeps the
		// following readInt aligned with the written instance count.
		rec.setDeserialize(isFlagSet(dii.readByte(), deserializeFlag));
		rec.setNumberOfInstances(dii.readInt());
		rec.setLineNumber(dii.readInt());
		rec.setCollectionSize(dii.readInt());
		// Strings come in the order class, method, allocating class, allocating method, file,
		// agent, which is the order serialize emits them.
		rec.setClassName(csri.resolveString(dii));
		rec.setMethodName(csri.resolveString(dii));
		rec.setAllocClassName(csri.resolveString(dii));
		rec.setAllocMethodName(csri.resolveString(dii));
		rec.setFileName(csri.resolveString(dii));
		rec.setAgentName(csri.resolveString(dii));
		rec.setCounter(csri.resolveStatCounter(dii));	
		return rec;
	}
	
	@Override
	public void serialize(HeapRecord record, DataOutputInterface doi, EmitterType csei) throws IOException {
		csei.emitBaseRecordStatically(doi, record);
		// The flags byte starts at zero, so a record whose isDeserialize is false writes a byte
		// with no flag set.
		byte flags = 0;
		if (record.isDeserialize()) flags = setFlag(flags, deserializeFlag);
		doi.writeByte(flags);
		doi.writeInt(record.getNumberOfInstances());
		doi.writeInt(record.getLineNumber());
		doi.writeInt(record.getCollectionSize());
		csei.emitString(doi, record.getClassName());
		csei.emitString(doi, record.getMethodName());
		csei.emitString(doi, record.getAllocClassName());
		csei.emitString(doi, record.getAllocMethodName());
		csei.emitString(doi, record.getFileName());
		csei.emitString(doi, record.getAgentName());
		csei.emitStatCounter(doi, record.getCounter());
	}
}
