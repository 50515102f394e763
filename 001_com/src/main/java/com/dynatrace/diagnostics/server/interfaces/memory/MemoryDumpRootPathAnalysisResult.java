/*
 * Result of a root-path analysis: the paths found to roots, the dump session info, and the
 * resolved records for both the requested ids and the excluded filter. The constructor starts the
 * result at CODE_SUCCESS, so a caller only has to set an error code when something fails. Every
 * list is stored and returned as the same object that was passed in.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpRootPath;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpRootPathAnalysisResult extends MemoryDumpAnalysisResult {
	
	/**
	 * Has no initializer, so it is null until setRootPaths is called.
	 */
	private List<MemoryDumpRootPath> rootPaths;
	private MemoryDumpSessionInfo dumpSessionInfo = null;
	
	// resolved records for the root-path request and excluded filter
	private List<DumpRecordInfo> resolvedRequestIds = null;
	/**
	 * Records resolved for the exclude filter of the request, kept apart from the resolved request
	 * ids so the two can be shown separately.
	 */
	private List<DumpRecordInfo> resolvedExcludedRecords = null;
	
	public MemoryDumpRootPathAnalysisResult() {
		// Success is the default state; failures overwrite it through the inherited error setters.
		this.setErrorCode(CODE_SUCCESS);
	}
	
	public void setRootPaths(List<MemoryDumpRootPath> paths) {
		this.rootPaths = paths;
	}
	
	public List<MemoryDumpRootPath> getRootPaths() {
		return this.rootPaths;
	}

	/**
	 * @return the dumpSessionInfo
	 */
	public MemoryDumpSessionInfo getDumpSessionInfo() {
		return dumpSessionInfo;
	}

	/**
	 * @param dumpSessionInfo the dumpSessionInfo to set
	 */
	public void setDumpSessionInfo(MemoryDumpSessionInfo dumpSessionInfo) {
		this.dumpSessionInfo = dumpSessionInfo;
	}
	
	public void setResolvedExcludedRecords(List<DumpRecordInfo> records) {
		this.resolvedExcludedRecords = records;
	}
	
	public List<DumpRecordInfo> getResolvedExcludedRecords() {
		return this.resolvedExcludedRecords;
	}
	
	public List<DumpRecordInfo> getResolvedRequestIds() {
		return this.resolvedRequestIds;
	}
	
	public void setResolvedRequestIds(List<DumpRecordInfo> list) {
		this.resolvedRequestIds = list;
	}
	
}
