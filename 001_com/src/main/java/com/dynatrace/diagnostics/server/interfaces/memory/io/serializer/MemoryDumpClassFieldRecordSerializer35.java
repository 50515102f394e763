/*
 * Reads and writes one class field record of a memory dump. The record holds four ints (class id,
 * field index, modifier, and the public next field), followed by three strings sent through
 * resolveString and emitString. Records have a fixed entry size, and the one-argument deserialize
 * creates a record and fills it through the two-argument form.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassFieldRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class MemoryDumpClassFieldRecordSerializer35<EmitterType extends DumpEmitterInterface, ResolverType extends DumpResolverInterface> extends DefaultLogicalOffsetSerializer<MemoryDumpClassFieldRecord, EmitterType, ResolverType> {

	public MemoryDumpClassFieldRecordSerializer35(Version version) {
		super(version);
	}

	@Override
	public DefaultSerializer<MemoryDumpClassFieldRecord, EmitterType, ResolverType> newInstance(Version version) {
		return new MemoryDumpClassFieldRecordSerializer35<EmitterType,ResolverType>(version);
	}

	@Override
	public void deserialize(MemoryDumpClassFieldRecord object, DataInputInterface dii, ResolverType dri) throws IOException {
		object.setClassId(dii.readInt());
		object.setFieldIdx(dii.readInt());
		
		object.setFieldModifier(dii.readInt());
		// next is accessed as a plain field, and it holds the same 4-byte slot in both directions.
		object.next=dii.readInt();
		
		// The name, field signature and generic signature must be read in the same order that
		// serialize emits them.
		object.setFieldName(dri.resolveString(dii));
		object.setFieldSignature(dri.resolveString(dii));
		object.setGenericSignature(dri.resolveString(dii));
	}
	
	@Override
	public MemoryDumpClassFieldRecord deserialize(DataInputInterface dii, ResolverType dri) throws IOException {
		// A new record is filled by the two-argument overload, so both read paths share one field
		// order.
		MemoryDumpClassFieldRecord classRec=new MemoryDumpClassFieldRecord();
		deserialize(classRec, dii, dri);
		return classRec;
	}

	@Override
	public void serialize(MemoryDumpClassFieldRecord object, DataOutputInterface doi, EmitterType dei) throws IOException {
		doi.writeInt(object.getClassId());
		doi.writeInt(object.getFieldIdx());
		
		doi.writeInt(object.getFieldModifier());
		doi.writeInt(object.next);
		dei.emitString(doi, object.getFieldName());
		dei.emitString(doi, object.getFieldSignature());
		dei.emitString(doi, object.getGenericSignature());
	}

	@Override
	public int entrySize() {
		// The entry is 7 * 4 = 28 bytes: seven 4-byte slots, one for each of the seven values that
		// serialize writes.
		return 7*4;
	}

}
