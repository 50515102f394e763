/*
 * Reads and writes a fixed 17-byte index entry for a memory dump: one byte for the element type's
 * ordinal, then four ints for the offset and the start positions of the object, referrer and
 * referee lists. serialize and deserialize must keep the same field order. performFixup rewrites a
 * single field in place inside an entry that is already written, and the record's fixup type picks
 * which field.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFileIndexRecord;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

public class MemoryDumpIndexSerializer301<EmitterType extends EmitterInterface, ResolverType extends ResolverInterface> extends DefaultLogicalOffsetSerializer<MemoryDumpFileIndexRecord, EmitterType, ResolverType> {
	static Logger logger = Logger.getLogger(MemoryDumpIndexSerializer301.class.getName());
	
	public MemoryDumpIndexSerializer301(Version version) {
		super(version);
	}
	
	public DefaultSerializer<MemoryDumpFileIndexRecord, EmitterType, ResolverType> newInstance(Version version) {
		return new MemoryDumpIndexSerializer301<EmitterType, ResolverType>(version);
	}

	public MemoryDumpFileIndexRecord deserialize(DataInputInterface dataInput, ResolverType resolver) throws IOException {
		MemoryDumpFileIndexRecord record = new MemoryDumpFileIndexRecord();
		deserialize(record, dataInput, resolver);
		return record;
	}

	/**
	 * The field order mirrors serialize exactly. The element type is stored as its enum ordinal,
	 * so reordering that enum's constants would change how existing entries are read back.
	 */
	public void deserialize(MemoryDumpFileIndexRecord instance, DataInputInterface dataInput, ResolverType resolver) throws IOException {
		instance.setElementType(MemoryDumpFileIndexRecord.ElementType.fromOrd(dataInput.readByte()));
		instance.setOffset(dataInput.readInt());
		instance.setObjectListStart(dataInput.readInt());
		instance.setReferrerListStart(dataInput.readInt());
		instance.setRefereeListStart(dataInput.readInt());
	}

	public void serialize(MemoryDumpFileIndexRecord instance, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
		dataOutput.writeByte((byte)instance.getElementType().ordinal());
		dataOutput.writeInt(instance.getOffset());
		dataOutput.writeInt(instance.getObjectListStart());
		dataOutput.writeInt(instance.getReferrerListStart());
		dataOutput.writeInt(instance.getRefereeListStart());
	}

	/**
	 * Writes only the field named by the fixup type, at the buffer's current position, and returns
	 * that field's byte position within the entry. MainData writes the type byte and the offset
	 * and then falls through to return 0, which is where those fields begin.
	 */
	public int performFixup(MemoryDumpFileIndexRecord instance, BufferManagerInterface<ByteBuffer> buffer) throws IOException {
		switch(instance.getFixupType()) {
		case MainData:
			buffer.writeByte((byte)instance.getElementType().ordinal());
			buffer.writeInt(instance.getOffset());
			break;
		case ObjectList:
			buffer.writeInt(instance.getObjectListStart());
			// One byte of element type plus one 4-byte int (the offset) puts the object list start
			// at byte 5. Each later case adds one more int, giving 9 for the referrer list and 13
			// for the referee list.
			return 1 * 1 + 1 * 4;
		case ReferrerList:
			buffer.writeInt(instance.getReferrerListStart());
			return 1 * 1 + 2 * 4;
		case RefereeList:
			buffer.writeInt(instance.getRefereeListStart());
			return 1 * 1 + 3 * 4;
		}
		return 0;
	}

	/**
	 * One byte plus four 4-byte ints, the same bytes that serialize writes per entry.
	 */
	public int entrySize() {
		return 17;
	}
}
