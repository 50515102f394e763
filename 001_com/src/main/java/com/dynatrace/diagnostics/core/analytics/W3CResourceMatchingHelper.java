package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartyNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartySummaryNodeAttachment;
import com.dynatrace.diagnostics.global.UEMDomainConfig;
import com.dynatrace.diagnostics.sdk.uem.ResourceDomainRule.W3CResourceType;
import com.dynatrace.diagnostics.sdk.uem.W3CResourceURLUtils;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.ArrayList;
import java.util.List;

/*
 * This helper class is for analyzing 3rd party resources and increasing counters
 */
public class W3CResourceMatchingHelper {

	// Main node infos for 3rd party analysis
	private NodeInfoInterface thirdPartyNode;
	private NodeInfoInterface cdnNode;
	private NodeInfoInterface firstPartyNode;
	private NodeInfoInterface ignoredNode;

	// Node infos for 3rd party
	private List<NodeInfoInterface> thirdPartyNodes = New.ArrayList();
	private List<NodeInfoInterface> cdnNodes = New.ArrayList();
	private List<NodeInfoInterface> firstPartyNodes = New.ArrayList();
	private List<NodeInfoInterface> ignoredNodes = New.ArrayList();
	

	// Node attachments for global summary node infos
	private List<EuThirdPartySummaryNodeAttachment> thirdPartyAttachments = New.ArrayList();
	private List<EuThirdPartySummaryNodeAttachment> cdnAttachments = New.ArrayList();
	private List<EuThirdPartySummaryNodeAttachment> firstPartyAttachments = New.ArrayList();
	private List<EuThirdPartySummaryNodeAttachment> ignoredAttachments = New.ArrayList();

	private UEMDomainConfig domainConfig;

	
	/*
	 * Initialize this helper class with 1 parameter
	 */
	public W3CResourceMatchingHelper(UEMDomainConfig domainConfig) {
		this.domainConfig = domainConfig;
	}

	
	/*
	 * Adds nodeInfo also adds it to List depending on the ResourceType
	 */
	public void add(W3CResourceType type, NodeInfoInterface nodeInfo) {
		
		// Any type without a case is dropped without error; a null type throws
		// NullPointerException from the switch.
		switch (type) {
		
		case Ignored:
			this.ignoredNodes.add(nodeInfo);
			break;

		case CDN:
			this.cdnNodes.add(nodeInfo);
			break;

		case ThirdParty:
			this.thirdPartyNodes.add(nodeInfo);
			break;

		case FirstParty:
			this.firstPartyNodes.add(nodeInfo);
			break;
		}
	}


	/*
	 * adds EuThirdPartySummaryNodeAttachment to List depending on the type
	 */
	public void addAttachment(W3CResourceType type, EuThirdPartySummaryNodeAttachment attachment) {
	
		switch (type) {
		
		case Ignored:
			this.ignoredAttachments.add(attachment);
			break;

		case CDN:
			this.cdnAttachments.add(attachment);
			break;

		case ThirdParty:
			this.thirdPartyAttachments.add(attachment);
			break;

		case FirstParty:
			this.firstPartyAttachments.add(attachment);
			break;
		}
	}


	/*
	 * Set
	 * - 3rd party node info
	 * - CDN node info
	 * - Ignored node info
	 * - 1st party node info
	 */
	public void setMainNodeInfos(NodeInfoInterface thirdPartyNode,
			NodeInfoInterface cdnNode, NodeInfoInterface ignoredNode,
			NodeInfoInterface firstPartyNode) {
		
		this.thirdPartyNode = thirdPartyNode;
		this.cdnNode = cdnNode;
		this.ignoredNode = ignoredNode;
		this.firstPartyNode = firstPartyNode;

		// Only the grouped child lists are reset here. Summary attachments keep accumulating until
		// recreateGlobalSummaryNodes or clear runs.
		this.thirdPartyNodes.clear();
		this.cdnNodes.clear();
		this.ignoredNodes.clear();
		this.firstPartyNodes.clear();
	}


	/*
	 * Add collected node info's
	 * nodes - specify predefined Node Infos for Third Party Resource measures
	 * includeErrorNodes - specify [true] if Node Infos in Ignored List should be added too
	 */
	public void addCollectedNodeInfos(List<NodeInfoInterface> nodes, boolean includeErrorNodes) {
		
		// Groups are appended in the order CDN, third party, first party, then ignored, and each
		// parent comes right before its children.
		this.addGroupedNodeInfos(nodes, this.cdnNode, this.cdnNodes);

		this.addGroupedNodeInfos(nodes, this.thirdPartyNode, this.thirdPartyNodes);

		this.addGroupedNodeInfos(nodes, this.firstPartyNode, this.firstPartyNodes);

		if (includeErrorNodes) {
			this.addGroupedNodeInfos(nodes, this.ignoredNode, this.ignoredNodes);
		}
	}

	
	/*
	 * add grouped NodeInfos from list to node
	 */
	private void addGroupedNodeInfos(List<NodeInfoInterface> nodes, NodeInfoInterface parentNode,
			List<NodeInfoInterface> childNodes) {
		
		// A group is appended only when its main node is set and it has at least one child.
		// Otherwise the list is left untouched.
		if (parentNode != null && childNodes.size() > 0) {
			
			// add parent node to node list
			nodes.add(parentNode);

			// add childsNodes to node list
			for (NodeInfoInterface child : childNodes) {
				nodes.add(child);
			}
		}
	}


	/*
	 * add global summary nodes
	 */
	public void recreateGlobalSummaryNodes() {
		
		this.applyGlobalSummary(this.thirdPartyAttachments, this.thirdPartyNode);

		this.applyGlobalSummary(this.cdnAttachments, this.cdnNode);

		this.applyGlobalSummary(this.ignoredAttachments, this.ignoredNode);

		this.applyGlobalSummary(this.firstPartyAttachments, this.firstPartyNode);
	}


