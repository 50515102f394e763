/*
 * Read-only view of backend event and execution-path buffer counters, all returned as long except
 * the buffer size, which is an int.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

public interface BackendMemoryStatistics {

	public abstract long getEventsReceivedCount();

	public abstract long getExecPathBufferNodesCount();
	
	public abstract int getExecPathBufferSize();

	public abstract long getCounterSkipEvents();

	public abstract long getCounterSkipExecPaths();

	public abstract long getCounterSkipExecPathsNotRealtimeAnalyzed();

	public abstract long getCounterSkippedExitEventsDueToMissingEntryEvent();

	public abstract long getCounterSkippedNodesDueToTruncation();
	
}
