/*
 * Declares the operations on stored memory dumps. These cover running garbage collection on an
 * agent, listing a dump's content per class, comparing several dumps, walking objects and
 * references, computing dynamic sizes and root paths, and reaching the dump base directory and IO
 * factory. Dumps are addressed by DumpMainIdRecord, while classes and objects are addressed by int
 * ids. Each analysis call takes a ProgressInfoInterface, which receives progress while the work
 * runs.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeCalculationParams;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpContentFilter;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpRootPath;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSizeRequestResponseRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpIOFactoryInterface;

import java.io.File;
import java.util.List;

public interface MemoryDumpManagerInterface {

	/**
	 * Use this method to run GC on an agent
	 */
	public boolean runGC(AgentInfo agentInfo);
	
	public List<DumpClassInfo> getMemoryDumpContent(DumpMainIdRecord dumpId, ProgressInfoInterface progressInfo);
	
	/**
	 * Same result type as the previous overload, but it also accepts a MemoryDumpContentFilter.
	 */
	public List<DumpClassInfo> getMemoryDumpContent(DumpMainIdRecord dumpId, MemoryDumpContentFilter contentFilter,
			ProgressInfoInterface progressInfo);
	
	/**
	 * Works on a list of dumps in one call and returns a list of MemoryDumpSessionInfo. It also
	 * takes a content filter and MemoryDumpTaskParams.
	 */
	public List<MemoryDumpSessionInfo> optimizeMemoryDumpContent(List<DumpMainIdRecord> dumpIds, MemoryDumpContentFilter contentFilter,
			MemoryDumpTaskParams params, ProgressInfoInterface progressInfo);
	
	/**
	 * Takes several dump ids and returns per-class comparison entries rather than plain class
	 * info.
	 */
	public List<DumpClassCompareInfo> compareMemoryDumps(List<DumpMainIdRecord> dumpIds, MemoryDumpContentFilter contentFilter,
			ProgressInfoInterface progressInfo);
	
	/**
	 * classIds is an int array naming the classes whose content is fetched across the listed
	 * dumps.
	 */
	public List<DumpClassInfo> getComparisonClassContent(List<DumpMainIdRecord> dumpIds, int classIds[],
			MemoryDumpContentFilter contentFilter, ProgressInfoInterface progressInfo);
	
	public List<DumpObjectInfo> getObjectsOfClass(DumpMainIdRecord mainIdRecord, int classId, boolean oneDumpOnly, int firstObjectPos,
			boolean allObjects, ProgressInfoInterface progressInfo);

	public List<DumpRecordInfo> getReferencesForObject(DumpMainIdRecord mainIdRecord, int objectId, 
			boolean outgoingRefs, ProgressInfoInterface progressInfo);

	/**
	 * Class-level counterpart of getReferencesForObject. It is keyed by a class id and takes an
	 * extra int array of neighbor class ids.
	 */
	public List<DumpRecordInfo> getReferencesForClass(DumpMainIdRecord mainIdRecord, int classId, int neighborClassIds[],
			boolean outgoingRefs, ProgressInfoInterface progressInfo);
	
	/**
	 * Takes a list of size request/response records plus calculation parameters, and returns one
	 * DynamicSizeResult for all of them.
	 */
	public DynamicSizeResult calculateDynamicSize(List<MemoryDumpSizeRequestResponseRecord> reqResRecords,
			DynamicSizeCalculationParams params, ProgressInfoInterface progressInfo);

	public File getMemoryDumpBaseDirectory();

	/**
	 * @param includedRootClasses can be null
	 */
	public List<MemoryDumpRootPath> getMemoryDumpRootPaths(DumpMainIdRecord mainIdRecord, 
			int includedRootClasses[], ProgressInfoInterface progressInfo);
	
	public MemoryDumpIOFactoryInterface getMemoryDumpIOFactory();
}
