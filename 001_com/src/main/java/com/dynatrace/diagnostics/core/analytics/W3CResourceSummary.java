package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartyNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathNodeInfoIdentifier;

/*
 * This class is used to sum up requests for e.g.: facebook.com
 *   merge duplicates
 */
public class W3CResourceSummary {

	/**
	 * nodeInfo is the current per-domain node and mainNodeInfo is its group node. Levels are main
	 * L, domain L+1, resource L+2.
	 */
	private NodeInfoInterface nodeInfo;
	private NodeInfoInterface mainNodeInfo;

	private String domain = null;

	private int totalResourceCount = 0;
	private int violatedResourceCount = 0;


	/*
	 * get node info
	 */
	public NodeInfoInterface getNodeInfo() {
		return nodeInfo;
	}


	/*
	 * set node info
	 */
	public void setNodeInfo(NodeInfoInterface nodeInfo) {
		this.nodeInfo = nodeInfo;
	}


	/*
	 * get domain
	 */
	public String getDomain() {
		return domain;
	}


	/*
	 * set domain
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}


	/*
	 * get Total Resource Count
	 */
	public int getTotalResourceCount() {
		return totalResourceCount;
	}


	/*
	 * set Total Resource Count
	 */
	public void setTotalResourceCount(int totalResourceCount) {
		this.totalResourceCount = totalResourceCount;
	}


	/*
	 * increase Total Resource Count
	 */
	public void increaseTotalResourceCount() {
		this.totalResourceCount++;
	}

	/*
	 * increase Violated Resource Count
	 */
	public void increaseViolatedResourceCount() {
		this.violatedResourceCount++;
	}

	
	/*
	 * set name from attachment
	 * increase
	 */
	public void setMethodNameAndIncrease(NodeInfoInterface resourceNode,
			EuThirdPartyNodeAttachment resourceAttachment,
			PurePathNodeInfoIdentifier purePathNodeInfoIdentifier) 	{
		
		// set name from attachment
		resourceNode.setSpecialMethodName(purePathNodeInfoIdentifier, resourceAttachment.getDescription());

		// set level in our ui based on our predefined nodes
		resourceNode.setLevel(getMainNodeInfo().getLevel() + 2);

		// if resourceURL is set our resource is 'violated'
		if (resourceAttachment.getUrl() != null) {
			// Only resources that carry a URL count as violated.
			this.violatedResourceCount++;
		}
	}


	/*
	 * get main node info
	 */
	public NodeInfoInterface getMainNodeInfo() {
		return mainNodeInfo;
	}


	/*
	 * setMainNodeInfo for summary
	 */
	public void setMainNode(NodeInfoInterface nodeInfo) {
		this.mainNodeInfo = nodeInfo;
	}


	/*
	 * setMainNodeInfo for summary
	 */
	public void setMainNode(NodeInfoInterface nodeInfo, PurePathNodeInfoIdentifier purePathNodeInfoIdentifier, int level) {
		
		// init
		this.mainNodeInfo = nodeInfo;
		
		// setMethodName
		this.mainNodeInfo.setSpecialMethodName(purePathNodeInfoIdentifier);

		// setLevel
		this.mainNodeInfo.setLevel(level);
	}


	/*
	 * set up main parameters
	 */
	public void setUp(NodeInfoInterface nodeInfo, String domain, int tResourceC) {
		
		// init
		this.nodeInfo = nodeInfo;
		// setMainNode must be called before setUp, because setUp reads the main node's level to
		// place this node one below it.
		this.domain = domain;
		this.totalResourceCount = tResourceC;
		
		// setLevel
		nodeInfo.setLevel(this.mainNodeInfo.getLevel() + 1);

	}


	/*
	 * finalize node
	 */
	public void finalizeNode(PurePathNodeInfoIdentifier purePathNodeInfoIdentifier) {

		// Does nothing when no domain node is set. After labelling, the per-domain state is reset
		// so the instance can take the next domain, while mainNodeInfo is kept.
		if (this.nodeInfo != null) {

			StringBuilder sb = new StringBuilder(30);

			// The label is, for example, "cdn.example.com (3 resources)" for 3 and
			// "cdn.example.com (1 resource)" for 1. The plural is added only above 1.
			sb.append(this.domain).append(" (").append(this.totalResourceCount).append(" resource");

			if (this.totalResourceCount > 1) {
				sb.append("s");
			}

			sb.append(")");

			this.nodeInfo.setSpecialMethodName(purePathNodeInfoIdentifier, sb.toString());

			// reset;
			this.nodeInfo = null;
			this.domain = null;
			this.totalResourceCount = 0;
			this.violatedResourceCount = 0;
		}
	}
	
}
