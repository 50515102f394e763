/*
 * Holds the result of comparing two NodeInfoPurePaths: BasicDifference's base, compare and
 * distance, plus the path-level DifferenceSet produced by the tree comparator.
 */
package com.dynatrace.diagnostics.core.analytics.comparison.purepath;

import com.dynatrace.diagnostics.core.comparison.BasicDifference;
import com.dynatrace.diagnostics.core.comparison.DifferenceSet;

public class NodeInfoPurePathDifference extends BasicDifference<NodeInfoPurePath> {
	
	/**
	 * Null when either compared pure path was null, in which case the distance is
	 * Double.MAX_VALUE.
	 */
	public DifferenceSet<NodeInfoPurePath, NodeInfoPath, NodeInfoPathDifference> pathDifferences;

	public NodeInfoPurePathDifference(NodeInfoPurePath base, NodeInfoPurePath compare, 
			double distance, DifferenceSet<NodeInfoPurePath, NodeInfoPath, NodeInfoPathDifference> pathDifferences) {
		super(base, compare, distance); 
		this.pathDifferences = pathDifferences;
		
	}

}
