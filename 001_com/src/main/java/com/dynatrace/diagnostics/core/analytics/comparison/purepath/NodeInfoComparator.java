/*
 * Decides whether two NodeInfo entries stand for the same call: the distance is 0 for a match and
 * Double.MAX_VALUE otherwise, with no values in between, and compare wraps that distance in a
 * NodeInfoDifference.
 */
package com.dynatrace.diagnostics.core.analytics.comparison.purepath;

import com.dynatrace.diagnostics.core.comparison.ValueComparator;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;

public class NodeInfoComparator implements ValueComparator<NodeInfo, NodeInfoDifference> {
	
	
	public NodeInfoDifference compare(NodeInfo base, NodeInfo compare) {
		double distance = distance(base, compare);
		return new NodeInfoDifference(base, compare, distance);
	}

	
	@Override
	public double distance(NodeInfo base, NodeInfo compare) {
		if (base == null || compare == null) {
			return Double.MAX_VALUE;
		}
		
		//nodes without meta method are compared by their special method name
		if (base.getMetaMethod() == null || compare.getMetaMethod() == null) {
			// A null special name on the base side never matches, so two nodes that both lack a
			// meta method and a special name still get Double.MAX_VALUE.
			if (base.getSpecialMethodName() == null || !base.getSpecialMethodName().equals(compare.getSpecialMethodName())) {
				return Double.MAX_VALUE;
			} else {
				return 0;
			}
		}
		
		// Both the class name and the whole meta method must be equal.
		if (base.getMetaMethod().getClassName().equals(compare.getMetaMethod().getClassName())) {
			if (base.getMetaMethod().equals(compare.getMetaMethod())) {
				return 0;
			} else {
				return Double.MAX_VALUE;
			}
		} else {
			return Double.MAX_VALUE;
		}
	}

}
