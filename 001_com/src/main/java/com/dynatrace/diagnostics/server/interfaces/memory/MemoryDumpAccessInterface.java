package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.dump.ResourceDumpAccessInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpContentFilter;

import java.util.List;
import java.util.Map;

/**
 * Memory dump queries on top of ResourceDumpAccessInterface. getMemoryDumpContent has overloads
 * with and without a SessionReference, and resolveMemoryDumpRecords takes none. Results extending
 * MemoryDumpAnalysisResult report failure through their error code, so callers check
 * isWasSuccessful.
 */
public interface MemoryDumpAccessInterface extends
		ResourceDumpAccessInterface {

	/**
	 * <p>
	 * Returns memory dump content records from given dump id.
	 * </p>
	 * 
	 * @param dumpMainIdRecord
	 *            the main id of the dump.
	 * @param contentFilter
	 *            the filter that is used to filter the result.
	 * @param pi
	 *            provides feedback about progress and result of the method to the user interface provider.
	 * @return the class records of the dump
	 */
	List<DumpClassInfo> getMemoryDumpContent(DumpMainIdRecord dumpMainIdRecord, MemoryDumpContentFilter contentFilter,
			ProgressInfoInterface pi);

	/**
	 * <p>
	 * Returns memory dump content records from given dump id.
	 * </p>
	 * 
	 * @param srci
	 *            the session reference.
	 * @param dumpMainIdRecord
	 *            the main id of the dump.
	 * @param contentFilter
	 *            the filter that is used to filter the result.
	 * @param pi
	 *            provides feedback about progress and result of the method to the user interface provider.
	 * @return the class records of the dump
	 */
	List<DumpClassInfo> getMemoryDumpContent(SessionReference srci, DumpMainIdRecord dumpMainIdRecord,
			MemoryDumpContentFilter contentFilter, ProgressInfoInterface pi);

	/**
	 * <p>
	 * Calculates the reachable set within one dump.
	 * </p>
	 * 
	 * @param srci
	 *            a session reference to use
	 * @param dumpMainIdRecord
	 *            the main id of the dump.
	 * @param reachableSetParams
	 *            the parameters to use for the calculation
	 * @param pi
	 *            provides feedback about progress and result of the method to the user interface provider.
	 * @return the calculation result
	 */
	ReachableSetCalculationResult calculateMemoryDumpReachableSet(SessionReference srci,
			DumpMainIdRecord dumpMainIdRecord,
			ReachableSetCalculationParams reachableSetParams, ProgressInfoInterface pi);

	/**
	 * Compares the contents of multiple memory dumps.
	 * 
	 * @param srci
	 *            the session reference
	 * @param dumpMainIdRecords
	 *            the main ids of the dumps to compare
	 * @param contentFilter
	 *            the filter that is used to filter the result
	 * @param pi
	 *            current progress indicator of the operation.
	 */
	List<DumpClassCompareInfo> compareMemoryDumps(SessionReference srci,
			List<DumpMainIdRecord> dumpMainIdRecords,
			MemoryDumpContentFilter contentFilter,
			ProgressInfoInterface pi);

	/**
	 * Returns the comparison content for the given class records.
	 * 
	 * @param srci
	 * @param classRecords
	 * @param contentFilter
	 * @param pi
	 */
	public Map<Integer, Map<DumpClassCompareInfo.InternalDumpIdClassIdRecord, DumpClassInfo>> getComparisonClassContent(
			SessionReference srci, 
			Map<Integer, List<DumpClassCompareInfo.InternalDumpIdClassIdRecord>> classRecords, 
			MemoryDumpContentFilter contentFilter,
			ProgressInfoInterface pi);

	/**
	 * get the details of the given dump objects (or all objects for the given class)
	 * 
	 * @param srci
	 * @param dumpObjectsRequestParams
	 * @param pi
	 */
	MemoryDumpGetObjectsResult getMemoryDumpObjects(SessionReference srci,
			MemoryDumpGetObjectsRequestParams dumpObjectsRequestParams,
			ProgressInfoInterface pi);

	/**
	 * get the references of the given dump object
	 * 
	 * @param srci
	 * @param params
	 * @param pi
	 */
	MemoryDumpGetReferencesResult getMemoryDumpReferences(
			SessionReference srci, MemoryDumpGetReferencesParams params,
			ProgressInfoInterface pi);

	/**
	 * retrieve duplicate strings
	 * 
	 * @param srci
	 * @param dumpMainIdRecord
	 * @param inBackground
	 * @param pi
	 */
	MemoryDumpStringAnalysisResult getMemoryDumpDuplicateStrings(SessionReference srci,
			DumpMainIdRecord dumpMainIdRecord,
			boolean inBackground,
			ProgressInfoInterface pi);

	/**
	 * get root paths to garbage collection roots
	 * 
	 * @param srci
	 * @param dumpMainIdRecord
	 * @param recordIds
	 *            beginnings of search paths
	 * @param mode
	 *            direction of search
	 * @param excludedRecordIds
	 *            list of objects to be excluded from search
	 * @param pi
	 */
	MemoryDumpRootPathAnalysisResult getMemoryDumpRootPaths(SessionReference srci,
			DumpMainIdRecord dumpMainIdRecord,
			int[] recordIds,
			MemoryDumpReferenceMode mode,
			int[] excludedRecordIds,
			ProgressInfoInterface pi);

	/**
	 * returns content of fields
	 *
	 * @param srci
	 * @param dumpMainidRecord
	 * @param recordIds
	 * @param pi
	 */
	MemoryDumpGetFieldsAndValuesResult getMemoryDumpFieldValues(SessionReference srci,
			DumpMainIdRecord dumpMainidRecord, int[] recordIds, ProgressInfoInterface pi);

	/**
	 * resolve the given record ids of a memory dump to the actual records/classes
	 *
	 * @param dumpMainIdRecord
	 * @param recordIds
	 * @param progressInfo
	 */
	MemoryDumpResolveRecordsResult resolveMemoryDumpRecords(DumpMainIdRecord dumpMainIdRecord,
			int[] recordIds,
			ProgressInfoInterface progressInfo);

	public StoredSessionManagerInterface getStoredSessionManager();

	public String getTierName();
}
