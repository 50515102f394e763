/*
 * Result of a record-resolve request: it carries the resolved dump records and the dump session
 * they belong to. Both fields stay null until their setters are called, and SerializedBy names the
 * factory that serializes the result between client and server.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpResolveRecordsResult extends MemoryDumpAnalysisResult {

	/**
	 * The setter stores the caller's list itself, so later changes to that list show through this
	 * result.
	 */
	private List<DumpRecordInfo> records = null;
	private MemoryDumpSessionInfo memoryDumpSessionInfo = null;
	

	public MemoryDumpResolveRecordsResult() {
	}

	/**
	 * @return the records
	 */
	public List<DumpRecordInfo> getRecords() {
		return records;
	}

	/**
	 * @param records
	 *            the records to set
	 */
	public void setRecords(List<DumpRecordInfo> records) {
		this.records = records;
	}

	/**
	 * @return the memoryDumpSessionInfo
	 */
	public MemoryDumpSessionInfo getMemoryDumpSessionInfo() {
		return memoryDumpSessionInfo;
	}

	/**
	 * @param memoryDumpSessionInfo
	 *            the memoryDumpSessionInfo to set
	 */
	public void setMemoryDumpSessionInfo(MemoryDumpSessionInfo memoryDumpSessionInfo) {
		this.memoryDumpSessionInfo = memoryDumpSessionInfo;
	}

}
