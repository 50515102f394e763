/*
 * Keeps an execution path node, an event type and tag info, and builds a NodeInfoInterface
 * snapshot from them on request. The node is held only weakly, so it can be garbage collected, and
 * getNodeInfo then returns null.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.common.NodeInfoCreator;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;

import java.lang.ref.WeakReference;

public class EventInfo {
	private WeakReference<ExecPathNode> nodeRef = null;
	private int eventType;
	private String tagInfo;
	
	public EventInfo(ExecPathNode node, int eventType, String tagInfo) {
		// The weak reference does not keep the node alive; callers of getNodeInfo must handle a
		// null result.
		this.nodeRef = new WeakReference<ExecPathNode>(node);
		this.eventType = eventType;
		this.tagInfo = tagInfo;
	}
	
	public NodeInfoInterface getNodeInfo(AgentInfo agentInfo) {
		ExecPathNode node = nodeRef.get();
		if (node == null) {
			return null;
		}
		final NodeInfoInterface nii = NodeInfoCreator.createNodeInfo(node, agentInfo, 0, null);
		nii.setEventType(eventType);
		// Total wall time and CPU time are copied only when the node reports them as paired up;
		// otherwise the values left by createNodeInfo stay.
		if (node.isPairedUp()) {
			nii.setTotalTimeCur(node.getTotalTime());
		}
		if (node.isCPUPairedUp()) {
			nii.setTotalCPUTimeCur(node.getTotalCPUTime());
		}
		nii.setTagInfo(tagInfo);
		// event types 2 and 3 carry the return value and exit tag hop count
		if ((eventType == 2) || (eventType == 3)) {
			nii.setArguments(null, ConfidentialStringType.NotConfidential);
			nii.setReturnValue(node.getReturnValue());
			nii.setEntryTagHopCount(node.getExitTagHopCount());
		} else {
			nii.setReturnValue(null);
			nii.setArguments(node.getArguments(), ConfidentialStringType.NotConfidential);
			nii.setEntryTagHopCount(node.getEntryTagHopCount());
		}
		return nii;
	}
}
