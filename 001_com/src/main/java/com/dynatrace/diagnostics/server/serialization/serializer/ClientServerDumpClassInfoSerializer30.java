/*
 * Reads and writes a class entry of a memory dump. The shared record fields handled by
 * ClientServerDumpRecordInfoSerializer30 come first, followed by the instance count, flags, class
 * name and summed GC size. Serialize and deserialize must keep exactly the same field order,
 * because the stream carries no field tags.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerDumpClassInfoSerializer30<DumpRecordType extends DumpClassInfo, EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends ClientServerDumpRecordInfoSerializer30<DumpRecordType, EmitterType, ResolverType> {

	public ClientServerDumpClassInfoSerializer30(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public DumpRecordType deserialize(DataInputInterface dii, ResolverType cri) throws IOException {
		// Always builds a plain DumpClassInfo, whatever DumpRecordType is. To fill an object of
		// another type, call the two-argument overload with that object.
		DumpClassInfo dumpClassInfo = new DumpClassInfo();
		deserialize((DumpRecordType) dumpClassInfo, dii, cri);
		return (DumpRecordType) dumpClassInfo;
	}

	@Override
	public void deserialize(DumpRecordType dumpClassInfo, DataInputInterface dii, ResolverType cri) throws IOException {
		// The base fields must be read first, because serialize writes them before the class
		// fields.
		super.deserialize(dumpClassInfo, dii, cri);
		
		dumpClassInfo.setInstanceCount(dii.readInt());
		dumpClassInfo.setFlags(dii.readByte());
		// The class name is read through the resolver rather than read raw, to match emitString on
		// the write side.
		dumpClassInfo.setClassName(cri.resolveString(dii));
		dumpClassInfo.setSumGCSizeInstances(dii.readLong());
	}

	@Override
	public void serialize(DumpRecordType dumpClassInfo, DataOutputInterface doi, EmitterType cei) throws IOException {
		super.serialize(dumpClassInfo, doi, cei);
		
		doi.writeInt(dumpClassInfo.getInstanceCount());
		doi.writeByte(dumpClassInfo.getFlags());
		cei.emitString(doi, dumpClassInfo.getClassName());
		doi.writeLong(dumpClassInfo.getSumGCSizeInstances());
	}
	
	@Override
	public DefaultSerializer<DumpRecordType, EmitterType, ResolverType> newInstance(Version currentVersion) {
        return new ClientServerDumpClassInfoSerializer30<DumpRecordType, EmitterType, ResolverType>(currentVersion);
    }

}
