/*
 * Presents a list of NodeInfoPaths as a tree for the tree comparators. Each index is one sub path,
 * and its depth is the level recorded in that path's structure info.
 */
package com.dynatrace.diagnostics.core.analytics.comparison.purepath;

import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.PathStructureInfo;
import com.dynatrace.diagnostics.core.comparison.tree.TreeStructure;

import java.util.List;

public class NodeInfoPurePath implements TreeStructure<NodeInfoPath> {

	List<NodeInfoPath> subPaths;

	public NodeInfoPurePath(List<NodeInfoPath> subPaths, List<PathStructureInfo> paths) {
		this.subPaths = subPaths;
	}

	/**
	 * Reads the stored level rather than computing a depth; state must be a valid index into
	 * subPaths.
	 */
	public int depth(int state) {
		return subPaths.get(state).getStructure().level;
	}

	

	public NodeInfoPath get(int state) {
		return subPaths.get(state);
	}

	public int size() {
		return subPaths.size();
	}
}
