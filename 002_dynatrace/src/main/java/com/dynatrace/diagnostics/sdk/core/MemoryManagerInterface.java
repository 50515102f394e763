package com.dynatrace.diagnostics.sdk.core;

/**
 * Watches the heap while large amounts of data are loaded, so that loading can stop before the
 * memory runs out.
 */
public interface MemoryManagerInterface {

	/**
	 * @return <code>false</code> if the used heap is above the threshold
	 */
	boolean isMemoryAvailable();

	MemoryHeapState getMemoryHeapState();

	void startMemoryMonitoring();

	void endMemoryMonitoring();

	void registerThresholdListener(MemoryThresholdListener listener);

	void unregisterThresholdListener(MemoryThresholdListener listener);
}
