/*
 * Reads and writes a class record in a newer layout. The fields are name, instance count, size, a
 * long placeholder, GC size, flags, and three int start positions for instances, referrers and
 * referees. performFixup writes one of two regions again, chosen by the record's fixupType, and
 * returns that region's byte offset within the fixed 45-byte entry. The one-argument deserialize
 * creates a record and fills it through the two-argument form.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpBaseRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

public class MemoryDumpClassRecordSerializer31<EmitterType extends DumpEmitterInterface, ResolverType extends DumpResolverInterface> extends DefaultLogicalOffsetSerializer<MemoryDumpClassRecord, EmitterType, ResolverType> {
	private static final Logger logger = Logger.getLogger(MemoryDumpClassRecordSerializer31.class.getName());

	public MemoryDumpClassRecordSerializer31(Version version) {
		super(version);
	}

	@Override
	public DefaultSerializer<MemoryDumpClassRecord, EmitterType, ResolverType> newInstance(Version version) {
		return new MemoryDumpClassRecordSerializer31<EmitterType,ResolverType>(version);
	}

	@Override
	public void deserialize(MemoryDumpClassRecord object, DataInputInterface dii, ResolverType dri) throws IOException {
		// Unlike the 3.0 layout, the name comes first, and it is read with resolveString rather
		// than resolveStringDirect.
		object.setClassName(dri.resolveString(dii));
		object.setInstanceCount(dii.readInt());
		object.setSize(dii.readLong());
		
		// The placeholder is read and dropped so that the GC size lines up with what serialize
		// writes.
		dii.readLong();//instance size -> not needed
		object.setGCSize(dii.readLong());
		object.setFlags(dii.readByte());
		
		// Only the low int of each start position is in the stream, so the byte argument is set to
		// 0 for all three.
		object.setStartInstances(dii.readInt(), (byte)0);
		object.setStartReferrers(dii.readInt(), (byte)0);
		object.setStartReferees(dii.readInt(), (byte)0);
	}
	
	@Override
	public MemoryDumpClassRecord deserialize(DataInputInterface dii, ResolverType dri) throws IOException {
		MemoryDumpClassRecord classRec=new MemoryDumpClassRecord();
		deserialize(classRec, dii, dri);
		return classRec;
	}
	
	@Override
	public void serialize(MemoryDumpClassRecord object, DataOutputInterface doi, EmitterType dei) throws IOException {
		dei.emitString(doi,object.getClassName());
		doi.writeInt(object.getInstanceCount());
		doi.writeLong(object.getSize());

		doi.writeLong(0L);//dummy instance size
		
		doi.writeLong(object.getGCSize());
		doi.writeByte(object.getFlags());
		
		// Only the low ints are written here, which matches the three readInt calls in
		// deserialize.
		doi.writeInt(object.getStartInstancesLowInt());
		doi.writeInt(object.getStartReferrersLowInt());
		doi.writeInt(object.getStartRefereesLowInt());
	}
	
	@Override
	public int performFixup(MemoryDumpClassRecord object, BufferManagerInterface<ByteBuffer> bmi) throws IOException {
		// The offsets follow from entrySize 45, counting the name as 4 bytes. The name sits at 0,
		// count at 4, size at 8, placeholder at 16, GC size at 24, flags at 32, and the start ints
		// at 33.
		if(object.fixupType==MemoryDumpBaseRecord.FixupType.ReferenceList){
			bmi.writeInt(object.getStartInstancesLowInt());
			bmi.writeInt(object.getStartReferrersLowInt());
			bmi.writeInt(object.getStartRefereesLowInt());
			// 33 is the offset of the first start int, after 4 + 4 + 8 + 8 + 8 + 1 bytes.
			return 33;
		}
		else if(object.fixupType==MemoryDumpBaseRecord.FixupType.SizesAndFlags){
			bmi.writeLong(0L);
			bmi.writeLong(object.getGCSize());
			bmi.writeByte(object.getFlags());
			// 16 is the offset of the placeholder, and the write covers placeholder, GC size and
			// flags (17 bytes).
			return 16;
		}
		else{
			// Any other fixup type writes nothing and returns -1 instead of an offset.
			logger.severe("invalid fixup type:"+object.fixupType);
			return -1;
		}
	}

	@Override
	public int entrySize() {
		// 45 = 4 (name) + 4 (count) + 8 (size) + 8 (placeholder) + 8 (GC size) + 1 (flags) + 3 * 4
		// (start ints).
		return 45;
	}
}
