/*
 * Totals dynamic-size results across one or more dumps for transport via the named serialization
 * factory. add folds in a SingleDumpDynamicSizeResult: it sums that result's sizes, counts and
 * time into the totals and keeps the error flag set once raised. It then appends the per-dump
 * class and object infos to the response record whose dump id matches, creating one at the end of
 * the list if none does. The getAll methods flatten those records back into typed lists.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.data;

import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DynamicSizeResult {
	private boolean hasError = false;
	private long totalDynamicSize = 0;
	private long totalGCSize = 0;
	private int totalReachableObjectsCount = 0;
	private long calculationTime = 0;
	private int totalNonFinalizedObjectsCount = 0;
	/**
	 * Holds one record per dump id when built through add; starts empty with capacity zero.
	 */
	private List<MemoryDumpSizeRequestResponseRecord> responseRecords = new ArrayList<MemoryDumpSizeRequestResponseRecord>(0);

	public DynamicSizeResult() {
		this(false);
	}
	
	/**
	 * The error state can only be set here or raised by add; nothing clears it.
	 */
	public DynamicSizeResult(boolean hasError) {
		this.hasError = hasError;
	}	
	
	public boolean hasError() {
		return hasError;
	}
	
	public long getTotalDynamicSize() {
		return totalDynamicSize;
	}

	public void setTotalDynamicSize(long totalDynSize) {
		totalDynamicSize = totalDynSize;
	}
	
	public void incTotalDynamicSize(long by) { //Warning: not sync safe!
		totalDynamicSize+= by;
	}	
	
	public long getTotalGCSize() {
		return totalGCSize;
	}

	public void setTotalGCSize(long gcSize) {
		totalGCSize = gcSize;
	}	
	
	public void incTotalGCSize(long by) { //Warning: not sync safe!
		totalGCSize+= by;
	}		
	
	public int getTotalReachableObjectsCount() {
		return totalReachableObjectsCount;
	}

	public void setReachableObjectsCount(int reachableObjectsCount) { //Warning: not sync safe!
		totalReachableObjectsCount = reachableObjectsCount;
	}	

	public void incReachableObjectsCount(int byCount) { //Warning: not sync safe!
		totalReachableObjectsCount+= byCount;
	}		
	
	public void setCalculationTime(long time) {
		calculationTime = time;
	}
	
	public long getCalculationTime() {
		return calculationTime;
	}	

	public void incCalculationTime(long by) { //Warning: not sync safe!
		calculationTime+= by;
	}		
	
	public int getTotalNonFinalizedObjectCount() {
		return totalNonFinalizedObjectsCount;
	}
	
	public void setTotalNonFinalizedObjectCount(int count) {
		totalNonFinalizedObjectsCount = count;
	}	

	public void incTotalNonFinalizedObjectCoutn(int by) { //Warning: not sync safe!
		totalNonFinalizedObjectsCount+= by;
	}		
	
	//should be called sequentially (added to end of list)
	public void addResponseRecord(MemoryDumpSizeRequestResponseRecord newResponseRecord) {
		responseRecords.add(newResponseRecord);
	}	
	
	public List<MemoryDumpSizeRequestResponseRecord> getResponseRecords() {
		return responseRecords;
	}
	
	/**
	 * Walks the records in list order and keeps only DumpClassInfo entries, so the result follows
	 * insertion order across dumps; a new list is built on each call.
	 */
	public List<DumpClassInfo> getAllDumpClassInfos() {
		if(responseRecords == null) {
			return new ArrayList<DumpClassInfo>(0);
		}
		
		List<DumpClassInfo> ret = new ArrayList<DumpClassInfo>();
		for(MemoryDumpSizeRequestResponseRecord cur : responseRecords) {
			List<DumpRecordInfo> recs = cur.getDumpRecords();
			for(DumpRecordInfo rec : recs) {
				if(rec instanceof DumpClassInfo) {
					ret.add((DumpClassInfo)rec);
				}
			}
		}
		
		return ret;
	}	


	/**
	 * Same flattening as for classes, filtered to DumpObjectInfo entries.
	 */
	public List<DumpObjectInfo> getAllDumpObjectInfos() {
		if(responseRecords == null) {
			return new ArrayList<DumpObjectInfo>(0);
		}
		
		List<DumpObjectInfo> ret = new ArrayList<DumpObjectInfo>();
		for(MemoryDumpSizeRequestResponseRecord cur : responseRecords) {
			List<DumpRecordInfo> recs = cur.getDumpRecords();
			for(DumpRecordInfo rec : recs) {
				if(rec instanceof DumpObjectInfo) {
					ret.add((DumpObjectInfo)rec);
				}
			}
		}
		
		return ret;
	}
	
	public List<DumpObjectInfo> getNonFinalizedObjects() {
		return new ArrayList<DumpObjectInfo>(0);
	}
	
	/**
	 * Counters go through the inc methods, so two calls with dynamic sizes 10 and 5 leave
	 * totalDynamicSize at 15.
	 */
	public void add(DumpMainIdRecord mainRecord, SingleDumpDynamicSizeResult curResult) {
		incTotalDynamicSize(curResult.getDynamicSize());
		incTotalGCSize(curResult.getSimulatedGCSize());
		incTotalNonFinalizedObjectCoutn(curResult.getNonFinalizedObjectCount());
		incReachableObjectsCount(curResult.getReachableObjectsCount());
		incCalculationTime(curResult.getCalculationTime());
		
		// Once any merged result reports an error, the aggregate keeps reporting one even if later
		// results succeed.
		if(curResult.hasError()) {
			this.hasError = true;
		}
		
		// Merging two results for the same dump id appends to one record instead of creating a
		// second.
		MemoryDumpSizeRequestResponseRecord respRecord = getResponseRecordByMainRecord(mainRecord);
		if(respRecord == null) {
			respRecord = new MemoryDumpSizeRequestResponseRecord(mainRecord);
			addResponseRecord(respRecord);
		}
		
		// Class infos are appended before object infos, so within a record each merge's classes
		// precede its objects.
		for(DumpClassInfo cur : curResult.getDumpClassInfos()) {
			respRecord.addDumpRecord(cur);
		}
		for(DumpObjectInfo cur : curResult.getDumpObjectInfos()) {
			respRecord.addDumpRecord(cur);
		}
	}		

	
	/**
	 * Linear search comparing dump ids with equals; cost grows with the number of dumps, and the
	 * first match wins.
	 */
	private MemoryDumpSizeRequestResponseRecord getResponseRecordByMainRecord(DumpMainIdRecord mainRecord) {
		if(responseRecords == null) {
			return null;
		}
		
		for(MemoryDumpSizeRequestResponseRecord cur : responseRecords) {
			if(cur.getDumpMainIdRecord().getDumpId().equals(mainRecord.getDumpId())) {
				return cur;
			}
		}
		
		return null;
	}	
}
