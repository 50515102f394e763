/*
 * Gives every node the same share of a 0-to-1 range, so a node's position is its index times 1/n.
 * Paths span from their first node to where their end node starts. init must run before any
 * getter, since each getter reads the stored lists; relayout ignores the space because every
 * result is a fraction.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.mappings;

import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.PathStructureInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.Mapping;

import java.util.List;

/**
 * This is the default Mapping, it distributes the available space equally
 * between all the requests, regardless of their exec(ution) time.
 * 
 *
 */
public class EqualMapping implements Mapping {

	List<NodeInfo> nodeData;
	List<PathStructureInfo> pathData;
	
	@Override
	public void init(List<NodeInfo> nodeData, List<PathStructureInfo> pathData) {
		this.nodeData = nodeData;
		this.pathData = pathData;
	}
	
	@Override
	public void relayout(int space) { }
	
	@Override
	public double getElementHeight(int elementID) {
		return 1.0 / nodeData.size();
	}
	
	@Override
	public double getElementPosition(int elementID) {
		return elementID * (1.0/nodeData.size());
	}
	
	@Override
	public double getPathHeight(int pathID) {
		PathStructureInfo path = pathData.get(pathID);

		// nodeEnd is exclusive: when it is a valid index the path ends where that node starts,
		// otherwise it ends after the last node, and an empty path gets 0.
		if (path.nodeEnd < nodeData.size()) {
			return getElementPosition(path.nodeEnd) - getPathPosition(pathID);
		} else if (path.nodeEnd - path.nodeBegin > 0) {
			int nodeID = path.nodeEnd - 1;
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
		// Dividing by the common height turns the fraction into an index, e.g. 4 nodes and pct 0.6
		// give 2; pct 1.0 would give 4, so it is clamped to the last index.
		return Math.min((int) (pct / getElementHeight(0)), nodeData.size() - 1);
	}

	@Override
	public String getDescription() {
		return "Call Order \t \u00bb";
	}
}
