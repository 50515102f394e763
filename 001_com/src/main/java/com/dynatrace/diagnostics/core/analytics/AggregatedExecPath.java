package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.AggregatedPathInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.global.AnalyzableAgentRecord;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.apimapping.ApiPriorityMap;
import com.dynatrace.diagnostics.global.apimapping.LocalApiStringStore;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Think of this class as a backer of an AggregatedPathInfo.
 */
final class AggregatedExecPath extends LocalApiStringStore implements ErrorAwareRecord {
	/**
	 * The *Cur fields hold the value of the last accumulated path, not a running total; the *Sum
	 * fields and duration hold the totals. Example: paths of 5 and 7 ms give cur 7, duration 12,
	 * min 5, max 7.
	 */
	private double totalTimeCur = 0;
	private double duration = 0; // execution duration of covered paths
	/**
	 * Min fields start at Double.MAX_VALUE so the first accumulated value always replaces them. If
	 * accumulate is never called, buildPathInfo reports MAX_VALUE as min and 0 as max.
	 */
	private double totalTimeMin = Double.MAX_VALUE;
	private double totalTimeMax = 0;
	private double totalCPUTimeCur = 0;
	private double totalCPUTimeSum = 0;
	private double totalCPUTimeMin = Double.MAX_VALUE;
	private double totalCPUTimeMax = 0;
	private double totalSyncTimeCur = 0;
	private double totalSyncTimeSum = 0;
	private double totalSyncTimeMin = Double.MAX_VALUE;
	private double totalSyncTimeMax = 0;
	private double totalWaitTimeCur = 0;
	private double totalWaitTimeSum = 0;
	private double totalWaitTimeMin = Double.MAX_VALUE;
	private double totalWaitTimeMax = 0;
	private double totalSuspensionTimeCur = 0;
	private double totalSuspensionTimeSum = 0;
	private double totalSuspensionTimeMin = Double.MAX_VALUE;
	private double totalSuspensionTimeMax = 0;
	private int count = 0;
	private final ArrayList<ExtendedPathIdentifier> pathIdentifiers = new ArrayList<ExtendedPathIdentifier>();
	/**
	 * Only its sign matters to readers; addErrorBaseCount can raise it past 1.
	 */
	private int errorBaseCount = 0;   // Total number of entry nodes with error - here used as a boolean value (greater than zero means that the path has at least one error)
	private int errorCount = 0;       // Total number of errors
    
    private final ExecPathNodeInterface firstNode;

	private final String tagValue;
	private final AnalyzableAgentRecord tagAgent;
	
	AggregatedExecPath(RootExecPathInterface startNode) {
		this.firstNode = startNode.getFirstNode();
		this.tagValue = startNode.getTagInfo();
		this.tagAgent = startNode.getEntryPath().getTagAgent();
		// Dereferences the tag agent at once, so the start node's entry path must have a tag
		// agent.
		this.apiStringMap = tagAgent.getApiStringMap();
	}

    /**
     * Returns API priority map for the tagAgent
     * @return Can be null!
     */
    protected ApiPriorityMap getApiPriorityMap() {
        return tagAgent != null
                ? tagAgent.getApiPriorityMap()
                : null;
    }

	void accumulate(RootExecPathInterface startNode) {
		setApiBits(firstNode.getApiBitSet());
		
		// path identifiers are stored with API strings instead of API ids
		pathIdentifiers.add(startNode.getExtendedPathIdentifierWithApiStrings());
		// The raw cast treats the linked paths as PathIdentifiers. Each one adds its own entry, so
		// pathIdentifiers can outnumber count.
		for (PathIdentifier identifier : (List<PathIdentifier>) (List) startNode.getLinkedPaths()) {
			ExtendedPathIdentifier extPathIdentifier = new ExtendedPathIdentifier(identifier);
			pathIdentifiers.add(extPathIdentifier);	
		}

		// Counts one per accumulated root path, however many linked paths it carried.
		count++;
		totalTimeCur= startNode.getDuration();
		duration += totalTimeCur;
		totalTimeMax = Math.max(totalTimeCur, totalTimeMax);
		totalTimeMin = Math.min(totalTimeCur, totalTimeMin);
		totalCPUTimeCur = startNode.getCPUDuration();
		totalCPUTimeSum += totalCPUTimeCur;
		totalCPUTimeMax = Math.max(totalCPUTimeCur, totalCPUTimeMax);
		totalCPUTimeMin = Math.min(totalCPUTimeCur, totalCPUTimeMin);
		totalSyncTimeCur = startNode.getSyncDuration();
		totalSyncTimeSum += totalSyncTimeCur;
		totalSyncTimeMax = Math.max(totalSyncTimeCur, totalSyncTimeMax);
		totalSyncTimeMin = Math.min(totalSyncTimeCur, totalSyncTimeMin);
		totalWaitTimeCur = startNode.getWaitDuration();
		totalWaitTimeSum += totalWaitTimeCur;
		totalWaitTimeMax = Math.max(totalWaitTimeCur, totalWaitTimeMax);
		totalWaitTimeMin = Math.min(totalWaitTimeCur, totalWaitTimeMin);
		totalSuspensionTimeCur = startNode.getSuspensionDuration();
		totalSuspensionTimeSum += totalSuspensionTimeCur;
		totalSuspensionTimeMax = Math.max(totalSuspensionTimeCur, totalSuspensionTimeMax);
		totalSuspensionTimeMin = Math.min(totalSuspensionTimeCur, totalSuspensionTimeMin);
	}
	
	
	/**
	 * @return the total number of entry nodes with error - here used as a boolean value (&gt;0 means that the path has at least one error)
	 */
	@Override
	public int getErrorBaseCount() {
		return errorBaseCount;
	}
	
