package com.dynatrace.diagnostics.sdk.core;

/**
 * How full the heap is, as a memory manager sees it.
 */
public enum MemoryHeapState {
	/** below every threshold */
	Ok,
	/** above the threshold at which collected data should be freed early, below the main threshold */
	PreCollectionThresholdViolation,
	/** above the main threshold: no more data should be loaded */
	ThresholdViolation
}
