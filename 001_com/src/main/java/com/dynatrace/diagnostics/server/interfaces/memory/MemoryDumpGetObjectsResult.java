/*
 * Carries one page of dump objects returned by MemoryDumpObjectsResolver, along with the total
 * count, the dump session info and the cursor describing which slice the page covers; the resolver
 * sets these together with the inherited error code. When the resolver returns early on cancel,
 * memory shortage or a bad parameter, the list stays null and the total stays zero.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpGetObjectsResult extends MemoryDumpAnalysisResult{

	private List<DumpObjectInfo> resultRecords = null;
	/**
	 * Count of all matching records rather than the page size; for weak-reference grouping it is
	 * the number of distinct groups.
	 */
	private int totalNumberOfRecords = 0;
	private MemoryDumpSessionInfo dumpSessionInfo = null;
	private MemoryDumpRecordsCursor recordCursor = null;
	
	public MemoryDumpRecordsCursor getRecordCursor() {
		return recordCursor;
	}
	public void setRecordCursor(MemoryDumpRecordsCursor recordCursor) {
		this.recordCursor = recordCursor;
	}
	public MemoryDumpSessionInfo getDumpSessionInfo() {
		return dumpSessionInfo;
	}
	public void setDumpSessionInfo(MemoryDumpSessionInfo dumpSessionInfo) {
		this.dumpSessionInfo = dumpSessionInfo;
	}
	public List<DumpObjectInfo> getResultRecords() {
		return resultRecords;
	}
	public void setResultRecords(List<DumpObjectInfo> resultRecords) {
		this.resultRecords = resultRecords;
	}
	public int getTotalNumberOfRecords() {
		return totalNumberOfRecords;
	}
	public void setTotalNumberOfRecords(int totalNumberOfRecords) {
		this.totalNumberOfRecords = totalNumberOfRecords;
	}
	
	
	
}
