/*
 * Builds, for each requested dump record, the chain of records that keep it alive by following
 * dominator IDs upward until a record has no positive dominator ID.
 * getDominatorRootPathsForObjects checks its preconditions, then calls buildRootPath once per ID
 * and stores the chains in the caller's result. At each step of a chain it can also search the
 * referrers of the lower record for the field through which its dominator holds it. A step counter
 * kept on the instance, together with the memory status, ends the work early when server memory
 * runs low.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.analysis;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.interfaces.ServerMemoryStatusAccess;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpBaseRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpAnalysisResult;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpRootPathAnalysisResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpRootPath;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReaderInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReferenceKindFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class DominatorRootPathAnalyzer {
	
	private static final Logger LOGGER = Logger.getLogger(DominatorRootPathAnalyzer.class.getName());

	/**
	 * Optional; when null, no memory checks run and every path is built to its top.
	 */
	private ServerMemoryStatusAccess memoryStatus = null;
	/**
	 * Running count of dominator steps taken by buildRootPath, summed over every path built by
	 * this instance; memory checks only start once it reaches 20000.
	 */
	private int rootPathSteps = 0;
	
	public DominatorRootPathAnalyzer(ServerMemoryStatusAccess memoryStatus) {
		this.memoryStatus = memoryStatus;
	}
	
	/**
	 * Fills and returns the same result object it is given; on any error only the error code and
	 * message are set and no paths are stored.
	 */
	public MemoryDumpRootPathAnalysisResult getDominatorRootPathsForObjects(MemoryDumpReaderInterface mdri, int[] objids, MemoryDumpRootPathAnalysisResult result, ProgressInfoInterface progressInterface) throws IOException {
		final boolean resolveFields = true;
		
		if (!mdri.getMainRecord().getDumpInfo().isDominatorsCalculated()) {
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_DOMINATORS_NOT_CALCULATED);
			result.setErrorMessage("Keep-Alive graph not available");
			return result;
		}
		
		if (objids == null || objids.length == 0) {
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
			result.setErrorMessage("No records selected");
			return result;
		}
		
		if (progressInterface != null && progressInterface.isCanceled()) {
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_CANCELED);
			return result;
		}
		
		List<MemoryDumpRootPath> rootPaths = new ArrayList<MemoryDumpRootPath>(objids.length);

		MemoryDumpRootPath recordRootPath = null;
		// A null path would be skipped, though buildRootPath as shown always returns one.
		for (int i = 0; i < objids.length; i++) {
			recordRootPath = this.buildRootPath(mdri, objids[i], resolveFields);
			if (recordRootPath != null) {
				rootPaths.add(recordRootPath);
			}
			
			// Checked after each finished path; on low memory the paths collected so far are
			// dropped rather than stored in the result.
			if (this.rootPathSteps >= 20000 && this.memoryStatus != null && !this.memoryStatus.isMemoryStatusOk()) {
				result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_NOT_ENOUGH_MEMORY);
				result.setErrorMessage("Reached memory limit while calculating Keep-Alive RootPath");
				return result;
			}			
		}
		
		result.setRootPaths(rootPaths);		
		return result;
	}
	
	/**
	 * Returns the element for the requested record; each addPath links the next dominator below
	 * the previous element, so the list runs from the record up to its outermost dominator.
	 */
	private MemoryDumpRootPath buildRootPath(MemoryDumpReaderInterface mdri, int requestedRecordId, boolean resolveFields) throws IOException {
		MemoryDumpBaseRecord pathElemRecord = mdri.getClassOrObjectRecord(requestedRecordId);
		DumpRecordInfo pathElemRecordInfo = pathElemRecord.getDumpRecordInfo();
		this.resolveRecordClassName(mdri, pathElemRecordInfo);
		MemoryDumpRootPath rootPath = new MemoryDumpRootPath(pathElemRecordInfo);
		MemoryDumpRootPath currentRootPathElem = rootPath;

		// A dominator ID of zero or less marks the top of the chain.
		while (pathElemRecord.getDominatorID() > 0) {
			rootPathSteps++;
			
			MemoryDumpBaseRecord dominatorRecord = mdri.getClassOrObjectRecord(pathElemRecord.getDominatorID());
			pathElemRecordInfo = dominatorRecord.getDumpRecordInfo();
			this.resolveRecordClassName(mdri, pathElemRecordInfo);
			if (resolveFields) {				
				// The field is looked up with the child's info but written onto the dominator's
				// info, so each element names the field that holds the element before it.
				FieldInfo rootPathFieldInfo = this.findReferringField(mdri, pathElemRecord.getDumpRecordInfo(), pathElemRecordInfo);
				if (rootPathFieldInfo != null) {
					pathElemRecordInfo.setFieldName(rootPathFieldInfo.fieldName);
					pathElemRecordInfo.setFieldSignature(rootPathFieldInfo.fieldSignature);
				}
			}
			
			// Checked only every 5000 steps once past 20000, e.g. at steps 20000 and 25000 but not
			// 20001, to limit memory-status calls; on failure the chain built so far is returned
			// unfinished.
			if (this.rootPathSteps >= 20000 && this.rootPathSteps % 5000 == 0 && this.memoryStatus != null && !this.memoryStatus.isMemoryStatusOk()) {
				LOGGER.warning("Memory Status not OK while calculating Keep-Alive RootPath");
				return rootPath;
			}			
			
			pathElemRecord = dominatorRecord;
			MemoryDumpRootPath newRootPathElem = new MemoryDumpRootPath(pathElemRecordInfo);			
			currentRootPathElem.addPath(newRootPathElem);
			currentRootPathElem = newRootPathElem;
		}
	
		return rootPath;
	}
	
	/**
	 * Scans every referrer of the referenced record and returns the field name and signature from
	 * the first one whose ID matches the referrer, or null when none does.
	 */
	private FieldInfo findReferringField(MemoryDumpReaderInterface mdri, DumpRecordInfo referenced, DumpRecordInfo referrer) throws IOException {
		for (MemoryDumpBaseRecord rec : mdri.getReferrers(referenced.getId(), MemoryDumpReferenceKindFilter.All, true)) {
			if (rec.getDumpRecordInfo().getId() == referrer.getId()) {
				return new FieldInfo(rec.getDumpRecordInfo().getFieldName(), rec.getDumpRecordInfo().getFieldSignature());
			}
		}
		return null;
	}

	/**
	 * Only object records get their class name resolved; class records are left unchanged.
	 */
	private void resolveRecordClassName(MemoryDumpReaderInterface mdri, DumpRecordInfo recInfo) throws IOException {
		if (recInfo instanceof DumpObjectInfo) {
			mdri.resolveClassname((DumpObjectInfo)recInfo);
		}
	}
	
	private class FieldInfo {
		String fieldName;
		String fieldSignature;
		
		public FieldInfo(String fn,  String fsig) {
			fieldName = fn;
			fieldSignature = fsig;
		}
	}
	
}
