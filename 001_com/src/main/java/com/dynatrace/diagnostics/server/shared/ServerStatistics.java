/*
 * Carries a snapshot of server runtime figures as a serializable bean. It holds heap and non-heap
 * memory sizes, the count of objects awaiting finalization, a capture flag, and several baseline
 * timing counters and sizes. Every long and int field starts at -1, so a value that was never set
 * reads as -1 rather than 0. Counter fields start as null, and the delayed-queue statistics start
 * as an empty map. Each field is written and read only through its own setter and getter.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.global.counter.StatCounterInterface;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper class for server statistics.
 */
public class ServerStatistics implements Serializable {

	/**
	 * The serial version uid.
	 */
	private static final long serialVersionUID = 3258131336559343152L;

	/**
	 * (Heap-Mem) Committed memory.
	 */
	private long heapMemoryCommitted = -1;
	
	/**
	 * (Heap-Mem) Used memory.
	 */
	private long heapMemoryUsed = -1;
	
	/**
	 * (Heap-Mem) Max. memory.
	 */
	private long heapMemoryMax = -1;
	
	/**
	 * (Non-Heap-Mem) committed memory.
	 */
	private long nonHeapMemoryCommitted = -1;
	/**
	 * (Non-Heap-Mem) used memory.
	 */
	private long nonHeapMemoryUsed = -1;	
	/**
	 * (Non-Heap-Mem) max. memory.
	 */
	private long nonHeapMemoryMax = -1;
	
	/**
	 * Initial Non-Heap memory.
	 */
	private long nonHeapMemoryInit = -1;
	
	/**
	 * Initial Heap memory.
	 */
	private long heapMemoryInit = -1;
	
	/**
	 * Capturing state.
	 */
	private boolean capture;

	/**
	 * (nr) of objects waiting for finalization
	 */
	private int objectPendingFinalizationCount = -1;
	
	/**
	 * Time used to update store baselines [ms].
	 */
	private StatCounterInterface baselineUpdateTime;
	
	/**
	 * Time used to update load baselines [ms].
	 */
	private StatCounterInterface loadBaselineUpdateTime;
	
	/**
	 * Time used to update error baselines [ms].
	 */
	private StatCounterInterface errorBaselineUpdateTime;	
	
	/**
	 * Time used to update response time baselines [ms].
	 */
	private StatCounterInterface responseBaselineUpdateTime;
	
	/**
	 * Number of updated baseline data items during the last interval.
	 */
	private StatCounterInterface numberOfUpdatedUmisPerInterval;
	
	/**
	 * Time used to retest measurements [ms].
	 */
	private StatCounterInterface retestMeasurementTime; 
	
	/**
	 * Size of the baseline buffer.
	 */
	private int baselinesBufferSize = -1;
	
	/**
	 * Number of immediately processed measurements
	 */
	private StatCounterInterface nrOfImmediateProcessedMsmnts;
	
	/**
	 * Time used to handle delayed queued entries
	 */
	private StatCounterInterface processDelayedTime;
	
	/**
	 * Statistics of the baseline delayed queue
	 */
	private Map<String, Integer> baselineDelayedQueueStats = new HashMap<>(8);
	
	/**
	 * Returns -1 until setHeapMemoryCommitted is called; the same -1 default holds for every long
	 * and int getter in this class.
	 */
	public long getHeapMemoryCommitted() {
		return heapMemoryCommitted;
	}
	
	public void setHeapMemoryCommitted(long heapMemoryCommitted) {
		this.heapMemoryCommitted = heapMemoryCommitted;
	}
	
	public long getHeapMemoryMax() {
		return heapMemoryMax;
	}
	
	public void setHeapMemoryMax(long heapMemoryMax) {
		this.heapMemoryMax = heapMemoryMax;
	}
	
	public long getHeapMemoryUsed() {
		return heapMemoryUsed;
	}
	
	public void setHeapMemoryUsed(long heapMemoryUsed) {
		this.heapMemoryUsed = heapMemoryUsed;
	}
	
	/**
	 * Unlike the numeric fields, the flag has no sentinel: it defaults to false, so an unset flag
	 * looks the same as capture switched off.
	 */
	public boolean isCapture() {
		return capture;
	}

	public void setCapture(boolean capture) {
		this.capture = capture;
	}

	public long getNonHeapMemoryCommitted() {
		return nonHeapMemoryCommitted;
	}

	public void setNonHeapMemoryCommitted(long nonHeapMemoryCommitted) {
		this.nonHeapMemoryCommitted = nonHeapMemoryCommitted;
	}

	public long getNonHeapMemoryMax() {
		return nonHeapMemoryMax;
	}

	public void setNonHeapMemoryMax(long nonHeapMemoryMax) {
		this.nonHeapMemoryMax = nonHeapMemoryMax;
	}

	public long getNonHeapMemoryUsed() {
		return nonHeapMemoryUsed;
	}

	public void setNonHeapMemoryUsed(long nonHeapMemoryUsed) {
		this.nonHeapMemoryUsed = nonHeapMemoryUsed;
	}		

