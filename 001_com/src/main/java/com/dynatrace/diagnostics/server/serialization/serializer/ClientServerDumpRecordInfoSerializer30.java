/*
 * Reads and writes the fields that dump records share: id, GC size, the reference-from-to-class
 * flag, shallow size, strings for field name, field signature and generic signature, and a
 * reference-kind byte. The class and object serializers call these methods first and append their
 * own fields afterwards. Changing this order or adding a field therefore shifts the layout of
 * both.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerDumpRecordInfoSerializer30<DumpRecordType extends DumpRecordInfo, EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends DefaultSerializer<DumpRecordType, EmitterType, ResolverType> {

	public ClientServerDumpRecordInfoSerializer30(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public DumpRecordType deserialize(DataInputInterface dii, ResolverType cri) throws IOException {
		// The one-argument form cannot pick a concrete record type, so it always throws.
		// Subclasses override it, and direct callers use the two-argument overload with an
		// existing record.
		throw new UnsupportedOperationException("Unable to instantiate DumpRecordInfo as it is abstract!");
	}

	@Override
	public void deserialize(DumpRecordType dumpRecordInfo, DataInputInterface dii, ResolverType cri) throws IOException {
		// The read order here must mirror serialize exactly, since the stream carries no field
		// names.
		dumpRecordInfo.setId(dii.readInt());
		
		dumpRecordInfo.setGCSize(dii.readLong());
		dumpRecordInfo.setIsReferenceFromToClass(dii.readBoolean());
		dumpRecordInfo.setShallowSize(dii.readLong());
		
		dumpRecordInfo.setFieldName(cri.resolveString(dii));
		dumpRecordInfo.setFieldSignature(cri.resolveString(dii));
		dumpRecordInfo.setGenericSignature(cri.resolveString(dii));
		dumpRecordInfo.setReferenceKind(dii.readByte());
	}

	@Override
	public void serialize(DumpRecordType dumpRecordInfo, DataOutputInterface doi, EmitterType cei) throws IOException {
		doi.writeInt(dumpRecordInfo.getId());
		
		doi.writeLong(dumpRecordInfo.getGCSize());
		doi.writeBoolean(dumpRecordInfo.isReferenceFromToClass());	
		doi.writeLong(dumpRecordInfo.getShallowSize());
		
		cei.emitString(doi, dumpRecordInfo.getFieldName());
		cei.emitString(doi, dumpRecordInfo.getFieldSignature());
		cei.emitString(doi, dumpRecordInfo.getGenericSignature());
		doi.writeByte(dumpRecordInfo.getReferenceKind());
	}

	@Override
	public DefaultSerializer<DumpRecordType, EmitterType, ResolverType> newInstance(Version currentVersion) {
        return new ClientServerDumpRecordInfoSerializer30<DumpRecordType, EmitterType, ResolverType>(currentVersion);
	}

}
