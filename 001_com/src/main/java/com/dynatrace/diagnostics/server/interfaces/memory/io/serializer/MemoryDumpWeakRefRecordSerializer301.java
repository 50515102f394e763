/*
 * Extends the object-record row handled by MemoryDumpObjectRecordSerializer301 with weak-reference
 * fields. The inherited fields come first, then four string references (app domain, allocating
 * class, allocating method, file name), then line number and tag ID as ints. Strings are written
 * through the emitter's emitString and read back through the resolver's resolveString. Unlike the
 * 3.1 and 3.5 variants, this layout has no allocating thread or allocation time.
 */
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
public class MemoryDumpWeakRefRecordSerializer301<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends
		MemoryDumpObjectRecordSerializer301<MemoryDumpWeakRefRecord, EmitterType, ResolverType> {
	public MemoryDumpWeakRefRecordSerializer301(Version version) {
		super(version);
	}

	@Override
	public Serializer<MemoryDumpWeakRefRecord, MemoryDumpWeakRefRecord, EmitterType, ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		return new MemoryDumpWeakRefRecordSerializer301<EmitterType, ResolverType>(
				version);
	}

	@Override
	public MemoryDumpWeakRefRecord deserialize(DataInputInterface input,
			ResolverType resolver) throws IOException {
		// The record is created here and handed to the parent's three-argument deserialize, so the
		// inherited fields land in this weak-ref record and not in a plain object record.
		MemoryDumpWeakRefRecord record = new MemoryDumpWeakRefRecord();
		super.deserialize(record, input, resolver);

		// The four strings are resolved in the order serialize emits them; swapping two lines
		// would silently mix up the fields.
		record.setAppDomain(resolver.resolveString(input));
		record.setAllocClassName(resolver.resolveString(input));
		record.setAllocMethodName(resolver.resolveString(input));
		record.setFileName(resolver.resolveString(input));

		record.setLineNumber(input.readInt());
		record.setTagId(input.readInt());

		return record;
	}

	@Override
	public void serialize(MemoryDumpWeakRefRecord record,
			DataOutputInterface output, EmitterType emitter) throws IOException {
		// Parent fields come first, then the same four strings and two ints in the order
		// deserialize reads them.
		super.serialize(record, output, emitter);

		emitter.emitString(output, record.getAppDomain());
		emitter.emitString(output, record.getAllocClassName());
		emitter.emitString(output, record.getAllocMethodName());
		emitter.emitString(output, record.getFileName());

		output.writeInt(record.getLineNumber());
		output.writeInt(record.getTagId());
	}

	@Override
	public int entrySize() {
		// Four string references and two ints make 6 entries of 4 bytes, adding 24 to the parent's
		// row size.
		return super.entrySize()
				+ // inherited fields of that record
				6 * 4; // 4 for each string-ref and int
	}
}
