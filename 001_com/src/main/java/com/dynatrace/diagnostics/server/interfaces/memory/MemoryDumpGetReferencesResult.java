/*
 * Result bean for a reference lookup, with three lists for different shapes of answer:
 * instance-to-instance records, instances grouped into class infos, and references of a class. It
 * also echoes the direction and the all-records choice from the request, and holds the total
 * reference count and the cursor of the returned page. It inherits the error code from
 * MemoryDumpAnalysisResult.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpGetReferencesResult extends MemoryDumpAnalysisResult {

	/**
	 * All three lists start as null and stay null unless their setter is called, so readers must
	 * handle null as well as empty lists.
	 */
	private List<DumpRecordInfo> resultInstanceFromToInstanceRecords = null;
	/**
	 * Total across all references, which can be larger than the page the cursor describes.
	 */
	private int totalNumberOfReferences = 0;
	private MemoryDumpSessionInfo dumpSessionInfo = null;
	private MemoryDumpRecordsCursor recordCursor = null;
	/**
	 * These defaults match the request defaults: referrers on, all records off.
	 */
	private boolean forReferrer = true;
	private boolean allRecords = false;
	private List<DumpClassInfo> recordsFromInstancesToClasses = null;
	private List<DumpRecordInfo> referencesOfClass = null;
	
	
	public boolean isAllRecords() {
		return allRecords;
	}
	public void setAllRecords(boolean allRecords) {
		this.allRecords = allRecords;
	}
	public boolean isForReferrer() {
		return forReferrer;
	}
	public void setForReferrer(boolean forReferrer) {
		this.forReferrer = forReferrer;
	}
	public List<DumpRecordInfo> getResultInstanceFromToInstanceRecords() {
		return resultInstanceFromToInstanceRecords;
	}
	public void setResultInstanceFromToInstanceRecords(
			List<DumpRecordInfo> resultInstanceFromToInstanceRecords) {
		this.resultInstanceFromToInstanceRecords = resultInstanceFromToInstanceRecords;
	}
	public void setRecordsFromInstancesToClasses(
			List<DumpClassInfo> recordsFromInstancesToClasses) {
		this.recordsFromInstancesToClasses = recordsFromInstancesToClasses;
	}
	public List<DumpClassInfo> getRecordsFromInstancesToClasses() {
		return recordsFromInstancesToClasses;
	}
	public void setReferencesOfClass(List<DumpRecordInfo> referencesOfClass) {
		this.referencesOfClass = referencesOfClass;
	}
	public List<DumpRecordInfo> getReferencesOfClass() {
		return referencesOfClass;
	}
	public MemoryDumpSessionInfo getDumpSessionInfo() {
		return dumpSessionInfo;
	}
	public void setDumpSessionInfo(MemoryDumpSessionInfo dumpSessionInfo) {
		this.dumpSessionInfo = dumpSessionInfo;
	}
	public MemoryDumpRecordsCursor getRecordCursor() {
		return recordCursor;
	}
	public void setRecordCursor(MemoryDumpRecordsCursor recordCursor) {
		this.recordCursor = recordCursor;
	}
	public int getTotalNumberOfReferences() {
		return totalNumberOfReferences;
	}
	public void setTotalNumberOfReferences(int totalNumberOfReferences) {
		this.totalNumberOfReferences = totalNumberOfReferences;
	}
	
}
