/*
 * Placeholder node that marks a cut-off sub path. createNodeInfo returns a NodeInfo tagged as a
 * truncated sub path, at level baseDepth plus this node's depth, which the constructor sets to
 * zero.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathNodeInfoIdentifier;

public class TruncatedInfoNode extends ExecPathNode {

	public TruncatedInfoNode() {
		setDepth(0);
	}
	
	public NodeInfo createNodeInfo(int baseDepth) {
		NodeInfo infoNode = new NodeInfo();

		infoNode.setSpecialMethodName(PurePathNodeInfoIdentifier.INFONODE_TRUNCATED_SUB_PATH);
		infoNode.setLevel(getDepth() + baseDepth);

		return infoNode;
	}
}
