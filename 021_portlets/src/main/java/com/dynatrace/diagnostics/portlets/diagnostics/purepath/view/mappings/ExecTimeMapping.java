/*
 * Lays nodes out on a 0-to-1 range in proportion to execution time: a node's height is its exec
 * percentage over 100. init stores the running sum of heights as each node's position. Path spans
 * and lookups by fraction are read from that prefix array, so init must run before any getter, and
 * relayout has nothing to do.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.mappings;

import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.PathStructureInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.Mapping;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.List;

/**
 * Distributes the available space between all the requests according to
 * each request's share of the execution time.
 * 
 *
 */
public class ExecTimeMapping implements Mapping {

	List<NodeInfo> nodeData;
	List<PathStructureInfo> pathData;
	double positions[];
	
	@Override
	public void init(List<NodeInfo> nodeData, List<PathStructureInfo> pathData) {
		this.nodeData = nodeData;
		this.pathData = pathData;
		
		// positions[0] stays 0 and each later entry adds the previous node's height, e.g. heights
		// 0.2, 0.5, 0.3 give 0, 0.2, 0.7; getElementHeight is overridable, so a subclass must set
		// any state its heights use before calling this init.
		positions = new double[nodeData.size()];
		for (int i = 1; i < positions.length; i++) {
			positions[i] = positions[i-1] + getElementHeight(i-1);
		}
	}

	@Override
	public void relayout(int space) { }
	
	@Override
	public double getElementHeight(int elementID) {
		NodeInfo node = nodeData.get(elementID);
		// Negative percentages count as zero height so they never move later positions backwards.
		if (node.getExecPct() < 0.0) { return 0.0; }
		return node.getExecPct() / 100.0;
	}

	@Override
	public double getElementPosition(int elementID) {
		return positions[elementID];
	}

	@Override
	public double getPathHeight(int pathID) {
		PathStructureInfo path = pathData.get(pathID);
		if (path.nodeEnd < nodeData.size()) {
			return getElementPosition(path.nodeEnd) - getPathPosition(pathID);
		} else if (path.nodeEnd - path.nodeBegin > 0) {
			int nodeID = path.nodeEnd - 1; // select last node.
			return getElementPosition(nodeID) + getElementHeight(nodeID) - getPathPosition(pathID);
		}
		return 0.0;
	}

	@Override
	public double getPathPosition(int pathID) {
		return getElementPosition(pathData.get(pathID).nodeBegin);
	}

	@Override
	public int getElementAt(double pct) {
		// binary search for the corresponding cell
		int mid, low = 0, high = positions.length - 1;
		double range, midVal;
		while (low <= high) {
			mid = (low + high) >>> 1;
			midVal = positions[mid];
			// Each node covers positions[mid] up to the next position, and the last node covers up
			// to 1; a pct exactly on a boundary goes to the next node, and a pct below 0 or beyond
			// every range ends the loop and returns the last index.
			range = mid + 1 < positions.length ?
					positions[mid+1] : 1; // the last element extends to the end
			if (pct < midVal) {
				high = mid - 1;
			} else {
				if (pct > range) {
					low = mid + 1;
				} else if (pct == range) {
					return Math.min(mid + 1, positions.length - 1);
				} else { return mid; }
			}
		}
		return positions.length - 1;
	}

	@Override
	public String getDescription() {
		return TextUtils.merge("{0} \t \u00bb", new Object[]{"Exec [ms]"});
	}
}
