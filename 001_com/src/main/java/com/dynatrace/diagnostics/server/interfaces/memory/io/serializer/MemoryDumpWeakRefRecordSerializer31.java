package com.dynatrace.diagnostics.server.interfaces.memory.io.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.Serializer;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpWeakRefRecord;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serialization and Deserialization of
 * {@link MemoryDumpWeakRefRecord}.
 */
public class MemoryDumpWeakRefRecordSerializer31<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends
		MemoryDumpObjectRecordSerializer31<MemoryDumpWeakRefRecord, EmitterType, ResolverType> {

	/** 3.1.0.0, from which alloc thread and alloc time are read. */
	private static final Version	version3_1_0_0	= new Version(3, 1, 0, 0);

	public MemoryDumpWeakRefRecordSerializer31(Version version) {
		super(version);
	}

	@Override
	public Serializer<MemoryDumpWeakRefRecord, MemoryDumpWeakRefRecord, EmitterType, ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		return new MemoryDumpWeakRefRecordSerializer31<EmitterType, ResolverType>(
				version);
	}

	@Override
	public MemoryDumpWeakRefRecord deserialize(DataInputInterface input,
			ResolverType resolver) throws IOException {
		MemoryDumpWeakRefRecord record = new MemoryDumpWeakRefRecord();
		// The parent fills the record's first 33 bytes of fields directly into this weak-ref
		// record.
		super.deserialize(record, input, resolver);

		record.setAppDomain(resolver.resolveString(input));
		record.setAllocClassName(resolver.resolveString(input));
		record.setAllocMethodName(resolver.resolveString(input));
		record.setFileName(resolver.resolveString(input));

		record.setLineNumber(input.readInt());
		record.setTagId(input.readInt());
		if (currentVersion.isVersionGreaterOrEqual(version3_1_0_0)) {
			record.setAllocThread(resolver.resolveString(input));
			record.setAllocTime(input.readLong());
		}
		return record;
	}

	@Override
	public void serialize(MemoryDumpWeakRefRecord record,
			DataOutputInterface output, EmitterType emitter) throws IOException {
		super.serialize(record, output, emitter);

		emitter.emitString(output, record.getAppDomain());
		emitter.emitString(output, record.getAllocClassName());
		emitter.emitString(output, record.getAllocMethodName());
		emitter.emitString(output, record.getFileName());

		output.writeInt(record.getLineNumber());
		output.writeInt(record.getTagId());
		emitter.emitString(output, record.getAllocThread());
		output.writeLong(record.getAllocTime());
	}

	@Override
	public int entrySize() {
		// Example: 33 from the parent + 24 + 4 + 8 = 69 bytes per row.
		return super.entrySize()
				+ // inherited fields of that record
				6 * 4 + // 4 for each string-ref and int
				4 + // string-ref for AllocThreadName
				8; // dateTime
	}
}
