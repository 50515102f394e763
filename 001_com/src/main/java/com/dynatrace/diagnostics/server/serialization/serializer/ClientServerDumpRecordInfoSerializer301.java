/*
 * Reads and writes a shorter form of the shared dump record fields: id, shallow size, GC size and
 * the reference-from-to-class flag, with no strings and no reference kind. Its order differs from
 * ClientServerDumpRecordInfoSerializer30, which puts GC size before the flag and shallow size
 * last. A stream written by one of these classes cannot be read by the other.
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

public class ClientServerDumpRecordInfoSerializer301<DumpRecordType extends DumpRecordInfo, EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends DefaultSerializer<DumpRecordType, EmitterType, ResolverType> {

	public ClientServerDumpRecordInfoSerializer301(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public DumpRecordType deserialize(DataInputInterface dii, ResolverType cri) throws IOException {
		// Always throws, because no concrete record can be created here. Use the two-argument
		// overload with an existing record.
		throw new UnsupportedOperationException("Unable to instantiate DumpRecordInfo as it is abstract!");
	}

	@Override
	public void deserialize(DumpRecordType dumpRecordInfo, DataInputInterface dii, ResolverType cri) throws IOException {
		dumpRecordInfo.setId(dii.readInt());
		// Shallow size comes before GC size here. Both are longs, so swapping them would still
		// read eight bytes each but would exchange the values.
		dumpRecordInfo.setShallowSize(dii.readLong());
		dumpRecordInfo.setGCSize(dii.readLong());
		dumpRecordInfo.setIsReferenceFromToClass(dii.readBoolean());
	}

	@Override
	public void serialize(DumpRecordType dumpRecordInfo, DataOutputInterface doi, EmitterType cei) throws IOException {
		doi.writeInt(dumpRecordInfo.getId());
		doi.writeLong(dumpRecordInfo.getShallowSize());
		doi.writeLong(dumpRecordInfo.getGCSize());
		doi.writeBoolean(dumpRecordInfo.isReferenceFromToClass());
	}

	@Override
	public DefaultSerializer<DumpRecordType, EmitterType, ResolverType> newInstance(Version currentVersion) {
		return new ClientServerDumpRecordInfoSerializer301<DumpRecordType, EmitterType, ResolverType>(currentVersion);
	}

}
