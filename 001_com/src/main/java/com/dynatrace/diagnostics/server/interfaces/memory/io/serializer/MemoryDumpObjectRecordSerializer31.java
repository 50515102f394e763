/*
 * Reads and writes a fixed 33-byte row for a memory-dump object record. The row holds class ID,
 * shallow size, a long that is always zero, GC size, a flag byte, and the low 32 bits of the
 * referrer and referee list starts. serialize and deserialize walk the same field order, so a
 * change to one must be mirrored in the other and in entrySize. performFixup rewrites one group of
 * fields in a row that was already written, chosen by the record's fixupType, and returns a number
 * equal to that group's byte position in the row.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.Serializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpBaseRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

/**
 * Serialization and Deserialization of
 * {@link com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord}.
 */
public class MemoryDumpObjectRecordSerializer31<ObjectRecordType extends MemoryDumpObjectRecord, EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends
		DefaultLogicalOffsetSerializer<ObjectRecordType, EmitterType, ResolverType> {
	/** Logger. */
	private static final Logger logger = Logger
			.getLogger(MemoryDumpObjectRecordSerializer31.class.getName());

	/**
	 * Create custom Serializer.
	 * 
	 * @param version
	 *            the current version.
	 */
	public MemoryDumpObjectRecordSerializer31(Version version) {
		super(version);
	}

	@Override
	public Serializer<ObjectRecordType, ObjectRecordType, EmitterType, ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		// No method here reads the version, so the new instance uses the same layout and differs
		// only in the version it holds.
		return new MemoryDumpObjectRecordSerializer31<ObjectRecordType, EmitterType, ResolverType>(version);
	}

	@Override
	public ObjectRecordType deserialize(DataInputInterface input,
			ResolverType resolver) throws IOException {
		// Builds a plain MemoryDumpObjectRecord; the weak-reference serializer in this package
		// creates its own record type instead and calls the three-argument overload, which fills
		// an existing record.
		ObjectRecordType record = (ObjectRecordType) new MemoryDumpObjectRecord();
		deserialize(record, input, resolver);
		return record;
	}

	@Override
	public void deserialize(ObjectRecordType record, DataInputInterface input,
			ResolverType resolver) throws IOException {
		// All seven fields are read before the record is touched, so an IOException partway
		// through the row leaves the record unchanged.
		int classID = input.readInt();
		int shallowSize = input.readInt();
		// The 8 bytes must still be consumed so that gcSize and the following fields are read from
		// their proper positions.
		input.readLong(); // unused long, always written as 0
		long gcSize = input.readLong();
		byte flags = input.readByte();
		int startReferrers = input.readInt();
		int startReferees = input.readInt();
		record.setClassID(classID);
		record.setShallowSize(shallowSize);
		record.setGCSize(gcSize);
		record.setFlags(flags);
		// This layout stores only 32-bit list starts, so the high byte of the 5-byte pointer form
		// is set to 0.
		record.setStartReferrers(startReferrers, (byte) 0);
		record.setStartReferees(startReferees, (byte) 0);
	}

	@Override
	public void serialize(ObjectRecordType record, DataOutputInterface output,
			EmitterType emitter) throws IOException {
		output.writeInt(record.getClassID());
		// Shallow size is narrowed to int; a value above Integer.MAX_VALUE would wrap to a
		// negative number in the row.
		output.writeInt((int) record.getShallowSize());
		output.writeLong(0L); // unused long, always 0
		output.writeLong(record.getGCSize());
		output.writeByte(record.getFlags());
		// Only the low ints are written, so any high byte set on the record is dropped;
		// deserialize restores it as 0.
		output.writeInt(record.getStartReferrersLowInt());
		output.writeInt(record.getStartRefereesLowInt());
	}

	@Override
	public int performFixup(ObjectRecordType record,
			BufferManagerInterface<ByteBuffer> bufferManager) throws IOException {
		// Fill in flags and reference list into row.
		if (record.fixupType == MemoryDumpBaseRecord.FixupType.ReferenceList) {
			// Rewrites the 9 bytes from flags to the end of the row; 24 is where flags sit: 4 + 4
			// + 8 + 8.
			bufferManager.writeByte(record.getFlags());
			bufferManager.writeInt(record.getStartReferrersLowInt());
			bufferManager.writeInt(record.getStartRefereesLowInt());
			return 24;

		}
		// Fill in the unused long, gc size and flags.
		else if (record.fixupType == MemoryDumpBaseRecord.FixupType.SizesAndFlags) {
			// Rewrites 17 bytes starting right after class ID and shallow size, at position 4 + 4
			// = 8. The zero long is written again so that gcSize and flags land at their usual
			// offsets.
			bufferManager.writeLong(0L); // unused long, always 0
			bufferManager.writeLong(record.getGCSize());

			bufferManager.writeByte(record.getFlags());
			return 8;
		}
		// Any other fixup type writes nothing and yields -1.
		logger.severe("unknown fixup-type:" + record.fixupType);
		return -1;
	}

	/**
	 * 4 * 4 covers the four int fields and 2 * 8 the two longs: 16 + 1 + 16 = 33, the byte count
	 * serialize writes.
	 */
	@Override
	public int entrySize() {
		// classID = 4
		// shallowSize = 4
		// unused long = 8
		// gcSize = 8
		// flags = 1
		// startReferrers = 4
		// startReferees = 4

		return 4 * 4 + 1 + 2 * 8;
	}
}
