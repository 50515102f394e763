package com.dynatrace.diagnostics.core.analytics.comparison.purepath;

import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.DifferenceNodeInfo;
import com.dynatrace.diagnostics.core.comparison.Difference;
import com.dynatrace.diagnostics.core.comparison.util.HashingCollectionComparator;
import com.dynatrace.diagnostics.core.comparison.util.StringComparator;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;

import java.util.Arrays;
import java.util.Collection;

/**
 * A difference between two ExecPathNodes
 *
 */
public class ExecPathNodeDifference implements Difference<ExecPathNode> {
	///the first ExecPathNode
	protected ExecPathNode base;
	///the second ExecPathNode
	protected ExecPathNode compare;

	///edit distance measurement between the two nodes. For perfect matches distance = 0.
	double distance;

	protected DifferenceNodeInfo baseInfo;
	protected DifferenceNodeInfo compareInfo;

	protected ExecPathNodeDifference(ExecPathNode base, ExecPathNode compare, double distance) {
		this.base = base;
		this.compare = compare;
		this.distance = distance;
	}

	public ExecPathNode getBaseElement() {
		return base;
	}

	public ExecPathNode getCompareElement() {
		return compare;
	}

	public double getDistance() {
		return distance;
	}

	/**
	 * Initializes the DifferenceNodeInfo objects for both nodes.
	 */
	public void initDifferenceNodeInfos() {
		// Both nodes must be non-null, because each one fills its own info object.
		baseInfo = new DifferenceNodeInfo();
		base.getNodeInfo(baseInfo);
		compareInfo = new DifferenceNodeInfo();
		compare.getNodeInfo(compareInfo);

		// The two infos are cross-linked and built together, so calling either getter initialises
		// both.
		baseInfo.setOther(compareInfo);
		compareInfo.setOther(baseInfo);

		StringComparator sc = new StringComparator();
		// For each field, the base info keeps what was deleted from the base and the compare info
		// keeps what was inserted in the compare.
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
		// The base side reads its API strings from baseInfo, while the compare side reads them
		// directly from the compare node.
		HashingCollectionComparator.CollectionDifference<Collection<String>, String> cd = cc.compare(toList(baseInfo.getApiStrings()), toList(compare.getApiStrings()));
		baseInfo.setApiDifference(cd.baseDeleted);
		compareInfo.setApiDifference(cd.compareInserted);
	}

	/**
	 * Returns a DifferenceNodeInfo object for the first compared node.
	 *
	 * @return a DifferenceNodeInfo that contains data about the difference to the <code>compareInfo</code> of the second node.
	 */
	public DifferenceNodeInfo getBaseDifferenceNodeInfo() {
		// Built lazily on first access. After that, both infos are cached for the life of this
		// difference.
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
		if (compareInfo == null)
			initDifferenceNodeInfos();
		return compareInfo;
	}

	private static Collection<String> toList(String[] strings) {
		return strings == null ? Arrays.<String>asList() : Arrays.asList(strings);
	}
}
