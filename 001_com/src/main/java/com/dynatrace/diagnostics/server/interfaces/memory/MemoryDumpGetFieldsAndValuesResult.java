/*
 * Result of reading field values from memory dump records, mapping each record to its list of
 * field value records. Entries are added one per record or replaced wholesale through
 * setAllRecords.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFieldValueRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.HashMap;
import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpGetFieldsAndValuesResult extends MemoryDumpAnalysisResult {
	/**
	 * Lookups use DumpRecordInfo's equals and hashCode, so a query key must be equal to the key
	 * used when adding.
	 */
	private HashMap<DumpRecordInfo, List<MemoryDumpFieldValueRecord>> allRecords = new HashMap<>();

	public HashMap<DumpRecordInfo, List<MemoryDumpFieldValueRecord>> getAllRecords() {
		return allRecords;
	}

	public void setAllRecords(HashMap<DumpRecordInfo, List<MemoryDumpFieldValueRecord>> allRecords) {
		this.allRecords = allRecords;
	}

	public List<MemoryDumpFieldValueRecord> getValueRecords(DumpRecordInfo dri) {
		// Returns null when no entry exists for the record.
		return allRecords.get(dri);
	}

	public void addValueRecord(DumpRecordInfo dri, List<MemoryDumpFieldValueRecord> records) {
		// A second call with an equal key replaces the earlier list instead of appending to it.
		allRecords.put(dri, records);
	}

}
