package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Arrays;

/**
 * Serializer for an ExtendedDumpClassInfo object. The mandatory field to serialize for the <i>ExtendedDumpClassInfo</i> are:
 * <div align=left>
 * 
 * <pre>
 * isDuplicateStringRecord - <i>boolean</i>   
 * maxId                   - <i>int</i>   
 * objectIds               - <i>int[]</i>  
 * referencedIds           - <i>int[]</i>   
 * </pre>
 * 
 * </div>
 * The following fields have to be written:
 * <div align=left>
 * 
 * <pre>
 * isDuplicateStringRecord
 * maxId          
 * objectIds      
 * referencedIds  
 * </pre>
 * 
 * </div>
 * The given fields should be written in the order mentioned above. For an explanation of the field names, see <a href="#ExtendedDumpClassInfo" target="fields">{@link ExtendedDumpClassInfo}</a>.
 * 
 * @param <DumpRecordType>
 *            Record type for dumped objects to be serialized
 * @param <EmitterType>
 *            Arbitrary serialization emitter implementation
 * @param <ResolverType>
 *            Arbitrary serialization resolver implementation
 */
public class ClientServerExtendedDumpClassInfoSerializer30<DumpRecordType extends ExtendedDumpClassInfo, EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends ClientServerDumpClassInfoSerializer30<DumpRecordType, EmitterType, ResolverType> {
	public ClientServerExtendedDumpClassInfoSerializer30(Version version) {
		super(version);
	}


	@Override
	public DumpRecordType deserialize(DataInputInterface dii, ResolverType cri) throws IOException {
		// Always builds a plain ExtendedDumpClassInfo. The cast to DumpRecordType is unchecked.
		ExtendedDumpClassInfo info = new ExtendedDumpClassInfo();
		deserialize((DumpRecordType)info, dii, cri);
		return (DumpRecordType)info;
	}


	@Override
	public void deserialize(DumpRecordType info, DataInputInterface dii, ResolverType cri) throws IOException {
		// Base class fields come first on the wire. The extended fields follow in the order of
		// serialize.
		super.deserialize(info, dii, cri);
		info.setIsDuplicateStringRecord(dii.readBoolean());
		info.setMaxId(dii.readInt());
		
		// objectIds
		int objectIdCount = dii.readInt();
		// A negative count means the array was null when written, so it is left unset. A count of
		// 0 gives an empty array.
		if (objectIdCount >= 0) {
			int[] objectIds = readInts(dii, objectIdCount);
			info.setObjectIds(objectIds);
		}
		
		// referencedIds
		int referencedIdCount = dii.readInt();
		if (referencedIdCount >= 0) {
			int[] referencedIds = readInts(dii, referencedIdCount);
			info.setReferencedIds(referencedIds);
		}
	}


	/**
	 * Capacity starts at no more than 1024 and doubles only as values actually arrive. A huge
	 * declared count therefore does not allocate up front. With count 5000, capacity grows 1024,
	 * 2048, 4096, then 5000. The result length always equals count.
	 */
	private static int[] readInts(DataInputInterface dii, int count) throws IOException {
		int[] values = new int[Math.min(count, 1024)];
		for (int i=0; i < count; ++i) {
			if (i == values.length)
				values = Arrays.copyOf(values, (int) Math.min((long) count, 2L * values.length));
			values[i] = dii.readInt();
		}
		return values;
	}


	@Override
	public void serialize(DumpRecordType object, DataOutputInterface doi, EmitterType cei) throws IOException {
		super.serialize(object, doi, cei);
		doi.writeBoolean(object.isDuplicateStringRecord());
		doi.writeInt(object.getMaxId());
		
		// objectIds
		int[] objectIds = object.getObjectIds();
		// -1 marks a null array, distinct from an empty one.
		if (objectIds == null)
			doi.writeInt(-1);
		else {
			doi.writeInt(objectIds.length);
			for (int id : objectIds)
				doi.writeInt(id);
		}
		
		// referencedIds
		int[] referencedIds = object.getReferencedIds();
		if (referencedIds == null)
			doi.writeInt(-1);
		else {
			doi.writeInt(referencedIds.length);
			for (int i=0; i < referencedIds.length; ++i)
				doi.writeInt(referencedIds[i]);
		}
	}


	@Override
	public DefaultSerializer<DumpRecordType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerExtendedDumpClassInfoSerializer30<DumpRecordType, EmitterType, ResolverType>(version);
	}
}
