/*
 * Holds the result of comparing two NodeInfoPaths: the base, compare and distance kept by
 * BasicDifference, plus the node-level DifferenceSet behind that distance.
 */
package com.dynatrace.diagnostics.core.analytics.comparison.purepath;

import com.dynatrace.diagnostics.core.comparison.BasicDifference;
import com.dynatrace.diagnostics.core.comparison.DifferenceSet;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;

public class NodeInfoPathDifference extends BasicDifference<NodeInfoPath> {
	
	/**
	 * Null when either compared path was null; otherwise it is the set whose distance was passed
	 * to the constructor.
	 */
	public DifferenceSet<NodeInfoPath, NodeInfo, NodeInfoDifference> nodeDifferences;

	public NodeInfoPathDifference(NodeInfoPath base, NodeInfoPath compare, 
			double distance, DifferenceSet<NodeInfoPath, NodeInfo, NodeInfoDifference> nodeDifferences) {
		super(base, compare, distance); 
		this.nodeDifferences = nodeDifferences;
		
	}

}
