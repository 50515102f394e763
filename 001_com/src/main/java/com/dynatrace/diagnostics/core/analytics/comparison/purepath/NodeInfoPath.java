/*
 * Pairs a list of NodeInfo entries, handed to NodeInfoData, with a PathStructureInfo that is
 * stored as given and returned unchanged by getStructure.
 */
package com.dynatrace.diagnostics.core.analytics.comparison.purepath;

import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.PathStructureInfo;
import com.dynatrace.diagnostics.core.comparison.tree.NodeInfoData;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;

import java.util.List;

public class NodeInfoPath extends NodeInfoData  {

	
	private PathStructureInfo structure;

	public NodeInfoPath(PathStructureInfo structure, List<NodeInfo> data) {
		super(data);
		this.structure = structure;
	}

	public PathStructureInfo getStructure() {
		return structure;
	}

}
