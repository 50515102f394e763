package com.dynatrace.diagnostics.sdk.dashboard.requests;

import com.dynatrace.diagnostics.sdk.core.MemoryHeapState;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;

/**
 * Gives the objects the elements of a response are read into, and checks each element read,
 * while a memory manager watches the heap.
 */
public interface ResponseObjectProvider<T> {

	/** An object to read the next element into. */
	T getResponseObject();

	/** The element to keep for the one read; null to drop it. */
	T validate(T responseObject);

	/** The state of the heap as last seen. */
	MemoryHeapState getMemoryState();

	void setMemoryManager(MemoryManagerInterface memoryManager);
}
