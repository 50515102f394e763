/*
 * Reads and writes one memory-dump object record. A leading element-type byte chooses between a
 * plain object record and a weak-reference record that carries allocation-site details. After the
 * type come the object id, class id, shallow size, a zero placeholder long, the GC size and a
 * second zero placeholder. Weak-reference records then add four strings and two ints. performFixup
 * rewrites the placeholder and GC size pair in a buffer that has already been written.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.Serializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFileIndexRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpWeakRefRecord;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MemoryDumpObjectRecordSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends
		DefaultLogicalOffsetSerializer<MemoryDumpObjectRecord, EmitterType, ResolverType> {

	public MemoryDumpObjectRecordSerializer30(Version currentVersion) {
		super(currentVersion);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Serializer<MemoryDumpObjectRecord, MemoryDumpObjectRecord, EmitterType, ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		return (Serializer<MemoryDumpObjectRecord, MemoryDumpObjectRecord, EmitterType, ResolverType, NoContext, NoContext>) new MemoryDumpObjectRecordSerializer30<EmitterType, ResolverType>(
				version);
	}

	@Override
	public MemoryDumpObjectRecord deserialize(DataInputInterface input,
			ResolverType resolver) throws IOException {
		// The byte is the ordinal written by serialize. The switch below accepts only Object and
		// WeakRef; any other type throws IllegalArgumentException after the fixed fields have been
		// consumed.
		MemoryDumpFileIndexRecord.ElementType type = MemoryDumpFileIndexRecord.ElementType
				.fromOrd(input.readByte());

		int objectID = input.readInt();

		int classID = input.readInt();

		long shallowSize = input.readLong();

		// This long and the one after gcSize are placeholders that serialize always writes as 0.
		// Both are read only to advance the stream and are then dropped.
		input.readLong();

		long gcSize = input.readLong();

		input.readLong();

		MemoryDumpObjectRecord objectRecord;
		switch (type) {
		case Object:
			objectRecord = new MemoryDumpObjectRecord();
			break;
		case WeakRef: {
			MemoryDumpWeakRefRecord weakRefRecord = new MemoryDumpWeakRefRecord();
			objectRecord = weakRefRecord;

			// The four strings go through resolveString and must come in the order serialize emits
			// them: app domain, alloc class, alloc method, file name. Line number and tag id
			// follow.
			weakRefRecord.setAppDomain(resolver.resolveString(input));
			weakRefRecord.setAllocClassName(resolver.resolveString(input));
			weakRefRecord.setAllocMethodName(resolver.resolveString(input));
			weakRefRecord.setFileName(resolver.resolveString(input));
			weakRefRecord.setLineNumber(input.readInt());
			weakRefRecord.setTagId(input.readInt());
			break;
		}
		default:
			throw new IllegalArgumentException(
					"Unable to read memory dump record of type: " + type);
		}

		objectRecord.setObjectID(objectID);
		objectRecord.setClassID(classID);
		objectRecord.setShallowSize(shallowSize);
		// calculated GC size, we are using it as internal variable for
		// transporting aggregated gcSize
		objectRecord.setGCSize(gcSize);
		return objectRecord;
	}

	@Override
	public void serialize(MemoryDumpObjectRecord input,
			DataOutputInterface res, EmitterType emitter) throws IOException {
		// The field order must mirror deserialize. The type byte is the enum ordinal, so
		// reordering the ElementType constants would change how stored records decode.
		res.writeByte((byte) input.getElementType().ordinal());
		res.writeInt(input.getObjectID());
		res.writeInt(input.getClassID());
		res.writeLong(input.getShallowSize());
		res.writeLong(0);
		res.writeLong(input.getGCSize());
		res.writeLong(0);
		switch (input.getElementType()) {
		case Object:
			break;
		case WeakRef: {
			// A WeakRef element type must come from a MemoryDumpWeakRefRecord; otherwise this cast
			// throws ClassCastException.
			MemoryDumpWeakRefRecord wr = (MemoryDumpWeakRefRecord) input;
			emitter.emitString(res, wr.getAppDomain());
			emitter.emitString(res, wr.getAllocClassName());
			emitter.emitString(res, wr.getAllocMethodName());
			emitter.emitString(res, wr.getFileName());
			res.writeInt(wr.getLineNumber());
			res.writeInt(wr.getTagId());
			break;
		}
		default:
			throw new IllegalArgumentException(
					"Unable to read memory dump record of type: "
							+ input.getElementType());
		}
	}

	/**
	 * Rewrites the zero placeholder and then the GC size, the same pair and order serialize writes
	 * after the shallow size, so an aggregated GC size can be patched in. The count starts at 1,
	 * not 0 as in MemoryDumpObjectRecordSerializer301, giving 1 + 8 + 8 = 17.
	 */
	@Override
	public int performFixup(MemoryDumpObjectRecord entry,
			BufferManagerInterface<ByteBuffer> file) throws IOException {
		int ptr = 1;
		file.writeLong(0);
		ptr += 8;
		file.writeLong(entry.getGCSize());
		ptr += 8;
		return ptr;
	}

}
