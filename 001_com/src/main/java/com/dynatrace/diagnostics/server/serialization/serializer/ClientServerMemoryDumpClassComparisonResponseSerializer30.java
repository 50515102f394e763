/*
 * Reads and writes the per-class comparison results of a memory dump class-comparison response.
 * The results are a map from an integer class id to an inner map, and each inner map goes from a
 * dump-id/class-id record to class info. Both methods first hand off to the superclass, so its
 * fields come before these on the stream, and serialize and deserialize must keep the same field
 * order. One boolean marks a null outer map and another marks each null inner map, so both kinds
 * of null survive a round trip.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo.InternalDumpIdClassIdRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpClassComparisonResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class ClientServerMemoryDumpClassComparisonResponseSerializer30<EmitterType extends ClientServerEmitterInterface,  ResolverType extends ClientServerResolverInterface> extends
		ClientServerMemoryDumpContentResponseSerializer30<MemoryDumpClassComparisonResponse, EmitterType, ResolverType> {

	public ClientServerMemoryDumpClassComparisonResponseSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerMemoryDumpClassComparisonResponseSerializer30<EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerMemoryDumpClassComparisonResponseSerializer30<EmitterType, ResolverType>(version);
	}

	@Override
	public void deserialize(MemoryDumpClassComparisonResponse object, DataInputInterface dii, ResolverType csri) throws IOException {
		super.deserialize(object, dii, csri);
		
		// The flag mirrors the one serialize writes: false means the result map was null.
		// Returning here leaves setResultData uncalled, so the object keeps whatever result data
		// it already had.
		boolean notNull = dii.readBoolean();
		if (!notNull) {
			return;
		}
		// The entry count is trusted as written: a count of zero or less runs no loop iterations
		// and sets an empty outer map.
		int length = dii.readInt();
		
		Map<Integer, Map<InternalDumpIdClassIdRecord, DumpClassInfo>> resultData = new HashMap<Integer, Map<InternalDumpIdClassIdRecord, DumpClassInfo>>();
		
		for (int i = 0; i < length; i++) {
			Integer classId = dii.readInt();
			// Stays null when the per-entry flag is false, so a null inner map is stored under its
			// class id rather than being dropped.
			Map<InternalDumpIdClassIdRecord, DumpClassInfo> dumpClassInfos = null;
			notNull = dii.readBoolean();
			if (notNull) {
				int length2 = dii.readInt();
				dumpClassInfos = new HashMap<InternalDumpIdClassIdRecord, DumpClassInfo>();
				for (int j = 0; j < length2; j++) {
					String dumpId = csri.resolveString(dii);
					int dumpClassId = dii.readInt();
					DumpClassInfo dumpClassInfo = csri.resolveDumpClassInfo(dii);
					// Each key is rebuilt from the dump id string and the class id, in the same
					// order serialize emits them. If a key repeats in the stream, the later class
					// info replaces the earlier one.
					dumpClassInfos.put(new InternalDumpIdClassIdRecord(dumpId, dumpClassId), dumpClassInfo);
				}
			}
			// For a class id that appears twice, the later inner map replaces the earlier one.
			resultData.put(classId, dumpClassInfos);
		}
		object.setResultData(resultData);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void serialize(MemoryDumpClassComparisonResponse object, DataOutputInterface doi, EmitterType csei) throws IOException {
		super.serialize(object, doi, csei);
		
		Map<Integer, Map<InternalDumpIdClassIdRecord, DumpClassInfo>> resultData = object.getResultData();
		
		// A null outer map costs only this single false flag, and nothing after it is written.
		if (resultData == null) {
			doi.writeBoolean(false);
			return;
		}
		doi.writeBoolean(true);
		
		// Written before the entries so the reader knows how many class ids to read; the map's
		// iteration order decides the order of the entries.
		doi.writeInt(resultData.size());
		for (Entry<Integer, Map<InternalDumpIdClassIdRecord, DumpClassInfo>> entry : resultData.entrySet()) {
			Integer classId = entry.getKey();
			Map<InternalDumpIdClassIdRecord, DumpClassInfo> resultDataMap = entry.getValue();
			doi.writeInt(classId);
			if (resultDataMap == null) {
				doi.writeBoolean(false);
				continue;
			}
			doi.writeBoolean(true);
			doi.writeInt(resultDataMap.size());
			for (Entry<InternalDumpIdClassIdRecord, DumpClassInfo> resultDataEntry : resultDataMap.entrySet()) {
				InternalDumpIdClassIdRecord internalRecord = resultDataEntry.getKey();
				DumpClassInfo dumpClassInfo = resultDataEntry.getValue();
				// The per-record layout is dump id string, then class id int, then class info,
				// which is exactly what deserialize reads back.
				csei.emitString(doi, internalRecord.getDumpId());
				doi.writeInt(internalRecord.getClassId());
				csei.emitDumpClassInfo(doi, dumpClassInfo);
			}
		}
	}

}
