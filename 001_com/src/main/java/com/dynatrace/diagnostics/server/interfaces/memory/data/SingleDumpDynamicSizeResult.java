/*
 * Holds the dynamic-size outcome for a single dump: byte sizes, a reachable-object count, timing,
 * a non-finalized count and list, plus the class and object infos found. Values are set or
 * accumulated through the set and inc methods. update folds in a temporary result for one object,
 * and DynamicSizeResult.add later sums these fields into cross-dump totals and copies the infos
 * into a response record.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.data;

import java.util.ArrayList;
import java.util.List;

public class SingleDumpDynamicSizeResult {
	private boolean hasError = false;
	private List<DumpObjectInfo> dumpObjectInfos = new ArrayList<DumpObjectInfo>(0);
	private long dynamicSize = 0;
	private int reachableObjectsCount = 0;
	private long calculationTime = 0;

	private long simulatedGCSize = 0;

	private int nonFinalizedObjectCount = 0;
	/**
	 * Stays null until it is set or addNonFinalizedObjects first runs; nonFinalizedObjectCount is
	 * tracked separately and is not derived from this list's size.
	 */
	private List<DumpObjectInfo> nonFinalizedObjects = null;
	private List<DumpClassInfo> dumpClassInfos = new ArrayList<DumpClassInfo>();

	public SingleDumpDynamicSizeResult() {
		this(false);
	}
	
	public SingleDumpDynamicSizeResult(boolean hasError) {
		this.hasError = hasError;
	}	
	
	public boolean hasError() {
		return hasError;
	}
	
	public long getDynamicSize() {
		return dynamicSize;
	}
		
	public void addDumpObjectInfo(DumpObjectInfo dumpObjInfo) {
		dumpObjectInfos.add(dumpObjInfo);
	}

	public List<DumpObjectInfo> getDumpObjectInfos() {
		return dumpObjectInfos;
	}	

	/**
	 * Stores the caller's list itself, so later addDumpClassInfo calls append to that list.
	 */
	public void setDumpClassInfos(List<DumpClassInfo> dumpClassInfos) {
		this.dumpClassInfos = dumpClassInfos;
	}	
	
	public void addDumpClassInfo(DumpClassInfo dumpClassInfo) {
		dumpClassInfos.add(dumpClassInfo);
	}	

	public List<DumpClassInfo> getDumpClassInfos() {
		return dumpClassInfos;
	}	
	
	public void setDynamicSize(long dynamicSize) {
		this.dynamicSize = dynamicSize;
	}
	
	/**
	 * Adds to the current value, unlike setDynamicSize, which overwrites it.
	 */
	public void incDynamicSize(long bySize) {
		dynamicSize += bySize;
	}
	
	public long getSimulatedGCSize() {
		return simulatedGCSize;
	}
	
	public void setSimulatedGCSize(long simulatedGCSize) {
		this.simulatedGCSize = simulatedGCSize;
	}	
	
	public void incSimulatedGCSize(long bySize) {
		this.simulatedGCSize += bySize;
	}

	public int getReachableObjectsCount() {
		return reachableObjectsCount;
	}
	
	public void setReachableObjectsCount(int reachableObjectCount) {
		this.reachableObjectsCount = reachableObjectCount;
	}	
	
	public void incReachableObjectsCount(int byCount) {
		reachableObjectsCount += byCount;
	}		
	
	public List<DumpObjectInfo> getNonFinalizedObjects() {
		return this.nonFinalizedObjects;
	}
	
	public void setNonFinalizedObjects(List<DumpObjectInfo> nonFinalizedObjects) {
		this.nonFinalizedObjects = nonFinalizedObjects;
	}	

	/**
	 * Creates the list before checking the argument, so even a null argument leaves
	 * getNonFinalizedObjects non-null and empty.
	 */
	public void addNonFinalizedObjects(List<DumpObjectInfo> newNonFinalizedObjects) {
		if(nonFinalizedObjects == null) {
			nonFinalizedObjects = new ArrayList<DumpObjectInfo>();
		}
		if(newNonFinalizedObjects == null) {
			return;
		}
		nonFinalizedObjects.addAll(newNonFinalizedObjects);
	}		
	
	public int getNonFinalizedObjectCount() {
		return this.nonFinalizedObjectCount;
	}
	
	public void setNonFinalizedObjectCount(int nonFinalizedObjectCount) {
		this.nonFinalizedObjectCount = nonFinalizedObjectCount;
	}	
	
	public void incNonFinalizedObjectCount(int byNumber) {
		this.nonFinalizedObjectCount += byNumber;
	}
	
	public long getCalculationTime() {
		return calculationTime;
	}
	
	public void setCalculationTime(long calculationTime) {
		this.calculationTime = calculationTime;
	}
	
	public String print() {
		StringBuilder builder = new StringBuilder("DynamicSizeResult: ");
		
		builder.append("\n  calculationTime:         ");
		// Integer division by 1000 truncates, so a stored 2500 prints as 2 sec.
		builder.append(calculationTime/1000);
		builder.append(" sec");
		
		builder.append("\n  object count:            ");
		// Reports the number of object infos held, not reachableObjectsCount.
		builder.append(dumpObjectInfos.size());
		
		builder.append("\n  hasError:                ");
		builder.append(hasError);		

		builder.append("\n  dynamicSize:             ");
		builder.append(dynamicSize);
		
		builder.append("\n  simulatedGCSize:         ");
		builder.append(simulatedGCSize);			
		
		builder.append("\n  reachableObjectsCount:   ");
		builder.append(reachableObjectsCount);
		
		builder.append("\n  nonFinalizedObjectCount: ");
		builder.append(nonFinalizedObjectCount);
		
		return builder.toString();
	}

	/**
	 * Appends one object info and adds the temporary result's sizes, counts and time; its error
	 * flag, class infos and non-finalized list are not carried over. For example, a dynamicSize of
	 * 100 plus a temporary result of 40 gives 140.
	 */
	public void update(DumpObjectInfo dumpObjInfo, SingleDumpDynamicSizeResult tempDynSizeResult) {
		dumpObjectInfos.add(dumpObjInfo);
		dynamicSize += tempDynSizeResult.dynamicSize;
		simulatedGCSize += tempDynSizeResult.simulatedGCSize;		
		reachableObjectsCount += tempDynSizeResult.reachableObjectsCount;
		calculationTime += tempDynSizeResult.calculationTime;
		nonFinalizedObjectCount += tempDynSizeResult.nonFinalizedObjectCount;
	}
}
