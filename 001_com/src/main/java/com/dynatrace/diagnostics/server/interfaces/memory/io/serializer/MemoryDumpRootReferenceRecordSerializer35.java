/*
 * Reads and writes a 9-byte root-reference record: object ID, stack thread ID and a root kind
 * byte, in the same order in both directions. deserialize checks the kind against the range 32 to
 * 41 but only logs a warning when it falls outside, and keeps the value as read. The layout has no
 * version checks, so newInstance only binds a new version.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.Serializer;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpRootReferenceRecord;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Serialization and Deserialization of
 * {@link MemoryDumpRootReferenceRecord}.
 */
public class MemoryDumpRootReferenceRecordSerializer35<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends
		DefaultLogicalOffsetSerializer<MemoryDumpRootReferenceRecord, EmitterType, ResolverType> {

	/** Logger. */
	private static Logger logger = Logger
			.getLogger(MemoryDumpRootReferenceRecordSerializer35.class
					.getName());

	@Override
	public Serializer<MemoryDumpRootReferenceRecord, MemoryDumpRootReferenceRecord, EmitterType, ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		return new MemoryDumpRootReferenceRecordSerializer35<EmitterType, ResolverType>(
				version);
	}

	public MemoryDumpRootReferenceRecordSerializer35(Version version) {
		super(version);
	}

	@Override
	public MemoryDumpRootReferenceRecord deserialize(DataInputInterface input,
			ResolverType resolver) throws IOException {
		// A fresh record is built on every call and filled field by field in stream order.
		MemoryDumpRootReferenceRecord record = new MemoryDumpRootReferenceRecord();
		// read object ID
		record.setObjectID(input.readInt());
		// read thread ID
		record.setStackThreadId(input.readInt());
		// The kind is held in a local so it can be checked before it is stored. Java bytes are
		// signed, so a stored value above 127 reads as negative and also fails the range check.
		final byte rootKind = input.readByte();

		// valid root kinds range from 32 to 41
		if (rootKind < 32
				|| rootKind > 41) {
			// Out-of-range kinds are logged, not rejected: the record still gets the value and
			// reading carries on with the next record.
			logger.warning("invalid root-reference kind: " + rootKind);
		}
		// read root kind
		record.setRootKind(rootKind);
		return record;
	}

	@Override
	public void serialize(MemoryDumpRootReferenceRecord record,
			DataOutputInterface output, EmitterType emitter) throws IOException {
		// Write order must match the three reads in deserialize: int, int, byte.
		output.writeInt(record.getObjectID());
		output.writeInt(record.getStackThreadId());
		output.writeByte(record.getRootKind());
	}
}