	/*
	 * apply global summary
	 */
	private void applyGlobalSummary(List<EuThirdPartySummaryNodeAttachment> nodeAttachments,
			NodeInfoInterface nodeInfo) {
		
		// With no main node for this type the attachments are not cleared, so they stay in the
		// list for the next run.
		if (nodeInfo != null) {
			
			// finalize node info, by adding all our data to a summary node info
			EuThirdPartySummaryNodeAttachment summaryA = EuThirdPartySummaryNodeAttachment
					.getGlobalSummary(nodeAttachments);

			
			// The node's attachments are replaced by a single merged summary attachment.
			ArrayList summaryNodeAttachments = new ArrayList<>(1);
			summaryNodeAttachments.add(summaryA);

			nodeInfo.setNodeAttachments(summaryNodeAttachments);

			// W3C resource timing duration takes precedence over the plain total duration when any
			// such resources are present.
			if (summaryA.hasW3CResourceTimingResources()) {
				nodeInfo.setTotalTimeCur(summaryA.getTotalW3CDuration());
			} else {
				nodeInfo.setTotalTimeCur(summaryA.getTotalDuration());
			}

			// Cleared after merging so the next summary does not count these attachments twice.
			nodeAttachments.clear();
		}
	}


	/*
	 * Checks whether the node carries a usable 3rd party URL or domain
	 */
	public boolean isValidThirdPartyAttachmentOnNode(ExecPathNodeInterface node) {
		// True when the node has a URL from which a domain can be extracted, or a summary
		// attachment with a domain.
		return (hasThirdPartyUrl(node) || hasThirdPartyDomain(node));
	}


	/*
	 * Get the W3CResourceType for the given ExecPathNodeInterface
	 */
	public W3CResourceType getW3CResourceType(ExecPathNodeInterface n) {

		// The domain is matched against the configured third party domains, with the page's root
		// domain as reference.
		return W3CResourceURLUtils.getResourceDomainMatching(
				getThirdPartyDomainOrUrl(n),
				domainConfig.getThirdPartyDomains(),
				getRootDomain(n));
	}


	public W3CResourceType getW3CResourceType(String domain, String rootDomain) {
		return W3CResourceURLUtils.getResourceDomainMatching(
				domain,
				domainConfig.getThirdPartyDomains(),
				rootDomain);
	}


	/*
	 * Clear helper class
	 */
	public void clear() {
		
		// clear node infos
		this.thirdPartyNode = null;
		this.ignoredNode = null;
		this.cdnNode = null;
		this.firstPartyNode = null;

		// clear attachments
		this.cdnAttachments.clear();
		this.ignoredAttachments.clear();
		this.thirdPartyAttachments.clear();
		this.firstPartyAttachments.clear();

		// clear node info lists
		this.thirdPartyNodes.clear();
		this.cdnNodes.clear();
		this.ignoredNodes.clear();
		this.firstPartyNodes.clear();
	}


	/**
	 * A URL takes precedence over the summary domain. The summary domain is used only when there
	 * is no URL, even if the URL yields no domain.
	 */
	private String getThirdPartyDomainOrUrl(ExecPathNodeInterface n) {
		
		// browse for values
		String domain = getDomainFromAttachment(n);
		String url = getUrlFromAttachment(n);

		// decide what to use
		if (url != null) {
			return W3CResourceURLUtils.getDomainFromURL(url);
		}
		
		return domain;
	}


	/*
	 * Check for a 3rd party request URL with a domain on the node
	 */
	private boolean hasThirdPartyUrl(ExecPathNodeInterface n) {
	
		String url = getUrlFromAttachment(n);
		if (url == null) {
			return false;
		}

		// A URL from which no domain can be extracted counts as no URL.
		String domain = W3CResourceURLUtils.getDomainFromURL(url);
		if (domain == null) {
			return false;
		}
		
		return true;
	}


	/*
	 * Check for a 3rd party request domain on the node
	 */
	private boolean hasThirdPartyDomain(ExecPathNodeInterface n) {
		
		String domain = getDomainFromAttachment(n);
		if (domain == null) {
			return false;
		}

		return true;
	}


	/*
	 * get domain information from node attachment
	 */
	private String getDomainFromAttachment(ExecPathNodeInterface n) {

		EuThirdPartySummaryNodeAttachment attachment = n
				.getFirstNodeAttachment(EuThirdPartySummaryNodeAttachment.TYPE);
		
		if (attachment == null) {
			return null;
		}

		String domain = attachment.getDomain();
		if (domain != null) {
			return domain;
		}

		return null;
	}


	/*
	 * Extract 3rd party request URL from node info object
	 */
	private String getUrlFromAttachment(ExecPathNodeInterface n) {

		EuThirdPartyNodeAttachment a = n
				.getFirstNodeAttachment(EuThirdPartyNodeAttachment.TYPE);

		if (a == null) {
			
				return null;
		}

		String url = a.getUrl();
		if (url != null) {
			return url;
		}
		
		return null;
	}


	/*
	 * get root host name from given node
	 */
	public static String getRootDomain(ExecPathNodeInterface sourceNode) {

		// The root domain comes from the action attachment on the first node of the root path.
		// Returns null when that node or attachment is missing.
		ExecPathNodeInterface rootPathNode = sourceNode.getExecPath().getRootPath().getFirstNode();
		if (rootPathNode == null) {
			return null;
		}

		EuActionNodeAttachment rootNodeAtt = rootPathNode
				.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
		if (rootNodeAtt == null) {
			return null;
		}

		return rootNodeAtt.getDomain(false);
	}

}
