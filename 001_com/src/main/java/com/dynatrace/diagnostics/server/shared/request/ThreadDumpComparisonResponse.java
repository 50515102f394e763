/*
 * Holds the outcome of comparing thread dumps: the dump id records and the per-thread comparison
 * infos. Both lists start empty and the setters ignore null, so the getters never return null. The
 * setters adopt the caller's list without copying, so addDumpMainIdRecord and clear then act on
 * that caller-owned list.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadCompareInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

/**
 * Response for ThreadDumpComparisonRequest
 * Encapsulates the thread comparison info.
 * 
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ThreadDumpComparisonResponse extends ResourceDumpResponse {
	
	protected List<DumpMainIdRecord> dumpMainIdRecords = new ArrayList<DumpMainIdRecord>(0);
	private List<ThreadCompareInfo> threadCompareInfos = new ArrayList<ThreadCompareInfo>(0);

	/**
	 * Class constructor
	 * @param resourceId the ID of the dumpable object
	 */
	public ThreadDumpComparisonResponse(int resourceId) {
		super (resourceId);
	}
	
	public void setThreadCompareInfos(List<ThreadCompareInfo> infos) {
		// A null list is ignored, so the previous list stays in place.
		if (infos == null) {
			return;
		}
		this.threadCompareInfos = infos;
	}
	
	public List<ThreadCompareInfo> getThreadCompareInfos() {
		return threadCompareInfos;
	}
	
	public void setDumpMainIdRecords (List<DumpMainIdRecord> records) {
		if (records == null) {
			return;
		}
		this.dumpMainIdRecords = records;
	}
	
	public void addDumpMainIdRecord(DumpMainIdRecord record){
		// Appends to whichever list is current, which after setDumpMainIdRecords is the caller's
		// own list.
		this.dumpMainIdRecords.add(record);
	}
	
	public List<DumpMainIdRecord> getDumpMainIdRecords(){
		return this.dumpMainIdRecords;
	}
	
	/**
	 * Empties both lists in place, including any list a caller passed in through the setters.
	 */
	public void clear() {
		this.dumpMainIdRecords.clear();
		this.threadCompareInfos.clear();
	}
}
