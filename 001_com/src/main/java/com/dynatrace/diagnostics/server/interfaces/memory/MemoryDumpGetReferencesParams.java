/*
 * Request bean for a reference lookup in a memory dump. It names the dump and the record to start
 * from, whether to follow references or referrers, object or class mode, and either all records or
 * a cursor-bounded page ordered by a comparator. There are only plain getters and setters, so the
 * defaults below are what a consumer sees for any field left unset.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Comparator;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpGetReferencesParams {

	private DumpMainIdRecord dumpMainIdRecord;
	/**
	 * Defaults to true, so a request that never sets this follows referrers.
	 */
	private boolean useReferrers = true; //shall use references or referrers
	private DumpRecordInfo requestRecord; //the class record or any object record
	private MemoryDumpReferenceMode referenceMode = MemoryDumpReferenceMode.ByReferences; //shall use object references or class references
	/**
	 * When false, recordsCursor gives the range that limits the page; setIsAllRecords is the
	 * setter for this field.
	 */
	private boolean allRecords = false;//shall return all records
	private MemoryDumpRecordsCursor recordsCursor = null; //limits the range of records returned
	/**
	 * ClientServerSerializationFactory leaves the comparator out, so it is present only on the
	 * side that set it and arrives as null after transfer.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private Comparator<DumpRecordInfo> comparator = null;
	
	public Comparator<DumpRecordInfo> getComparator() {
		return comparator;
	}
	public void setComparator(Comparator<DumpRecordInfo> comparator) {
		this.comparator = comparator;
	}
	public DumpMainIdRecord getDumpMainIdRecord() {
		return dumpMainIdRecord;
	}
	public void setDumpMainIdRecord(DumpMainIdRecord dumpMainIdRecord) {
		this.dumpMainIdRecord = dumpMainIdRecord;
	}
	public boolean isUseReferrers() {
		return useReferrers;
	}
	public void setUseReferrers(boolean useReferrers) {
		this.useReferrers = useReferrers;
	}
	public void setRequestRecord(DumpRecordInfo requestRecord) {
		this.requestRecord = requestRecord;
	}
	public DumpRecordInfo getRequestRecord() {
		return requestRecord;
	}
	public MemoryDumpReferenceMode getReferenceMode() {
		return referenceMode;
	}
	public void setReferenceMode(MemoryDumpReferenceMode referenceMode) {
		this.referenceMode = referenceMode;
	}
	public boolean isAllRecords() {
		return allRecords;
	}
	public void setIsAllRecords(boolean b) {
		allRecords = b;
	}
	public MemoryDumpRecordsCursor getRecordsCursor() {
		return recordsCursor;
	}
	public void setRecordsCursor(MemoryDumpRecordsCursor recordsCursor) {
		this.recordsCursor = recordsCursor;
	}
	
	
	
}
