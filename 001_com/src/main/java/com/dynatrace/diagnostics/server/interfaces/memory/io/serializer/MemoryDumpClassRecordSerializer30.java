/*
 * Reads and writes a class record of a memory dump. The layout is int class id, long size, int
 * instance count, a long placeholder, long GC size, the class name as a direct string, and a byte
 * of flags. performFixup writes the numeric part again through a buffer manager and returns where
 * that part starts. The one-argument deserialize creates a record and fills it through the
 * two-argument form.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MemoryDumpClassRecordSerializer30<EmitterType extends DumpEmitterInterface, ResolverType extends DumpResolverInterface> extends DefaultLogicalOffsetSerializer<MemoryDumpClassRecord, EmitterType, ResolverType> {

	public MemoryDumpClassRecordSerializer30(Version version) {
		super(version);
	}

	@Override
	public DefaultSerializer<MemoryDumpClassRecord, EmitterType, ResolverType> newInstance(Version version) {
		return new MemoryDumpClassRecordSerializer30<EmitterType,ResolverType>(version);
	}

	@Override
	public void deserialize(MemoryDumpClassRecord object, DataInputInterface dii, ResolverType dri) throws IOException {
		object.setClassID(dii.readInt());
		object.setSize(dii.readLong());
		object.setInstanceCount(dii.readInt());
		
		// The placeholder long is still consumed, so that the GC size and later fields are read at
		// their right positions.
		dii.readLong();//instance size -> not needed
		object.setGCSize(dii.readLong());
		object.setClassName(dri.resolveStringDirect(dii));
		object.setFlags(dii.readByte());
	}

	@Override
	public MemoryDumpClassRecord deserialize(DataInputInterface dii, ResolverType dri) throws IOException {
		MemoryDumpClassRecord classRec=new MemoryDumpClassRecord();
		deserialize(classRec, dii, dri);
		return classRec;
	}
	
	@Override
	public void serialize(MemoryDumpClassRecord object, DataOutputInterface doi, EmitterType dei) throws IOException {
		doi.writeInt(object.getClassID());
		doi.writeLong(object.getSize());
		doi.writeInt(object.getInstanceCount());
		
		// A zero fills the placeholder slot, keeping the layout that deserialize expects.
		doi.writeLong(0L);//dummy instance size
		doi.writeLong(object.getGCSize());
		
		dei.emitStringDirect(doi,object.getClassName());
		doi.writeByte(object.getFlags());
	}
	
	@Override
	public int performFixup(MemoryDumpClassRecord object, BufferManagerInterface<ByteBuffer> bmi) throws IOException {
		// Writes size, count, placeholder and GC size in the same order as serialize. That is 8 +
		// 4 + 8 + 8 = 28 bytes.
		bmi.writeLong(object.getSize());
		bmi.writeInt(object.getInstanceCount());
		bmi.writeLong(0L);
		bmi.writeLong(object.getGCSize());
		
		// The 4 is the length of the class id int in front of size, so the rewritten block starts
		// at byte 4 of the record.
		return 4;//stream offset of size
	}
}
