package com.dynatrace.diagnostics.sdk.core;

/**
 * Told by a memory manager when the used heap crosses its threshold.
 */
public interface MemoryThresholdListener {

	/**
	 * @param thresholdPercentage the threshold, in percent of the maximum heap
	 * @param usedMemory the used heap, in percent of the maximum heap
	 * @param state the state the heap is in
	 * @return <code>true</code> if the listener freed memory
	 */
	boolean onMemoryThresholdViolation(int thresholdPercentage, int usedMemory, MemoryHeapState state);
}
