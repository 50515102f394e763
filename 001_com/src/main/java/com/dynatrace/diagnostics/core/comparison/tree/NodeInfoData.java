package com.dynatrace.diagnostics.core.comparison.tree;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;

import java.util.List;

/**
 * implementation of {@link TreeStructure} for {@link NodeInfo}s.
 */
public class NodeInfoData
implements TreeStructure<NodeInfo> {

	List<? extends NodeInfo> data;

	/**
	 * create new {@link NodeInfoData}.
	 * @param data the underlying data.
	 */
	public NodeInfoData(List<? extends NodeInfo> data) {
		// The list order defines the element IDs used by the comparators.
		this.data = data; 
	}

	@Override
	public int depth(int state) {
		// The depth is the element's own level, so list order and levels must describe the same
		// tree.
		return data.get(state).getLevel();
	}

	@Override
	public NodeInfo get(int state) {
		return data.get(state);
	}

	@Override
	public int size() {
		return data.size();
	}

}
