/*
 * Sorts user-experience tree nodes into CDN, third-party and ignored groups and builds one summary
 * for each group. getThirdPartyType classifies a node by a domain, taken from the URL of its
 * single third-party attachment or else from its summary attachment, and matches it against the
 * configured third-party domains. Callers set the three group header nodes with setMainNodeInfos
 * and feed child nodes and summary attachments through add and addAttachment. They then call
 * addCollectedNodeInfos to emit each header followed by its children, and
 * recreateGlobalSummaryNodes to give each header one merged summary attachment and its total time.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartyNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartySummaryNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.global.UEMDomainConfig;
import com.dynatrace.diagnostics.sdk.uem.ThirdPartyDomainRule;
import com.dynatrace.diagnostics.sdk.uem.ThirdPartyURLUtils;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.ArrayList;
import java.util.List;

public class ThirdPartyMatchingHelper {

	private UEMDomainConfig domainConfig;

	private NodeInfo thirdPartyNodeInfo; // intermediate node
	private NodeInfo cdnNodeInfo; // intermediate node
	private NodeInfo ignoredNodeInfo;

	/**
	 * Child nodes for each group; setMainNodeInfos clears these three lists, while the attachment
	 * lists below are cleared only by recreateGlobalSummaryNodes.
	 */
	private List<NodeInfo> thirdPartyNodeInfos = New.ArrayList();
	private List<NodeInfo> cdnNodeInfos = New.ArrayList();
	private List<NodeInfo> ignoredNodeInfos = New.ArrayList();

	private List<EuThirdPartySummaryNodeAttachment> thirdPartyAttachments = New
			.ArrayList();
	private List<EuThirdPartySummaryNodeAttachment> cdnAttachments = New.ArrayList();
	private List<EuThirdPartySummaryNodeAttachment> ignoredAttachments = New.ArrayList();

	public ThirdPartyMatchingHelper(UEMDomainConfig domainConfig) {
		this.domainConfig = domainConfig;
	}

	public void add(ThirdPartyDomainRule.ThirdPartyType type, NodeInfo nodeInfo) {
		// A null type throws NullPointerException from the switch, and the same holds for
		// addAttachment.
		switch (type) {
		case CDN:
			cdnNodeInfos.add(nodeInfo);
			break;
		case ThirdParty:
			thirdPartyNodeInfos.add(nodeInfo);
			break;
		case Ignored:
			ignoredNodeInfos.add(nodeInfo);
			break;
		}
	}

	public void addAttachment(ThirdPartyDomainRule.ThirdPartyType type,
			EuThirdPartySummaryNodeAttachment euThirdPartySummaryNodeAttachment) {
		switch (type) {
		case CDN:
			cdnAttachments.add(euThirdPartySummaryNodeAttachment);
			break;
		case ThirdParty:
			thirdPartyAttachments.add(euThirdPartySummaryNodeAttachment);
			break;
		case Ignored:
			ignoredAttachments.add(euThirdPartySummaryNodeAttachment);
			break;
		}
	}

	/**
	 * Starts a new round by discarding the previous child lists, so children collected under the
	 * old headers are not emitted under the new ones.
	 */
	public void setMainNodeInfos(NodeInfo thirdPartyNodeInfo, NodeInfo cdnNodeInfo, NodeInfo ignoredNodeInfo) {
		this.thirdPartyNodeInfo = thirdPartyNodeInfo;
		this.cdnNodeInfo = cdnNodeInfo;
		this.ignoredNodeInfo = ignoredNodeInfo;
		
		this.thirdPartyNodeInfos.clear();
		this.cdnNodeInfos.clear();
		this.ignoredNodeInfos.clear();
	}

	/**
	 * Appends to the caller's list in the fixed order CDN, third party, ignored, and a group is
	 * written only when its header is set and it has at least one child. For example, two CDN
	 * children and no third-party children yield cdnNodeInfo, child1, child2. The ignored group is
	 * added only when countIgnored is true.
	 */
	public void addCollectedNodeInfos(List<NodeInfo> nodeInfos, boolean countIgnored) {
		if (cdnNodeInfo != null && cdnNodeInfos.size() > 0) {
			nodeInfos.add(cdnNodeInfo);
			for (NodeInfo ni : cdnNodeInfos) {
				nodeInfos.add(ni);
			}
		}

		if (thirdPartyNodeInfo != null && thirdPartyNodeInfos.size() > 0) {
			nodeInfos.add(thirdPartyNodeInfo);
			for (NodeInfo ni : thirdPartyNodeInfos) {
				nodeInfos.add(ni);
			}
		}

		if (countIgnored) {
			if (ignoredNodeInfo != null && ignoredNodeInfos.size() > 0) {
				nodeInfos.add(ignoredNodeInfo);
				for (NodeInfo ni : ignoredNodeInfos) {
					nodeInfos.add(ni);
				}
			}
		}
	}

	public void recreateGlobalSummaryNodes() {
		applyGlobalSummary(thirdPartyAttachments, thirdPartyNodeInfo);
		applyGlobalSummary(cdnAttachments, cdnNodeInfo);
		applyGlobalSummary(ignoredAttachments, ignoredNodeInfo);
	}

	private void applyGlobalSummary(List<EuThirdPartySummaryNodeAttachment> attachments, NodeInfo nodeInfo) {
		// Without a header node the group's attachments are left in place and carry over to the
		// next call.
		if (nodeInfo != null) {
			EuThirdPartySummaryNodeAttachment globalSummary = EuThirdPartySummaryNodeAttachment
					.getGlobalSummary(attachments);
			ArrayList nodeAttachments = new ArrayList<>(1);
			nodeAttachments.add(globalSummary);
			nodeInfo.setNodeAttachments(nodeAttachments);
			// The header's current total time is taken from the merged summary's total duration,
			// replacing any earlier value.
			nodeInfo.setTotalTimeCur(globalSummary.getTotalDuration());
			attachments.clear();
		}
	}

	public boolean isValidThirdPartyAttachmentOnNode(final ExecPathNode thirdPartyNode) {
		return hasDomainFromUrl(thirdPartyNode)
				|| hasSummaryDomain(thirdPartyNode);
	}

	public ThirdPartyDomainRule.ThirdPartyType getThirdPartyType(final ExecPathNode thirdPartyNode) {
		String domainOrUrl = resolveDomainOrUrl(thirdPartyNode);
		return ThirdPartyURLUtils.getThirdPartyDomainMatching(domainOrUrl,
				domainConfig.getThirdPartyDomains());
	}

	private String resolveDomainOrUrl(ExecPathNode node) {
		String domain = getSummaryDomain(node);
		String url = getAttachmentUrl(node);
		// A URL attachment wins over a summary attachment: when a URL is present its parsed domain
		// is returned even if parsing gives null, and the summary domain is then not consulted.
		if (url != null) {
			return ThirdPartyURLUtils.getDomainFromURL(url);
		}
		return domain;
	}

	private boolean hasDomainFromUrl(final ExecPathNode thirdPartyNode) {
		String url = getAttachmentUrl(thirdPartyNode);
		if (url == null) {
			return false;

		}
		String domain = ThirdPartyURLUtils.getDomainFromURL(url);
		if (domain == null) {
			return false;
		}
		return true;
	}

	private boolean hasSummaryDomain(final ExecPathNode thirdPartyNode) {
		String domain = getSummaryDomain(thirdPartyNode);
		if (domain == null) {
			return false;
		}

		return true;
	}

	private String getSummaryDomain(final ExecPathNode thirdPartyNode) {
		// behaviour for summary attachment
		EuThirdPartySummaryNodeAttachment summaryAttachment = thirdPartyNode
				.getFirstNodeAttachmentOfClass(EuThirdPartySummaryNodeAttachment.class);
		if (summaryAttachment == null) {
			return null;
		}

		String domain = summaryAttachment.getDomain();
		if (domain == null) {
			return null;
		}

		return domain;
	}

	private String getAttachmentUrl(final ExecPathNode thirdPartyNode) {
		// behaviour for single third party attachment
		EuThirdPartyNodeAttachment euAttach = thirdPartyNode
				.getFirstNodeAttachmentOfClass(EuThirdPartyNodeAttachment.class);
		if (euAttach == null) {
			return null;
		}

		String url = euAttach.getUrl();
		if (url == null) {
			return null;
		}

		return url;

	}
}
