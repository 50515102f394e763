/*
 * Reads and writes a memory dump comparison response on top of the fields its superclass handles:
 * first a list of dump main id records, then a list of class comparison infos. The first list is
 * written with a count of -1 when it is null. The second list is written with no null marker, and
 * reading it always installs a fresh list. Deserialize clears the target object before the
 * superclass reads into it, so it expects an object that may be reused.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpComparisonResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerMemoryDumpComparisonResponseSerializer30<ResponseType extends MemoryDumpComparisonResponse,  EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends
		ClientServerResourceDumpContentResponseSerializer30<ResponseType, EmitterType, ResolverType> {

	public ClientServerMemoryDumpComparisonResponseSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerMemoryDumpComparisonResponseSerializer30<ResponseType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerMemoryDumpComparisonResponseSerializer30<ResponseType, EmitterType, ResolverType>(version);
	}

	@Override
	public void deserialize(ResponseType object, DataInputInterface dii, ResolverType csri) throws IOException {
		// Runs before the superclass reads anything, so whatever clear resets cannot overwrite
		// fields read from the stream. This matters because the records below are appended through
		// addDumpMainIdRecord rather than set as a list.
		object.clear();
		super.deserialize(object, dii, csri);

		int length = dii.readInt();
		// A count of -1 marks a list that was null at write time. No records are added in that
		// case, so the object keeps whatever clear left.
		if (length >= 0) {
			for (int i = 0; i < length; i++) {
				object.addDumpMainIdRecord(csri.resolveDumpMainIdRecord(dii));
			}
		}
		// This count has no null marker. A count of zero still yields an empty, non-null list.
		length = dii.readInt();
		List<DumpClassCompareInfo> dumpClassCompareInfos = new ArrayList<DumpClassCompareInfo>();
		for (int i = 0; i < length; i++) {
			dumpClassCompareInfos.add(csri.resolveDumpClassCompareInfo(dii));
		}
		object.setDumpClassCompareInfos(dumpClassCompareInfos);
	}

	@Override
	public void serialize(ResponseType object, DataOutputInterface doi, EmitterType csei) throws IOException {
		super.serialize(object, doi, csei);
		
		List<DumpMainIdRecord> dumpMainIdRecords = object.getDumpMainIdRecords();
		if (dumpMainIdRecords != null) {
			doi.writeInt(dumpMainIdRecords.size());
			for (DumpMainIdRecord dumpMainIdRecord : dumpMainIdRecords) {
				csei.emitDumpMainIdRecord(doi, dumpMainIdRecord);
			}
		} else {
			// A -1 count tells deserialize that the list was null, as opposed to an empty list,
			// which is written as 0.
			doi.writeInt(-1);
		}
		List<DumpClassCompareInfo> dumpClassCompareInfos = object.getDumpClassCompareInfos();
		// Called on the list without a null check, so the response must hold a non-null comparison
		// list when it is serialized.
		doi.writeInt(dumpClassCompareInfos.size());
		for (DumpClassCompareInfo dumpClassCompareInfo : dumpClassCompareInfos) {
			csei.emitDumpClassCompareInfo(doi, dumpClassCompareInfo);
		}
	}

}
