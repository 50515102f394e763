/*
 * Collects, grouped by class, everything kept alive by a set of requested records, walking the
 * dominator tree downward from each one. getReachableSet only supports the keep-alive mode and
 * delegates it to computeKeepAliveSet, which runs in two phases: first it gathers dominated
 * records into one ExtendedDumpClassInfo per class, then it passes over those entries, replacing
 * the GC size with an exact one for flagged classes. Progress runs from 0 to 50 percent in the
 * first phase and from 50 to 100 in the second. The counters used by reportProgress live on the
 * instance and are shared by both methods.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.analysis;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.interfaces.ServerMemoryStatusAccess;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpAnalysisResult;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpReferenceMode;
import com.dynatrace.diagnostics.server.interfaces.memory.ReachableSetCalculationParams;
import com.dynatrace.diagnostics.server.interfaces.memory.ReachableSetCalculationResult;
import com.dynatrace.diagnostics.server.interfaces.memory.analysis.utils.IntStack;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReaderInterface;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.BitSet;
import java.util.Iterator;

public class MemDumpReachableSetCalculator {

	private static final int SMALL_STACK_LIMIT = 1000;
	
	/**
	 * Minimum number of newly collected records between two first-phase progress updates.
	 */
	private static final int PROGRESS_INTERVAL = 5000;
	/**
	 * Time of the last progress update; reportProgress sends at most one per second.
	 */
	private long lastProgressTime = -1L;
	private int lastReportedCount = 0;
	/**
	 * Total records collected; these counters are not reset between calls on one instance.
	 */
	private int processedCount = 0;
	private NumberFormat numberFormat = null;
	
	private ServerMemoryStatusAccess memoryStatus = null;
	
	private static final String CALC_SIZES_MESSAGE = "Calculating exact sizes, {0} of {1} classes finished";
	
	public MemDumpReachableSetCalculator(ServerMemoryStatusAccess memoryStatus) {
		this.numberFormat = NumberFormat.getInstance();
		this.memoryStatus = memoryStatus;
	}
	
	/**
	 * Dispatches on the reference mode; the references mode yields an invalid-parameter result, as
	 * does any other value.
	 */
	public ReachableSetCalculationResult getReachableSet(MemoryDumpReaderInterface mdri, ReachableSetCalculationParams params, ProgressInfoInterface progressInterface) throws IOException {
		MemoryDumpReferenceMode refmode = params.getReferenceMode();
		if (refmode == MemoryDumpReferenceMode.ByKeepAlive) {
			return computeKeepAliveSet(mdri, params, progressInterface);
		} else if (refmode == MemoryDumpReferenceMode.ByReferences) {
			return unsupportedByReferences();
		} else {
			ReachableSetCalculationResult rsResult = new ReachableSetCalculationResult();
			rsResult.setErrorCode(MemoryDumpAnalysisResult.CODE_INVLAID_PARAMETER);
			rsResult.setErrorMessage("Internal error: invalid reference-mode: " + refmode);
			return rsResult;
		}
	}
	
	private ReachableSetCalculationResult computeKeepAliveSet(MemoryDumpReaderInterface mdri, ReachableSetCalculationParams params, ProgressInfoInterface progressInterface) throws IOException {
		ReachableSetCalculationResult rsResult = new ReachableSetCalculationResult();
		rsResult.setDumpSessionInfo(mdri.getMainRecord().getDumpInfo());
		final MemoryDumpMainRecord mainRecord = mdri.getMainRecord();
		
		if (! mainRecord.isDominatorsCalculated()) {
			rsResult.setErrorCode(MemoryDumpAnalysisResult.CODE_DOMINATORS_NOT_CALCULATED);
			rsResult.setErrorMessage("Keep-alive graph not yet calculated");
			return rsResult;
		}
		
		// Indexed by class ID, so class IDs must lie below lowestObjectID; a null slot means the
		// class has not been seen yet.
		ExtendedDumpClassInfo[] resultArray = new ExtendedDumpClassInfo[(int) mainRecord.getStatisticsInfo().lowestObjectID];
		int classCount = 0;
		IntegerWrapper boxedIntHelper = new IntegerWrapper(0);
		Iterable<IntegerWrapper> childs = null;
		
		if (progressInterface != null) {
			progressInterface.startProgress(100);
		}
		int processedObjectCount = 0;
		int[] requestedRecordIds = params.getRequestedRecordIds();
		// Records already collected for any requested record are counted only once.
		BitSet visitedIds = new BitSet();
		for (int index = 0; index < requestedRecordIds.length; index++) {
			int recordIdDbg = requestedRecordIds[index];
			// A fresh stack is used for each requested record.
			IntStack stack = new IntStack(SMALL_STACK_LIMIT, SMALL_STACK_LIMIT, 2, 20000);
			// The requested record itself is only pushed, never marked or counted; only records it
			// dominates are collected.
			stack.push(recordIdDbg);
			int stackCounter = 0;
			int idCounter = 0;
			while (! stack.isEmpty()) {
				// Each pop fetches the IDs directly dominated by that record.
				childs = mdri.getDominatedIDs(stack.pop(), boxedIntHelper, childs);
				Iterator<IntegerWrapper> childIt = childs.iterator();
				stackCounter++;
				
				if (progressInterface != null) {
					if (progressInterface.isCanceled()) { 
						rsResult.setErrorCode(MemoryDumpAnalysisResult.CODE_CANCELED);
						return rsResult;
					}
				}
				
				while (childIt.hasNext()) {
					int childId = childIt.next().getValue();
					// A record dominated under an earlier requested record is skipped along with
					// its whole subtree.
					if (visitedIds.get(childId)) {
						continue;
					}
					visitedIds.set(childId);
					++processedCount;
					idCounter++;
					
					// Once more than 5000 records were collected since the last report, every
					// further record attempts a report until reportProgress's one-second gate lets
					// one through.
					if (processedCount - lastReportedCount > PROGRESS_INTERVAL) {
						int avgPercent = 0;
						// use a fixed estimate while only few records were processed
						if (stackCounter < 1000) {							
							avgPercent = 5;
						} else {
							// Pops per newly collected record as a percentage, e.g. 1500 pops for
							// 3000 records gives 50.
							avgPercent = (int) (((double)stackCounter / idCounter) * 100.0);
						}
						reportProgress(progressInterface, requestedRecordIds.length, index, avgPercent);
					}
					
					ExtendedDumpClassInfo extEntry = null;
					if (mdri.isClass(childId)) {
						// class id 3 is skipped
						if (childId == 3) {
							// The continue also skips the push below, so records dominated by this
							// class are not walked.
							continue;
						}
						
						extEntry = resultArray[childId];
						if (extEntry == null) {
							MemoryDumpClassRecord clsRecord = mdri.getClassRecord(childId);
							if (clsRecord == null) {
								// A class without a record is likewise neither counted nor walked.
								continue;
							}
								
							// Each entry is sized for IDs up to highestObjectID.
							extEntry = new ExtendedDumpClassInfo((int) mainRecord.getStatisticsInfo().highestObjectID);							
							extEntry.setClassID(clsRecord.getClassID());
							extEntry.setClassName(clsRecord.getClassName());
							extEntry.setFlags(clsRecord.getFlags());
							resultArray[childId] = extEntry;
							classCount++;
						}
					} else {
						// Objects add their ID, one instance, GC size and shallow size to their
						// class's entry; a class record itself only creates an entry.
						MemoryDumpObjectRecord objRec = mdri.getObjectRecord(childId);
						extEntry = resultArray[objRec.getClassID()];
						if (extEntry == null) {
							MemoryDumpClassRecord clsRecord = mdri.getClassRecord(objRec.getClassID());
							extEntry = new ExtendedDumpClassInfo((int) mainRecord.getStatisticsInfo().highestObjectID);
							extEntry.setClassID(clsRecord.getClassID());
							extEntry.setClassName(clsRecord.getClassName());
							extEntry.setFlags(clsRecord.getFlags());
							resultArray[objRec.getClassID()] = extEntry;
							classCount++;
						}						
						extEntry.addObjectId(objRec.getObjectID());						
						extEntry.incrementInstanceCount();
						extEntry.incrementGCSize(objRec.getGCSize());						
						extEntry.incrementShallowSize(objRec.getShallowSize());
					}
					
					// Pushed so its own dominated records are walked next.
					stack.push(childId);

					processedObjectCount++;
					// After 20000 collected records, memory is checked on every further one and
					// the whole calculation stops with no partial result.
					if (processedObjectCount >= 20000 && this.memoryStatus != null && !this.memoryStatus.isMemoryStatusOk()) {
						rsResult.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_NOT_ENOUGH_MEMORY);
						rsResult.setErrorMessage("Reached memory limit while calculating Keep-Alive set");
						return rsResult;
					}
				}
			}

			// Reports this requested record as fully done, subject to the one-second gate, e.g.
			// index 1 of 4 gives 50, shown as 25 percent overall.
			reportProgress(progressInterface, requestedRecordIds.length, index, 100);
		}
		
		int counter = 0;
		for (int i = 0; i < resultArray.length; ++i) {
			if (resultArray[i] != null) {
				if (progressInterface != null ) {
					if (progressInterface.isCanceled()) {
						rsResult.setErrorCode(MemoryDumpAnalysisResult.CODE_CANCELED);
						rsResult.setErrorMessage("Operation canceled");
						return rsResult;
					}
					if (counter % 10 == 0) {
						// Maps the second phase onto 50 to 100, updating every tenth class, e.g.
						// counter 5 of classCount 10 gives 50 + 100 * 0.25 = 75.
						progressInterface.setProgress((int)(50 + 100.0 * (((double)counter / classCount) / 2.0)), TextUtils.merge(CALC_SIZES_MESSAGE,  new Object[]{counter, classCount}));
					}
				}

				// Memory is checked before every class entry.
				if (this.memoryStatus != null && !this.memoryStatus.isMemoryStatusOk()) {
					rsResult.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_NOT_ENOUGH_MEMORY);
					rsResult.setErrorMessage("Reached memory limit while calculating Keep-Alive set");
					return rsResult;
				}
						
				ExtendedDumpClassInfo entry = resultArray[i];
				// Only entries with flag bit 32 get their summed GC size replaced; a -1 result,
				// from cancellation or no objects, keeps the sum.
				if (DumpClassInfo.static_isFlag(entry.getFlags(), (byte) 32)) {
					long size = ExtendedClassInfoGCSizeCalculator.calcExactGCSize(mdri, entry, progressInterface, TextUtils.merge(CALC_SIZES_MESSAGE,  new Object[]{counter, classCount}));
					if (size != -1) {
						entry.setGCSize(size);
					}
				}
				
				rsResult.addClassRecord(entry);
				counter++;
			}
		}
		rsResult.setErrorCode(MemoryDumpAnalysisResult.CODE_SUCCESS);
		
		if (progressInterface != null) {
			progressInterface.done();
		}
		return rsResult;
	}

	/**
	 * Spreads the first phase over 0 to 50: each requested record owns an equal slice, and
	 * avgPercent says how far into the current slice to go. For 4 records, index 1 and avgPercent
	 * 50: 25 + 12.5 = 37, shown as 18. Nothing is sent if less than a second has passed since the
	 * last update.
	 */
	private void reportProgress(ProgressInfoInterface progressInterface, int recordCount, int index, int avgPercent) {
		if (progressInterface == null) {
			return;
		}

		long now = System.currentTimeMillis();
		if (now - lastProgressTime > 1000) {
			double oneRecordProgress = (100.0 / recordCount);
			int progress = (int) (oneRecordProgress * index); 
			double remainingWork = oneRecordProgress;
			int finalProgress = (int) (progress + (remainingWork * (avgPercent / 100.0)));
			progressInterface.setProgress(finalProgress / 2, "Collecting records, " + numberFormat.format(processedCount) + " records processed");
			lastProgressTime = now;
			lastReportedCount = processedCount;
		}
	}
	
	/**
	 * Runs assert(false), so with assertions enabled it throws AssertionError before returning the
	 * invalid-parameter result.
	 */
	private ReachableSetCalculationResult unsupportedByReferences() {
		assert(false);
		ReachableSetCalculationResult rsResult = new ReachableSetCalculationResult();
		rsResult.setErrorCode(MemoryDumpAnalysisResult.CODE_INVLAID_PARAMETER);
		rsResult.setErrorMessage("Not supported: Keep-alive set by references");
		return rsResult;
	}
	
}