	/**
	 * heapMemoryInit and nonHeapMemoryInit are independent; each stays at -1 until its own setter
	 * runs.
	 */
	public void setHeapMemoryInit(long heapMemoryInit) {
		this.heapMemoryInit = heapMemoryInit;
	}
	
	public void setNonHeapMemoryInit(long nonHeapMemoryInit) {
		this.nonHeapMemoryInit = nonHeapMemoryInit;
	}

	public long getHeapMemoryInit() {
		return heapMemoryInit;
	}

	public long getNonHeapMemoryInit() {
		return nonHeapMemoryInit;
	}

	/**
	 * Also an int with -1 as its unset value, which keeps it apart from a real count of zero.
	 */
	public void setObjectPendingFinalizationCount(int objectPendingFinalizationCount) {
		this.objectPendingFinalizationCount = objectPendingFinalizationCount;
	}

	public int getObjectPendingFinalizationCount() {
		return objectPendingFinalizationCount;
	}
	
	/**
	 * Writes the field that getBaselineUpdateTime reads; the setter name has an extra "s", so both
	 * spellings must be searched when renaming.
	 */
	public void setBaselinesUpdateTime (StatCounterInterface baselineUpdateTime) {
		this.baselineUpdateTime = baselineUpdateTime;
	}
	
	public void setLoadBaselineUpdateTime (StatCounterInterface loadBaselineUpdateTime) {
		this.loadBaselineUpdateTime = loadBaselineUpdateTime;
	}
	
	/**
	 * Pairs with getErrorBaselineUpdateTime despite the plural in its name.
	 */
	public void setErrorBaselinesUpdateTime (StatCounterInterface errorBaselineUpdateTime) {
		this.errorBaselineUpdateTime = errorBaselineUpdateTime;
	}
	
	/**
	 * Pairs with getResponseBaselineUpdateTime despite the plural in its name.
	 */
	public void setResponseBaselinesUpdateTime (StatCounterInterface responseBaselineUpdateTime) {
		this.responseBaselineUpdateTime = responseBaselineUpdateTime;
	}
	
	/**
	 * The counter object is stored by reference. Serializing this bean requires every stored
	 * counter to be serializable itself, or Java serialization throws NotSerializableException.
	 */
	public void setNumberOfUpdatedUmisPerInterval(StatCounterInterface numberOfUpdatedUmisPerInterval) {
		this.numberOfUpdatedUmisPerInterval = numberOfUpdatedUmisPerInterval;
	}
	
	public void setRetestMeasurementTime(StatCounterInterface retestMeasurementTime) {
		this.retestMeasurementTime = retestMeasurementTime;
	}

	/**
	 * Plain int size; it stays at -1 until set.
	 */
	public void setBaselinesBufferSize(int baselinesBufferSize) {
		this.baselinesBufferSize = baselinesBufferSize;
	}
	
	public void setNrOfImmediateProcessedMsmnts(StatCounterInterface nrOfImmediateProcessedMsmnts) {
		this.nrOfImmediateProcessedMsmnts = nrOfImmediateProcessedMsmnts;
	}
	
	public void setProcessDelayedTime(StatCounterInterface processDelayedTime) {
		this.processDelayedTime = processDelayedTime;
	}
	
	/**
	 * Returns null until the matching setter has been called; the same holds for every
	 * StatCounterInterface getter here.
	 */
	public StatCounterInterface getBaselineUpdateTime() {
		return baselineUpdateTime;
	}

	public StatCounterInterface getErrorBaselineUpdateTime() {
		return errorBaselineUpdateTime;
	}
	
	public StatCounterInterface getLoadBaselineUpdateTime () {
		return loadBaselineUpdateTime;
	}

	public StatCounterInterface getResponseBaselineUpdateTime () {
		return responseBaselineUpdateTime;
	}
	
	public StatCounterInterface getNumberOfUpdatedUmisPerInterval() {
		return numberOfUpdatedUmisPerInterval;
	}
	
	public int getBaselinesBufferSize() {
		return baselinesBufferSize;
	}

	public StatCounterInterface getRetestMeasurementTime() {
		return retestMeasurementTime;
	}

	public StatCounterInterface getNrOfImmediateProcessedMsmnts() {
		return nrOfImmediateProcessedMsmnts;
	}

	public StatCounterInterface getProcessDelayedTime() {
		return processDelayedTime;
	}

	/**
	 * Returns the stored map itself, not a copy, so changes a caller makes show up in this object.
	 * The map starts as an empty HashMap with initial capacity 8.
	 */
	public Map<String, Integer> getBaselineDelayedQueueStats() {
		return baselineDelayedQueueStats;
	}

	/**
	 * Replaces the map reference as a whole; passing null makes getBaselineDelayedQueueStats
	 * return null.
	 */
	public void setBaselineDelayedQueueStats(Map<String, Integer> baselineDelayedQueueStats) {
		this.baselineDelayedQueueStats = baselineDelayedQueueStats;
	}		
}
