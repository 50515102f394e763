/*
 * Extends the dump class info serializer with the fields a class comparison adds. Both directions
 * first delegate to the parent for the shared class info. They then handle a list of dump-id and
 * class-id records, three slopes as doubles, the instance delta as an int, and the shallow size
 * delta, GC size delta and long instance count as longs. Reading is split into a creating overload
 * and a filling overload, so the parent's in-place deserialize is reused.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.List;

/**
 * @see DumpClassCompareInfo 
 */
public class ClientServerDumpClassCompareInfoSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends ClientServerDumpClassInfoSerializer30<DumpClassCompareInfo, EmitterType, ResolverType> {

	public ClientServerDumpClassCompareInfoSerializer30(Version contractVersion) {
		super(contractVersion);
	}


	@Override
	public DumpClassCompareInfo deserialize(DataInputInterface dii, ResolverType cri) throws IOException {
		DumpClassCompareInfo res = new DumpClassCompareInfo();
		// Delegates to the filling overload, so parent fields and compare fields are read by one
		// path.
		deserialize(res, dii, cri);
		return res;
	}

	@Override
	public void deserialize(DumpClassCompareInfo obj, DataInputInterface dii, ResolverType cri) throws IOException {
		super.deserialize(obj, dii, cri);

		int size = dii.readInt();
		// A count of -1 stands for a null list; like zero, it adds no records.
		if (size >= 0) {
			for (int i = 0; i < size; i++) {
				DumpClassCompareInfo.InternalDumpIdClassIdRecord record = readDumpIdClassIdRecord(dii, cri);
				obj.addDumpIdClassIdRecord(record);
			}
		}

		// The scalars follow the records in the fixed order serialize uses. Swapping, say, the int
		// and a long on one side would misalign every later read.
		obj.setInstanceSlope(dii.readDouble());
		obj.setGCSizeSlope(dii.readDouble());
		obj.setShallowSizeSlope(dii.readDouble());

		obj.setDeltaInstances(dii.readInt());
		obj.setDeltaShallowSize(dii.readLong());
		obj.setDeltaGcSize(dii.readLong());
		obj.setLongInstanceCount(dii.readLong());
	}

	@Override
	public void serialize(DumpClassCompareInfo obj, DataOutputInterface doi, EmitterType cei) throws IOException {
		super.serialize(obj, doi, cei);

		List<DumpClassCompareInfo.InternalDumpIdClassIdRecord> array = obj.getDumpIdClassIdRecords();
		// A null record list is written as -1; a list of two records is written as 2, then two
		// string and int pairs.
		if (array != null) {
			doi.writeInt(array.size());

			for (DumpClassCompareInfo.InternalDumpIdClassIdRecord record : array) {
				writeDumpIdClassIdRecord(record, doi, cei);
			}
		} else {
			doi.writeInt(-1);
		}

		doi.writeDouble(obj.getInstanceSlope());
		doi.writeDouble(obj.getGCSizeSlope());
		doi.writeDouble(obj.getShallowSizeSlope());

		doi.writeInt(obj.getDeltaInstances());
		doi.writeLong(obj.getDeltaShallowSize());
		doi.writeLong(obj.getDeltaGcSize());
		doi.writeLong(obj.getLongInstanceCount());
	}


	private void writeDumpIdClassIdRecord(DumpClassCompareInfo.InternalDumpIdClassIdRecord obj, DataOutputInterface doi, EmitterType cei)
			throws IOException {
		// Each record is its dump id as a string followed by its class id as an int, mirroring
		// readDumpIdClassIdRecord.
		cei.emitString(doi, obj.getDumpId());
		doi.writeInt(obj.getClassId());
	}

	private DumpClassCompareInfo.InternalDumpIdClassIdRecord readDumpIdClassIdRecord(DataInputInterface dii, ResolverType cri)
			throws IOException {
		return new DumpClassCompareInfo.InternalDumpIdClassIdRecord(cri.resolveString(dii), dii.readInt());
	}

	@Override
	public DefaultSerializer<DumpClassCompareInfo, EmitterType, ResolverType> newInstance(Version contractVersion) {
		return new ClientServerDumpClassCompareInfoSerializer30<EmitterType, ResolverType>(contractVersion);
	}
}
