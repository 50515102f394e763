/*
 * Reads and writes an object entry of a memory dump. The shared record fields from
 * ClientServerDumpRecordInfoSerializer30 come first, then the class ID, class name, flags, an
 * optional string value and a GC-size percentage byte. A boolean marker guards the optional value,
 * so the reader knows whether a string follows.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerDumpObjectInfoSerializer30<DumpObjectType extends DumpObjectInfo, EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends ClientServerDumpRecordInfoSerializer30<DumpObjectType, EmitterType, ResolverType> {

	public ClientServerDumpObjectInfoSerializer30(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public DumpObjectType deserialize(DataInputInterface dii, ResolverType cri) throws IOException {
		// Always creates a plain DumpObjectInfo, whatever DumpObjectType is. To fill another
		// object, call the two-argument overload.
		DumpObjectInfo dumpObjectInfo = new DumpObjectInfo();
		deserialize((DumpObjectType) dumpObjectInfo, dii, cri);
		return (DumpObjectType) dumpObjectInfo;
	}

	@Override
	public void deserialize(DumpObjectType dumpObjectInfo, DataInputInterface dii, ResolverType cri) throws IOException {
		super.deserialize(dumpObjectInfo, dii, cri);
		
		dumpObjectInfo.setClassID(dii.readInt());
		dumpObjectInfo.setClassName(cri.resolveString(dii));
		dumpObjectInfo.setFlags(dii.readByte());
		// A false marker means no string was written. The string value then stays as the new
		// object left it, and the next read is the percentage byte.
		if (dii.readBoolean()) {
			dumpObjectInfo.setStringValue(cri.resolveString(dii));
		}
		dumpObjectInfo.setPercentageOfGCSize(dii.readByte());
	}

	@Override
	public void serialize(DumpObjectType dumpObjectInfo, DataOutputInterface doi, EmitterType cei) throws IOException {
		super.serialize(dumpObjectInfo, doi, cei);
		
		doi.writeInt(dumpObjectInfo.getClassID());
		cei.emitString(doi, dumpObjectInfo.getClassName());
		doi.writeByte(dumpObjectInfo.getFlags());
		String instanceString = dumpObjectInfo.getStringValue();
		// Writing true followed by the string for a non-null value keeps the stream aligned with
		// the reader's boolean check. A null value writes only the false marker.
		doi.writeBoolean((instanceString != null));
		if (instanceString != null) {
			cei.emitString(doi, instanceString);
		}
		doi.writeByte(dumpObjectInfo.getPercentageOfGCSize());
	}

	@Override
	public DefaultSerializer<DumpObjectType, EmitterType, ResolverType> newInstance(Version currentVersion) {
        return new ClientServerDumpObjectInfoSerializer30<DumpObjectType, EmitterType, ResolverType>(currentVersion);
    }

}
