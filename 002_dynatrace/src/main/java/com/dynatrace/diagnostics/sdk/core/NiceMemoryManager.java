package com.dynatrace.diagnostics.sdk.core;

/**
 * A memory manager that never limits: memory is always available and no listener is ever told.
 * Used where data is loaded without a watched heap.
 */
public class NiceMemoryManager implements MemoryManagerInterface {

	@Override
	public boolean isMemoryAvailable() {
		return true;
	}

	@Override
	public MemoryHeapState getMemoryHeapState() {
		return MemoryHeapState.Ok;
	}

	@Override
	public void startMemoryMonitoring() {
	}

	@Override
	public void endMemoryMonitoring() {
	}

	@Override
	public void registerThresholdListener(MemoryThresholdListener listener) {
	}

	@Override
	public void unregisterThresholdListener(MemoryThresholdListener listener) {
	}
}