	/**
	 * @return the total number of errors in this path
	 */
	@Override
	public int getErrorCount() {
		return errorCount;
	}
	
	void addErrorCount(int value) {
		this.errorCount += value;
	}
	
	void addErrorBaseCount(int value) {
		this.errorBaseCount += value;
	}
	
	/**
	 * @param removeStackTrace
	 * @param usePrefixedTagAgentName true to use the tag agent's name, false to use its string form
	 */
	AggregatedPathInfo buildPathInfo(boolean removeStackTrace, boolean usePrefixedTagAgentName) {
		AggregatedPathInfo pathInfo = new AggregatedPathInfo();
		pathInfo.setTotalTimeCnt(count);

		// specify total times for this aggregated path
		pathInfo.setTotalTimeCur(totalTimeCur);	
		pathInfo.setTotalTimeMin(totalTimeMin);	
		pathInfo.setTotalTimeMax(totalTimeMax);
		// specify execution durations of covered paths
		pathInfo.setDuration(duration);

		pathInfo.setTotalCPUTimeCur(totalCPUTimeCur);	
		pathInfo.setTotalCPUTimeMin(totalCPUTimeMin);	
		pathInfo.setTotalCPUTimeMax(totalCPUTimeMax);
		pathInfo.setTotalCPUTimeSum(totalCPUTimeSum);
		
		pathInfo.setTotalSyncTimeCur(totalSyncTimeCur);
		pathInfo.setTotalSyncTimeMin(totalSyncTimeMin);
		pathInfo.setTotalSyncTimeMax(totalSyncTimeMax);
		pathInfo.setTotalSyncTimeSum(totalSyncTimeSum);
		
		pathInfo.setTotalWaitTimeCur(totalWaitTimeCur);
		pathInfo.setTotalWaitTimeMin(totalWaitTimeMin);
		pathInfo.setTotalWaitTimeMax(totalWaitTimeMax);
		pathInfo.setTotalWaitTimeSum(totalWaitTimeSum);
		
		pathInfo.setTotalSuspensionTimeCur(totalSuspensionTimeCur);
		pathInfo.setTotalSuspensionTimeMin(totalSuspensionTimeMin);
		pathInfo.setTotalSuspensionTimeMax(totalSuspensionTimeMax);
		pathInfo.setTotalSuspensionTimeSum(totalSuspensionTimeSum);
		
		
		// true uses getName(), false uses toString(). Callers choose which form ends up in the
		// path info.
		if (usePrefixedTagAgentName) {
			pathInfo.setTagAgentName(this.tagAgent.getName());
		} else {
			pathInfo.setTagAgentName(this.tagAgent.toString());
		}
		pathInfo.setTagValue(tagValue);
		pathInfo.setApis(getSortedApiStrings());
		// Identifiers are added in accumulation order, linked paths right after their root path.
		for (ExtendedPathIdentifier pathIdentifier : pathIdentifiers)
			pathInfo.addExtendedPathIdentifier(pathIdentifier);
		// An aggregate spans many paths, so the start time is set to -1 here.
		pathInfo.setStartTime(-1);
		pathInfo.setEntryMethod(this.firstNode.getMetaMethod().toString());
		pathInfo.setEntryClass(this.firstNode.getMetaMethod().getClassName());
		pathInfo.setErrorBaseCount(errorBaseCount);
		pathInfo.setErrorCount(errorCount);
		return pathInfo;
	}

	
}
