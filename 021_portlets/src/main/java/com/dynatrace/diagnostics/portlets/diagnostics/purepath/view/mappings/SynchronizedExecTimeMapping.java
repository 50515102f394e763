package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.mappings;

import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.PathStructureInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;

import java.util.List;

/**
 * This mapping uses the execution time of the synchronized part of execution of each node
 * as height.
 *
 */
public class SynchronizedExecTimeMapping extends ExecTimeMapping {

	double totalTime;
	
	@Override
	public void init(List<NodeInfo> nodeData, List<PathStructureInfo> pathData) {
		// totalTime must be summed before super.init, because super.init computes positions
		// through the overridden getElementHeight. Negative times are left out, since they count
		// as zero height.
		totalTime = 0.0;
		double execTime;
		for (NodeInfo info : nodeData) {
			execTime = info.getExecTimeCur();
			if (execTime < 0.0) { continue; }
			totalTime += execTime;
		}
		super.init(nodeData, pathData);
	}

	public double getElementHeight(int elementID) {
		// Each height is the node's share of totalTime, so the non-negative heights sum to 1
		// when totalTime is positive; otherwise every height is zero.
		double execTime = nodeData.get(elementID).getExecTimeCur();
		if (execTime < 0.0 || totalTime <= 0.0) { return 0.0; }
		return execTime / totalTime; 
	}
}
