/*
 * Turns web request data found on PurePath nodes into measurements of time, count, bytes sent and
 * received, status code matches and root response time. For each node, buildAnalyzerInfo builds a
 * WebRequestInfo or returns SKIP. findUmis then finds the matching measures, either through the
 * auto-subscription path backed by rtaConfig or through the base class lookup. umiMatch applies
 * the first-occurrence and entry-point rules and the recursion skipping before it records
 * anything. The per-path state (firstNode, firstAnalyzedNode, firstOccurrenceUmis) is reset in
 * analyzeExecPathStart, so that call must come before the nodes of a path are analyzed.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.datacenter.ReHashableFactory;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.TechnologyType;
import com.dynatrace.diagnostics.sdk.string.HTTPResponseCode;
import com.dynatrace.diagnostics.server.shared.rta.MeasureAutoSubscription;
import com.dynatrace.diagnostics.server.shared.rta.RTAConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.ClientSideWebrequestNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.DotNetAspNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.HTTPCommunicationNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ServletNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public class WebRequestAnalyzer2 extends RecursionAwareAnalyzer<WebrequestMeasure> {

	/**
	 * Auto-subscription registered under "webrequest" applies only to the "Web Requests" and
	 * "Business Transaction Evaluation/Filter/Grouping Values" metric groups;
	 * isAutoSubscriptionEnabled checks this registration to choose the lookup path in findUmis.
	 */
	private static final MeasureAutoSubscription.AutoSubscriptionRegistration subscriptionRegistration = MeasureAutoSubscription.register("webrequest",
			new MeasureAutoSubscription.AutoSubscriptionRegistration.AutoSubscriptionFilter() {
				@Override
				public boolean isEnabledFor(String className, String metricGroupKeyId) {
					return "Web Requests".equals(metricGroupKeyId)
							|| "Business Transaction Evaluation/Filter/Grouping Values".equals(metricGroupKeyId);
				}
			}, true);

	/*
	 * System property controls if Web Requests should start on the first ProcessibleExecPathNode that has a
	 * HTTPCommunicationNodeAttachment included or creating an entry Point on the root node.
	 */
	private static final boolean firstWebRequestEntryPoint = Boolean.valueOf(System.getProperty(
			"com.dynatrace.diagnostics.rta.entrypoint.firstwebrequest", "false"));

	/**
	 * stores a reference to the first occurrence of UniqeMeasureIdentifiers. Needed for Measures that uses {@link Measure.UsedMethod#firstOccurrence} .
	 */
	private final Set<UniqueMeasureIdentifierInterface> firstOccurrenceUmis = ReHashableFactory.createReHashSet(null);

	/**
	 * The base class gets HTTPCommunicationNodeAttachment.TYPE as the attachment type; rtaConfig
	 * is kept because findUmisWithAutoSubscription queries it for matching measures.
	 */
	public WebRequestAnalyzer2(CallStackContext cstc) {
		super(cstc, "Web Requests", new WebrequestMeasure(),
				HTTPCommunicationNodeAttachment.TYPE, true);
		this.rtaConfig = cstc.getRtaConfig();
	}

	/**
	 * Handles WebRequests
	 */
	@Override
	protected Object getAnalyzerInfo(ProcessibleExecPathNode currentNode) {
		// Delegates to buildAnalyzerInfo, which is protected and not final, so a subclass can
		// change how the per-node info is built.
		return buildAnalyzerInfo(currentNode);
	}

	protected final RTAConfig rtaConfig;

	/**
	 * A server-side WebRequestNodeAttachment takes precedence over a client-side one. A
	 * client-side attachment counts only when it is an external communication request, and then
	 * its request and response sizes are -1, so umiMatch never records bytes for it. A node with
	 * neither yields SKIP.
	 */
	protected Object buildAnalyzerInfo(ProcessibleExecPathNode currentNode) {
		WebRequestNodeAttachment a = currentNode
				.getFirstNodeAttachment(WebRequestNodeAttachment.TYPE);
		if (a != null) {
			return new WebRequestInfo(a.getUri(), a.getQueryString(), currentNode.getTotalTime(), a.getResponseSize(),
					a.getRequestSize(), a.getResponseStatus(), TechnologyType.isWebserver((byte) currentNode
								.getAgentTechnologyType()));
		}
		ClientSideWebrequestNodeAttachment a2 = (ClientSideWebrequestNodeAttachment) currentNode.
				getFirstNodeAttachment(ClientSideWebrequestNodeAttachment.TYPE);
		if (a2 != null) {
			if (a2.isExternalCommunicationRequest()) {
				return new WebRequestInfo(a2.getUri(), a2.getQueryString(), currentNode.getTotalTime(), -1, -1,
						a2.getResponseStatus(), TechnologyType.isWebserver((byte) currentNode.getAgentTechnologyType()));
			}
		}
		return SKIP;
	}

	@Override
	protected void initQueryMeasure(Object analyzerInfo) {
		WebRequestInfo info = (WebRequestInfo) analyzerInfo;
		queryMeasure.setUri(info.uri);
		queryMeasure.setQuery(info.queryString);
		String outGoingResCode = null;
		// A status known to HTTPResponseCode is matched by its code string; any other status is
		// matched as its plain number in text form.
		HTTPResponseCode responseCode = HTTPResponseCode.fromCode(info.responseStatus);
		if (responseCode != null) {
			outGoingResCode = responseCode.getCodeStr();
		} else {
			outGoingResCode = String.valueOf(info.responseStatus);
		}
		queryMeasure.setValueToMatch(outGoingResCode);
		queryMeasure.setWebServer(info.webServer);
	}

	/**
	 * Analyze the WebRequest
	 */
	@Override
	protected void umiMatch(UniqueMeasureIdentifierInterface umi, Object analyzerInfo, ProcessibleExecPathNode currentNode) {

		// Without a WebrequestMeasure behind the reference, nothing is recorded for this umi.
		WebrequestMeasure measure = (WebrequestMeasure) umi.getMeasureReference().getMeasure();
		if (measure == null) {
			return;
		}

		/*
		 * Measures using the entry point may only match the first Node of an ExecPath that can be analyzed: either
		 * the first node having a HTTPCommunicationNodeAttachment or the first ProcessibleExecPathNode on the ExecPath.
		 */

		boolean isFirstOccurrence = false;
		// A firstOccurrence measure records at most once per exec path: recordMeasurement adds the
		// umi to firstOccurrenceUmis only after it records a value, so a node that records nothing
		// leaves later nodes free to record.
		if (measure.getUsedMethod() == Measure.UsedMethod.firstOccurrence) {
			isFirstOccurrence = true;
			if (firstOccurrenceUmis.contains(umi)) {
				return;
			}

		}

		// With the system property set, an entryPoint measure only matches the first node that
		// canAnalyzeNode accepted; otherwise it only matches the very first node of the path, even
		// if that node has no web request attachment.
		if (measure.getUsedMethod() == Measure.UsedMethod.entryPoint) {
			if (firstWebRequestEntryPoint) {
				if (currentNode != firstAnalyzedNode) {
					return;
				}
			} else if (currentNode != firstNode) {
				return;
			}
		}

		// Client-side web request nodes do not contribute to recursion detection, so they record
		// without calling skipEntireSubtree for the umi.
		boolean skipped = isSkipped(umi);
		boolean contributeToRecursion = contributeToRecursionDetection(currentNode);
		WebRequestInfo info = (WebRequestInfo) analyzerInfo;
		// The metric key picks exactly one branch, and the first match wins. The >= 0 guards drop
		// absent values: for example, a client-side request has requestSize -1, so a "Bytes
		// Received" umi records nothing for it. "Count" records 1 with no guard.
		if ((info.totalTime >= 0) && "Time".equals(umi.getMeasureReference().getMetricKeyId())) {
			if (!skipped) {
				if (contributeToRecursion) {
					this.skipEntireSubtree(umi);
				}
				recordMeasurement(umi, info.totalTime, isFirstOccurrence);
			}
		} else if ("Count".equals(umi.getMeasureReference().getMetricKeyId())) {
			if (!skipped) {
				if (contributeToRecursion) {
					this.skipEntireSubtree(umi);
				}
				recordMeasurement(umi, 1, isFirstOccurrence);
			}
		} else if ((info.responseSize >= 0) && "Bytes Sent".equals(umi.getMeasureReference()
				.getMetricKeyId())) {
			if (!skipped) {
				if (contributeToRecursion) {
					this.skipEntireSubtree(umi);
				}
				recordMeasurement(umi, info.responseSize, isFirstOccurrence);
			}
		} else if ((info.requestSize >= 0) && "Bytes Received".equals(umi.getMeasureReference()
				.getMetricKeyId())) {
			if (!skipped) {
				if (contributeToRecursion) {
					this.skipEntireSubtree(umi);
				}
				recordMeasurement(umi, info.requestSize, isFirstOccurrence);
			}
		} else if ((info.responseStatus >= 0) && "HTTP Response Status Code".equals(umi
				.getMeasureReference().getMetricKeyId())) {
			if (!skipped) {
				if (contributeToRecursion) {
					this.skipEntireSubtree(umi);
				}
				WebrequestMeasure m2 = (WebrequestMeasure) umi.getMeasureReference().getMeasure();
				// Records 1 only when the node's status string, set in initQueryMeasure, matches
				// the measure's value under the measure's match mode.
				if (RealtimeAbstractAnalyzer.compareValues(queryMeasure.getValueToMatch(), m2.getValueToMatch(),
						m2.getMatch(), false, false)) {
					recordMeasurement(umi, 1, isFirstOccurrence);
				}
			}
		} else if (currentNode.getExecPath().getRootPath().getWebRequestResponseTime() >= 0
				&& "Web Requests - Response Time".equals(umi.getMeasureReference().getMetricKeyId())) {
			if (!skipped) {
				if (contributeToRecursion) {
					this.skipEntireSubtree(umi);
				}
				recordMeasurement(umi, currentNode.getExecPath().getRootPath().getWebRequestResponseTime(), isFirstOccurrence);
			}
		}
	}

	/**
	 * Adds the value to the path measurement and, for firstOccurrence measures only, marks the umi
	 * so later nodes of this path skip it.
	 */
	private void recordMeasurement(UniqueMeasureIdentifierInterface umi, double value, boolean isFirstOccurrence) {
		addPathMeasurement(umi, value);
		if (isFirstOccurrence) {
			firstOccurrenceUmis.add(umi);
		}
	}


	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(NodeInfoInterface nii,
			boolean restrictToAnalyzableAttachments) {
		// Returns null when restricted to analyzable attachments and the node info is not
		// analyzable, but an empty list when there is neither a servlet nor an ASP.NET attachment
		// and no external client-side request.
		if (restrictToAnalyzableAttachments && !canAnalyzeNodeInfo(nii)) {
			return null;
		}

		String uri = null;
		String queryString = null;
		String referrer = null;

		// A servlet attachment is preferred over an ASP.NET one. The referrer comes only from
		// these server-side attachments, so it stays null for client-side requests.
		WebRequestNodeAttachment httpAtt = (WebRequestNodeAttachment) nii.getNodeAttachmentByClass(ServletNodeAttachment.class);
		if (httpAtt == null) {
			httpAtt = (WebRequestNodeAttachment) nii.getNodeAttachmentByClass(DotNetAspNodeAttachment.class);
		}
		if (httpAtt != null) {
			uri = httpAtt.getUri();
			queryString = httpAtt.getQueryString();
			referrer = httpAtt.getReferrer();
		} else {
			ClientSideWebrequestNodeAttachment cwr = nii
					.getNodeAttachmentByClass(ClientSideWebrequestNodeAttachment.class);
			if (cwr == null || !cwr.isExternalCommunicationRequest()) {
				return new ArrayList<MeasureReferenceInterface<?>>(0);
			}
			uri = cwr.getUri();
			queryString = cwr.getQueryString();
		}

		ArrayList<MeasureReferenceInterface<?>> measureList = new ArrayList<MeasureReferenceInterface<?>>(2);
		for (MetricReferenceInterface metricRef : metricGroupReference.values()) {
			MetricInterface metric = metricRef.getDataObjectReadOnly();
			// Metrics whose measure class is not WebrequestMeasure are skipped. "URI Pattern
			// Value" gets no URI, the response status code metric also gets the referrer, and
			// every other metric gets the URI and query string.
			if ((metric != null) && (metric.getMeasureClass() == WebrequestMeasure.class) && canAnalyzeNodeInfo(nii)) {
				if ("URI Pattern Value".equals(metricRef.getKeyId())) {
					measureList.add(new MeasureReference(new WebrequestMeasure(metricRef)));
				} else if ("Web Requests - Response Status Code".equals(metricRef.getKeyId())) {
					measureList.add(new MeasureReference(new WebrequestMeasure(metricRef, uri, queryString, referrer, null)));
				} else {
					measureList.add(new MeasureReference(new WebrequestMeasure(metricRef, uri, queryString, null, null)));
				}
			}
		}
		return measureList;
	}

	/*
	 * Web Requests can be mapped to the 'Entry Point' (the first ProcessibleExecPathNode on an ExecPath)
	 */

	private ProcessibleExecPathNode firstAnalyzedNode = null;

	/**
	 * firstNode is the first node of the current exec path; firstAnalyzedNode is the first node
	 * canAnalyzeNode accepted, and it is only tracked when the entry-point system property is set.
	 * Both serve the entryPoint check in umiMatch.
	 */
	private ProcessibleExecPathNode firstNode = null;

	@Override
	public boolean analyzeExecPathStart(ProcessibleRootExecPath currentPath) {
		boolean result = super.analyzeExecPathStart(currentPath);
		// Cleared before the nodes of a new path arrive, so entry-point and first-occurrence
		// decisions never carry over from the previous path.
		firstNode = null;
		firstAnalyzedNode = null;
		firstOccurrenceUmis.clear();
		return result;
	}

	@Override
	public void analyzeExecPathNode(ProcessibleExecPathNode currentNode) {
		// firstNode is taken before any filtering, so it can be a node without a web request
		// attachment.
		if (firstNode == null) {
			firstNode = currentNode;
		}
		if (firstWebRequestEntryPoint) {
			// With the property set, nodes that canAnalyzeNode rejects are not passed to the base
			// class at all.
			if (!canAnalyzeNode(currentNode)) {
				return;
			}
			if (firstAnalyzedNode == null) {
				firstAnalyzedNode = currentNode;
			}
		}

		super.analyzeExecPathNode(currentNode);
	}

	@Override
	public void analyzeExecPathEnd() {
		// The node references are cleared at path end, while firstOccurrenceUmis is only cleared
		// at the next path start.
		super.analyzeExecPathEnd();
		this.firstNode = null;
		this.firstAnalyzedNode = null;
	}

	/**
	 * {@link ClientSideWebrequestNodeAttachment}s are not considered being part of Recursions
	 */
	@Override
	protected boolean contributeToRecursionDetection(ProcessibleExecPathNode currentNode) {
		// A null node counts as contributing to recursion detection.
		if (currentNode == null) {
			return true;
		}

		ClientSideWebrequestNodeAttachment a2 = (ClientSideWebrequestNodeAttachment) currentNode.
				getFirstNodeAttachment(ClientSideWebrequestNodeAttachment.TYPE);
		if (a2 != null) {
			return false;
		}
		return true;
	}

	@Override
	protected void findUmis(int agentId, String agentName, String agentHost, String applicationName, AgentGroupReference groupId,
			Object analyzerInfo, ProcessibleExecPathNode currentNode) {
		// The choice is re-evaluated on every call, so switching auto-subscription on or off takes
		// effect on the next node.
		if (isAutoSubscriptionEnabled()) {
			findUmisWithAutoSubscription(agentId, agentName, agentHost, applicationName, groupId, analyzerInfo, currentNode);
		} else {
			super.findUmis(agentId, agentName, agentHost, applicationName, groupId, analyzerInfo, currentNode);
		}
	}

	private void findUmisWithAutoSubscription(int agentId, String agentName, String agentHost, String applicationName,
			AgentGroupReference groupId, Object analyzerInfo, ProcessibleExecPathNode currentNode) {
		assert isAutoSubscriptionEnabled() : "findUmisNew() must only be called if autoSubscription is enabled";

		// SKIP from buildAnalyzerInfo means the node has no usable web request, so no query is
		// built.
		if (analyzerInfo == SKIP) {
			return;
		}

		// The query measure and reference must be filled before rtaConfig is queried, because
		// findMatchingWebRequestMeasures matches against queryMeasure.
		initQueryMeasure(analyzerInfo);
		queryMeasureReference.setAgentName(agentName);
		queryMeasureReference.setAgentHost(agentHost);
		queryMeasureReference.setApplication(applicationName);
		queryMeasure.setFirstSourceGroupIdUnSynced(groupId);
		queryMeasure.setFirstSourceApplicationUnSynced(applicationName);

		for (UniqueMeasureIdentifierInterface configUmi : rtaConfig.findMatchingWebRequestMeasures(queryMeasure)) {
			assert !configUmi.getMeasureReference().isDynamic() : "configUmi must not be a dynamic measure " + configUmi;

			// For each matching config measure, a dynamic measure for this application, agent and
			// host may be generated. The dynamic umi is matched first, then the config umi itself,
			// and both can record for the same node.
			UniqueMeasureIdentifierInterface dynamicUmi = generateDynamicUmi(configUmi, applicationName, agentName, agentHost);

			if (dynamicUmi != null) {
				assert dynamicUmi.getMeasureReference().isDynamic() : "dynamicUmi must be a dynamic measure " + dynamicUmi;

				umiMatch(dynamicUmi, analyzerInfo, currentNode);
			}

			umiMatch(configUmi, analyzerInfo, currentNode);

		}
	}

	private boolean isAutoSubscriptionEnabled() {
		return MeasureAutoSubscription.isEnabledFor(subscriptionRegistration);
	}

	/**
	 * Holds the values read from a node's attachment; sizes of -1 mark values that are not
	 * available and are skipped by umiMatch.
	 */
	private static class WebRequestInfo {
		private final String uri;
		private final String queryString;
		private final double totalTime;
		private final int responseSize;
		private final int requestSize;
		private final int responseStatus;
		public boolean webServer;

		public WebRequestInfo(String uri, String queryString, double totalTime, int responseSize, int requestSize,
				int responseStatus, boolean webServer) {
			super();
			this.uri = uri;
			this.queryString = queryString;
			this.totalTime = totalTime;
			this.responseSize = responseSize;
			this.requestSize = requestSize;
			this.responseStatus = responseStatus;
			this.webServer = webServer;

		}

	}
}
