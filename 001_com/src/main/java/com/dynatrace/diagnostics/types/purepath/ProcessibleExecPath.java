/*
 * Extends the read view of a path with setters for its start time and for its total, CPU, sync,
 * wait and suspension times. It also narrows the node, first-node and root-path getters to their
 * processible types, so processing code can reach the node and root setters without casts.
 */
package com.dynatrace.diagnostics.types.purepath;

import java.util.List;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMap;

/**
 * A path as the server processes it: the read view plus the times post processing sets.
 */
public interface ProcessibleExecPath extends ExecPathInterface {

	@Override
	List<? extends ProcessibleExecPathNode> getNodes();

	@Override
	List<? extends ProcessibleExecPathNode> getAllNodes();

	@Override
	ProcessibleExecPathNode getFirstNode();

	@Override
	ProcessibleRootExecPath getRootPath();

	void setTotalCPUTime(double totalCPUTime);

	void setTotalSyncTime(double totalSyncTime);

	void setTotalWaitTime(double totalWaitTime);

	void setTotalSuspensionTime(double totalSuspensionTime);

	void setStartTime(double startTime);

	void setTotalTime(double totalTime);

	void migrateRelativeTime(double startTime);

	MethodApiMap getMethodApiMap();
}
