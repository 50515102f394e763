/*
 * Reads and writes an object-record row that, compared with MemoryDumpObjectRecordSerializer31,
 * drops the always-zero long and adds single referee/referrer kind and field index, a dominator ID
 * and a dominated-IDs list start. deserialize adapts to the dump version held in currentVersion.
 * For older builds it clears or remaps the flag byte, and before version5BytePointers it turns
 * 4-byte logical list starts into a 5-byte low int plus high byte. serialize always writes the
 * 42-byte, 5-byte-pointer form. performFixup overwrites one group of fields in a written row
 * according to fixupType and returns that group's byte position in the row.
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
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpIOFactoryInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReader31;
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
public class MemoryDumpObjectRecordSerializer35<ObjectRecordType extends MemoryDumpObjectRecord, EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends
		DefaultLogicalOffsetSerializer<ObjectRecordType, EmitterType, ResolverType> {
	/** Logger. */
	private static final Logger logger = Logger
			.getLogger(MemoryDumpObjectRecordSerializer35.class.getName());
	/** Version 4.0.0.2805. */
	private static final Version version4_0_0_2805 = new Version(4, 0, 0, 2805);

	/**
	 * Create custom Serializer.
	 * 
	 * @param version
	 *            the current version.
	 */
	public MemoryDumpObjectRecordSerializer35(Version version) {
		super(version);
	}

	@Override
	public Serializer<ObjectRecordType, ObjectRecordType, EmitterType, ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		// The new instance re-evaluates every version check in deserialize and entrySize against
		// the given version, so its read path and row size may differ from this one.
		return new MemoryDumpObjectRecordSerializer35<ObjectRecordType, EmitterType, ResolverType>(
				version);
	}

	@Override
	public ObjectRecordType deserialize(DataInputInterface input,
			ResolverType resolver) throws IOException {
		// Builds a plain MemoryDumpObjectRecord and fills it through the three-argument overload
		// below.
		ObjectRecordType record = (ObjectRecordType) new MemoryDumpObjectRecord();
		deserialize(record, input, resolver);
		return record;
	}

	@Override
	public void deserialize(ObjectRecordType record, DataInputInterface input,
			ResolverType resolver) throws IOException {

		// Fields are read strictly in the order serialize writes them. The flag adjustments below
		// change only the local copy and never consume extra bytes.
		int classID = input.readInt();
		int shallowSize = input.readInt();
		long gcSize = input.readLong();
		byte flags = input.readByte();
		// The checks run oldest first, so a dump below 3.5.0 never reaches the 16/32 remapping
		// branch.
		if (currentVersion.isVersionLess(Version.version_3_5_0_release)) {
			/*
			 * flags of dumps older than 3.5.0 are ignored
			 */
			flags = 0;
		} else if (currentVersion.isVersionLess(version4_0_0_2805)) {
			/*
			 * in older builds, objects with both flags 32 and 16 set get
			 * flag 1 instead
			 */
			boolean wasMarked = DumpClassInfo.static_isFlag(flags,
					(byte) 32);
			boolean markedForCollection = DumpClassInfo.static_isFlag(flags,
					(byte) 16);
			// Example: a stored 48 (bits 32 and 16 both set) is replaced by 1, while a byte with
			// only one of the two bits set is kept as read.
			if (wasMarked && markedForCollection) {
				flags = DumpClassInfo.static_setFlag(flags,
						(byte) 1, true);
				flags = DumpClassInfo.static_setFlag(flags,
						(byte) 16, false);
				flags = DumpClassInfo.static_setFlag(flags,
						(byte) 32, false);
			}
		}

		// From version5BytePointers on, each list start is stored as an int followed by a high
		// byte (5 bytes in all), and the reads must keep that int-then-byte order.
		if (currentVersion
				.isVersionGreaterOrEqual(MemoryDumpIOFactoryInterface.version5BytePointers)) {
			record.setStartReferrers(input.readInt(), input.readByte());
			record.setStartReferees(input.readInt(), input.readByte());
		} else { // older dumps use 4-byte logical pointers, convert them
			// Both 4-byte values are read first. Each then passes through the two
			// MemoryDumpReader31 converters, one giving the low int and one the high byte, so the
			// record always holds the 5-byte form whatever the dump version.
			int startReferrers = input.readInt();
			int startReferees = input.readInt();
			record.setStartReferrers(
					MemoryDumpReader31
							.convert4BytePointerLogicalTo5BytePointerPhyiscalLowInt(startReferrers),
					MemoryDumpReader31
							.convert4BytePointerLogicalTo5BytePointerPhysicalHighByte(startReferrers));
			record.setStartReferees(
					MemoryDumpReader31
							.convert4BytePointerLogicalTo5BytePointerPhyiscalLowInt(startReferees),
					MemoryDumpReader31
							.convert4BytePointerLogicalTo5BytePointerPhysicalHighByte(startReferees));
		}

		record.setClassID(classID);
		record.setShallowSize(shallowSize);
		record.setGCSize(gcSize);
		record.setFlags(flags);

		// Kind byte, field-index short, kind byte, field-index short: 6 bytes, with the same
		// layout in every version.
		record.setSingleRefereeKind(input.readByte());
		record.setSingleRefereeFieldIdx(input.readShort());
		record.setSingleReferrerKind(input.readByte());
		record.setSingleReferrerFieldIdx(input.readShort());

		// The dominator ID is a plain int in every version; only the width of the dominated-IDs
		// start that follows changes.
		record.setDominatorID(input.readInt());
		if (currentVersion
				.isVersionGreaterOrEqual(MemoryDumpIOFactoryInterface.version5BytePointers)) {
			record.setStartDominatedIDs(input.readInt(), input.readByte());
		} else { // older dumps use 4-byte logical pointers, convert them
			// Same 4-byte to 5-byte conversion as for the reference list starts above.
			int startDominatedIDs = input.readInt();
			record.setStartDominatedIDs(
					MemoryDumpReader31
							.convert4BytePointerLogicalTo5BytePointerPhyiscalLowInt(startDominatedIDs),
					MemoryDumpReader31
							.convert4BytePointerLogicalTo5BytePointerPhysicalHighByte(startDominatedIDs));
		}
	}

	@Override
	public void serialize(ObjectRecordType record, DataOutputInterface output,
			EmitterType emitter) throws IOException {
		// Always writes the 5-byte-pointer layout of 42 bytes, whatever currentVersion says, with
		// each high byte directly after its low int as deserialize expects.
		output.writeInt(record.getClassID());
		// Shallow size is narrowed to int; a value above Integer.MAX_VALUE would wrap.
		output.writeInt((int) record.getShallowSize());
		output.writeLong(record.getGCSize());
		output.writeByte(record.getFlags());

		output.writeInt(record.getStartReferrersLowInt());
		output.writeByte(record.getStartReferrersHighByte());

		output.writeInt(record.getStartRefereesLowInt());
		output.writeByte(record.getStartRefereesHighByte());

		// write out the single referrer and referee
		output.writeByte(record.getSingleRefereeKind());
		output.writeShort(record.getSingleRefereeFieldIdx());
		output.writeByte(record.getSingleReferrerKind());
		output.writeShort(record.getSingleReferrerFieldIdx());

		// write out the dominator and the dominated IDs
		output.writeInt(record.getDominatorID());

		// low 32-bit
		output.writeInt(record.getStartDominatedIDsLowInt());
		// high byte
		output.writeByte(record.getStartDominatedIDsHighByte());
	}

	@Override
	public int performFixup(ObjectRecordType record,
			BufferManagerInterface<ByteBuffer> bufferManager) throws IOException {

		// Fill in reference list into row.
		if (record.fixupType == MemoryDumpBaseRecord.FixupType.ReferenceList) {
			// Rewrites 16 bytes starting after classID, shallowSize, gcSize and flags, at 4 + 4 +
			// 8 + 1 = 17, the value returned.
			bufferManager.writeInt(record.getStartReferrersLowInt());
			bufferManager.writeByte(record.getStartReferrersHighByte());

			bufferManager.writeInt(record.getStartRefereesLowInt());
			bufferManager.writeByte(record.getStartRefereesHighByte());

			// write out the single referrer and referee
			bufferManager.writeByte(record.getSingleRefereeKind());
			bufferManager.writeShort(record.getSingleRefereeFieldIdx());
			bufferManager.writeByte(record.getSingleReferrerKind());
			bufferManager.writeShort(record.getSingleReferrerFieldIdx());
			return 17;
		}
		// Fill in gc size and flags.
		else if (record.fixupType == MemoryDumpBaseRecord.FixupType.SizesAndFlags) {
			// gcSize and flags start right after the two leading ints, at position 8, and 9 bytes
			// are rewritten.
			bufferManager.writeLong(record.getGCSize());
			bufferManager.writeByte(record.getFlags());
			return 8;
		}
		else if (record.fixupType == MemoryDumpBaseRecord.FixupType.Dominators) {
			// write out the dominator
			bufferManager.writeInt(record.getDominatorID());

			// write out the start of the dominated IDs: low part
			bufferManager.writeInt(record.getStartDominatedIDsLowInt());
			// high part
			bufferManager.writeByte(record.getStartDominatedIDsHighByte());

			// 33 is the dominator ID's position: 17, plus 5 + 5 for the two list starts, plus 6
			// for the single referee/referrer fields.
			return 33;
		} else if (record.fixupType == MemoryDumpBaseRecord.FixupType.GCSize) {
			// Write out the gc size only
			bufferManager.writeLong(record.getGCSize());
			// Only the 8-byte gc size is rewritten, and it also sits at position 8.
			return 8;
		}
		// Unrecognized fixup types write nothing and return -1.
		logger.severe("unknown fixup-type:" + record.fixupType);
		return -1;

	}

	/**
	 * 4 + 4 + 8 + 1 + 4 + 4 + 6 + 4 + 4 = 39 when the three list starts are plain ints.
	 * version5BytePointers and later add one high byte to each of the three, giving 42.
	 */
	@Override
	public int entrySize() {
		// classID = 4
		// shallowSize = 4
		// gcSize = 8
		// flags = 1
		// startReferrers = 4 (+ 1 high byte with 5 byte pointers)
		// startReferees = 4 (+ 1 high byte with 5 byte pointers)
		//
		// SingleRefereeType = 1
		// SingleRefereeFieldID = 2
		// SingleReferrerType = 1
		// SingleReferrerFieldID = 2
		//
		// dominatorID = 4
		// startDominatedIDs = 4 (+ 1 high byte with 5 byte pointers)

		if (currentVersion
				.isVersionLess(MemoryDumpIOFactoryInterface.version5BytePointers))
			return 39;

		return 42;
	}
}
