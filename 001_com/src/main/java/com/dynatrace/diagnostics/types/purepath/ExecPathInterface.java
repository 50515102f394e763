/*
 * Describes one execution path of a PurePath: its node lists and its totals for execution, CPU,
 * sync, wait, suspension and compilation CPU time. The path is identified by agent and tag ids,
 * along with the previous agent, tag, hop count and custom tag. State flags include root,
 * completed, truncated, timed out, corrupted and error detection. The APIs seen in the path are
 * available as a bit set, as names and as per-API times, and getRootPath leads to the root path.
 */
package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.util.compatible.OpenBitSet;

import java.util.List;
import com.dynatrace.diagnostics.global.transactionsampling.ResolvedSlice;
import com.dynatrace.diagnostics.core.datacenter.shared.APICategory;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.ServerAgentRecord;

/**
 * One path (thread) of a PurePath: its nodes and times.
 */
public interface ExecPathInterface {

	short getState();

	OpenBitSet setApiBits(OpenBitSet orig);

	double getTotalTime();

	double getTotalTimeWithoutSuspension();

	double getTotalCPUTime();

	double getTotalSyncTime();

	double getTotalWaitTime();

	double getTotalSuspensionTime();

	void printInfo(StringBuilder stringBuilder);

	double getTotalCompilationCPUTime();

	boolean isTimedOut();

	List<? extends ExecPathNodeInterface> getNodes();

	List<? extends ExecPathNodeInterface> getAllNodes();

	ExecPathNodeInterface getFirstNode();

	int getTagId();

	int getAgentId();

	double getStartDate();

	int getNodeCount();

	boolean isCorrupted();

	boolean isCompleted();

	boolean isTruncated();

	byte getType();

	int getPrevAgentId();

	int getPrevTagId();

	int getPrevTagHopCount();

	byte[] getPrevCustomTag();

	boolean isRoot();

	String getThreadName();

	int getThreadId();

	RootExecPathInterface getRootPath();

	double getStartTime();

	double getStartTimestamp();

	boolean isInactive();

	byte getCreationSensorId();

	boolean isErrorDetectedOnLevel0Node();

	boolean isErrorDetected();

	boolean isErrorFailingTransactionDetected();

	boolean isErrorFailingUEMActionDetected();

	/**
	 * Holds one BasicTimes per API, with float exec, CPU, sync, wait and suspension times; a 0
	 * means the time is not set, which the has methods of BasicTimes test.
	 */
	BasicTimes[] getApiStats();

	boolean isForceAsync();

	boolean isEntryPath();

	List<ResolvedSlice> getSlices();

	/**
	 * @return the bits of the APIs of this path (node)
	 */
	OpenBitSet getApiBitSet();

	/**
	 * @return the names of the APIs of this path (node)
	 */
	String[] getApiStrings();

	boolean hasApi(String api);

	boolean hasAnyApiOfCategory(APICategory category);

	PathIdentifier getPathIdentifier();

	/** the agent that tagged this path */
	ServerAgentRecord getTagAgent();
}
