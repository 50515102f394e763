/*
 * Reads and writes weak-reference records whose first part is an object record. Instead of
 * inheriting from an object-record serializer, it asks MemoryDumpSerializationFactory for the
 * MemoryDumpObjectRecord serializer matching currentVersion and delegates to it. That delegate is
 * looked up on the first call to deserialize, serialize or entrySize and then reused, so the base
 * part's layout follows whatever the factory supplies for this version. After the base part come
 * four string references, line number, tag ID, allocating thread name and allocation time, always
 * read and written with no version check.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.Serializer;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpWeakRefRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serialization and Deserialization of
 * {@link MemoryDumpWeakRefRecord}.
 */
public class MemoryDumpWeakRefRecordSerializer35<EmitterType extends DumpEmitterInterface, ResolverType extends DumpResolverInterface>
		extends
		DefaultLogicalOffsetSerializer<MemoryDumpWeakRefRecord, EmitterType, ResolverType> {
	/** the object record serializer used for the inherited fields. */
	private DefaultLogicalOffsetSerializer<MemoryDumpObjectRecord, EmitterType, ResolverType> objectRecordSerializer;

	public MemoryDumpWeakRefRecordSerializer35(Version version) {
		super(version);
	}

	@Override
	public Serializer<MemoryDumpWeakRefRecord, MemoryDumpWeakRefRecord, EmitterType, ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		return new MemoryDumpWeakRefRecordSerializer35<EmitterType, ResolverType>(
				version);
	}

	@Override
	public MemoryDumpWeakRefRecord deserialize(DataInputInterface input,
			ResolverType resolver) throws IOException {
		MemoryDumpWeakRefRecord record = new MemoryDumpWeakRefRecord();
		// Must run before the delegate is used, because the field stays null until the first call.
		ensureObjectRecordSerializer();
		// The delegate fills the inherited object-record fields of this weak-ref record in place.
		objectRecordSerializer.deserialize(record, input, resolver);

		record.setAppDomain(resolver.resolveString(input));
		record.setAllocClassName(resolver.resolveString(input));
		record.setAllocMethodName(resolver.resolveString(input));
		record.setFileName(resolver.resolveString(input));

		record.setLineNumber(input.readInt());
		record.setTagId(input.readInt());
		// Unlike the 3.1 serializer, allocating thread and time are read with no version check.
		record.setAllocThread(resolver.resolveString(input));
		record.setAllocTime(input.readLong());

		return record;
	}

	@Override
	public void serialize(MemoryDumpWeakRefRecord record,
			DataOutputInterface output, EmitterType emitter) throws IOException {
		ensureObjectRecordSerializer();
		// The base part is written by the same delegate that reads it, so both directions share
		// one object-record layout.
		objectRecordSerializer.serialize(record, output, emitter);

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
		ensureObjectRecordSerializer();
		// The base part's size comes from the delegate, and the weak-ref fields add 24 + 4 + 8 =
		// 36 bytes to it.
		return objectRecordSerializer.entrySize()
				+ // inherited fields of that record
				6 * 4 + // 4 for each string-ref and int
				4 + // string-ref for AllocThreadName
				8; // dateTime
	}

	/**
	 * Make sure that the objectRecordSerializer field is initialized.
	 */
	private void ensureObjectRecordSerializer() {
		// The lookup runs once per instance; later calls return immediately.
		if (objectRecordSerializer != null) {
			return;
		}
		try {
			// Casting through the wildcard Serializer type lets the compiler accept the unchecked
			// cast to this generic DefaultLogicalOffsetSerializer type.
			objectRecordSerializer = (DefaultLogicalOffsetSerializer<MemoryDumpObjectRecord, EmitterType, ResolverType>) (Serializer<?, ?, ?, ?, ?, ?>) MemoryDumpSerializationFactory
					.getInstance().getSerializer(MemoryDumpObjectRecord.class,
							currentVersion);
		} catch (Exception e) {
			// Any failure in the lookup, including a ClassCastException if the factory returns
			// some other serializer type, is rethrown as IllegalStateException with the original
			// cause kept.
			throw new IllegalStateException(
					"Could not get serializer for MemoryDumpObjectRecord", e);
		}

	}

}
