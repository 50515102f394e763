/*
 * Holds a NodeInfo pair with its distance and, on first request, builds a DifferenceNodeInfo for
 * each side. Each records which parts of its agent instance name, agent name, host, thread,
 * argument, return value, tag and API strings differ from the other side. Both getters share one
 * initialization, so whichever is called first fills both fields.
 */
package com.dynatrace.diagnostics.core.analytics.comparison.purepath;

import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.DifferenceNodeInfo;
import com.dynatrace.diagnostics.core.comparison.BasicDifference;
import com.dynatrace.diagnostics.core.comparison.util.HashingCollectionComparator;
import com.dynatrace.diagnostics.core.comparison.util.StringComparator;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;

import java.util.Arrays;
import java.util.Collection;

public class NodeInfoDifference extends BasicDifference<NodeInfo> {
	
	/**
	 * Null until initDifferenceNodeInfos runs; that call always sets both fields together.
	 */
	protected DifferenceNodeInfo baseInfo;
	protected DifferenceNodeInfo compareInfo;

	public NodeInfoDifference(NodeInfo base, NodeInfo compare, double distance) {
		super(base, compare, distance);
	}

	public void initDifferenceNodeInfos() {
		baseInfo = new DifferenceNodeInfo(getBaseElement());
		compareInfo = new DifferenceNodeInfo(getCompareElement());

		// Each info points at its counterpart, so code holding one side can reach the other.
		baseInfo.setOther(compareInfo);
		compareInfo.setOther(baseInfo);

		// For every string property, the base info receives the StringComparator's baseDeleted
		// part and the compare info its compareInserted part, one comparison per property.
		StringComparator sc = new StringComparator();
		StringComparator.StringDifference sd = sc.compare(baseInfo.getAgentInstanceName(), compareInfo.getAgentInstanceName());
		baseInfo.setAgentInstanceNameDifference(sd.baseDeleted);
		compareInfo.setAgentInstanceNameDifference(sd.compareInserted);

		sd = sc.compare(baseInfo.getAgentName(), compareInfo.getAgentName());
		baseInfo.setAgentNameDifference(sd.baseDeleted);
		compareInfo.setAgentNameDifference(sd.compareInserted);

		sd = sc.compare(baseInfo.getAgentHost(), compareInfo.getAgentHost());
		baseInfo.setAgentHostDifference(sd.baseDeleted);
		compareInfo.setAgentHostDifference(sd.compareInserted);

		sd = sc.compare(baseInfo.getThreadName(), compareInfo.getThreadName());
		baseInfo.setThreadNameDifference(sd.baseDeleted);
		compareInfo.setThreadNameDifference(sd.compareInserted);

		sd = sc.compare(baseInfo.getArgumentString(), compareInfo.getArgumentString());
		baseInfo.setArgumentStringDifference(sd.baseDeleted);
		compareInfo.setArgumentStringDifference(sd.compareInserted);

		sd = sc.compare(baseInfo.getReturnValueString(), compareInfo.getReturnValueString());
		baseInfo.setReturnValueStringDifference(sd.baseDeleted);
		compareInfo.setReturnValueStringDifference(sd.compareInserted);

		sd = sc.compare(baseInfo.getTagInfo(), compareInfo.getTagInfo());
		baseInfo.setTagInfoDifference(sd.baseDeleted);
		compareInfo.setTagInfoDifference(sd.compareInserted);

		HashingCollectionComparator<Collection<String>, String> cc = new HashingCollectionComparator<Collection<String>, String>();
		String[] baseStrings = baseInfo.getApiStrings();
		String[] compStrings = compareInfo.getApiStrings();
		// A null API string array is replaced by an empty one, so the collection comparison gets
		// an empty list instead of Arrays.asList throwing on null.
		HashingCollectionComparator.CollectionDifference<Collection<String>, String> cd = cc.compare(Arrays.asList(baseStrings != null ? baseStrings : new String[0]), Arrays.asList(compStrings != null ? compStrings : new String[0]));
		baseInfo.setApiDifference(cd.baseDeleted);
		compareInfo.setApiDifference(cd.compareInserted);
	}

	/**
	 * Returns a DifferenceNodeInfo object for the first compared node.
	 *
	 * @return a DifferenceNodeInfo that contains data about the difference to the <code>compareInfo</code> of the second node.
	 */
	public DifferenceNodeInfo getBaseDifferenceNodeInfo() {
		// Calls initDifferenceNodeInfos only on first use; since that fills both fields, a later
		// getCompareDifferenceNodeInfo returns the info already built here.
		if (baseInfo == null)
			initDifferenceNodeInfos();
		return baseInfo;
	}

	/**
	 * Returns a DifferenceNodeInfo object for the second compared node.
	 *
	 * @return a DifferenceNodeInfo that contains data about the difference to the <code>compareInfo</code> of the first node.
	 */
	public DifferenceNodeInfo getCompareDifferenceNodeInfo() {
		// Same lazy rule as the base getter, so either getter builds both infos.
		if (compareInfo == null)
			initDifferenceNodeInfos();
		return compareInfo;
	}
}
