/*
 * Turns execution-path nodes that carry HTTP request data into web request measure bookings.
 * startPath resets the per-path state, startSubPath, endSubPath and analyzeNode keep an
 * ExecPathStack in step with the traversal, and analyzeNode picks either the node's own web
 * request attachment or a reused synthetic one filled from an external client-side request.
 * recordMeasure fills a shared key measure, stores the node, attachment and time in fields, and
 * asks the MeasureMatcher2 to match agent measures. Each match calls back into onMeasureMatch,
 * which reads those fields and dispatches by metric key id to an evaluator that extracts string
 * values and books them. getDefaultMeasures separately builds measure references from node info,
 * outside the traversal.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.analytics.useragent.UserAgentParser;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.ClientLocation;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.GeoDetailLevel;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.GeoDetailLevelEnum;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.TechnologyType;
import com.dynatrace.diagnostics.sdk.string.HTTPResponseCode;
import com.dynatrace.diagnostics.sdk.string.RegExSupport;
import com.dynatrace.diagnostics.sdk.uem.DtHeaderTag;
import com.dynatrace.diagnostics.server.serialization.ConfidentialStringReplacement;
import com.dynatrace.diagnostics.server.shared.GomezTaggedWebRequestsLogger;
import com.dynatrace.diagnostics.server.shared.rta.BtmGroupingRTAConfig;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.datacenter.shared.ClientSideWebrequestNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.DotNetAspNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.HTTPCommunicationNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ServletNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;
import com.dynatrace.diagnostics.util.collections.Stack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Stateful per traversal: the node and attachment fields are only meaningful between startPath and
 * endPath, and the current* fields only during one recordMeasure call.
 */
public final class WebRequestAnalyzer extends MeasureAnalyzer {

	/**
	 * Common shape of the per-key evaluators; the last boolean receives the firstOccurrence flag
	 * computed in onMeasureMatch and is forwarded as isEntrypath to the booking calls.
	 */
	private interface MeasureEvaluator {
		void handle(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n, ProcessibleExecPathNode node, double totalTime, boolean webserver);
	}

	/**
	 * Read once at class load from a system property, default false; when true, entryPoint
	 * measures are evaluated at the first web request node instead of the first node of the path.
	 */
	private static final boolean useFirstWebRequest = Boolean.valueOf(System.getProperty("com.dynatrace.diagnostics.rta.entrypoint.firstwebrequest", "false")).booleanValue();

	/**
	 * Keyed by metric key id; filled once in the constructor and only read afterwards in
	 * onMeasureMatch.
	 */
	private final Map<String, MeasureEvaluator> handlersByKey = new HashMap<String, MeasureEvaluator>();
	/**
	 * Supplies the reusable key measure that recordMeasure fills, and performs the agent-measure
	 * matching that triggers matchListener.
	 */
	private final MeasureMatcher2<WebrequestMeasure> measureCollector;

	/**
	 * Tracks the sub-path frames and node stacks of the current path; evaluateValue reads it to
	 * look at the node pushed before the current one.
	 */
	private final ExecPathStack<ProcessibleExecPathNode, ProcessibleExecPath> execPathTracker;

	/**
	 * First node in the current path that yielded a web request attachment, real or synthetic;
	 * reset in startPath and endPath.
	 */
	private ProcessibleExecPathNode firstWebRequestNode;

	/**
	 * Very first node handed to analyzeNode in the current path, whether or not it is an HTTP
	 * node.
	 */
	private ProcessibleExecPathNode entryNode;

	/**
	 * Single instance reused for every client-side external request; its fields are overwritten
	 * per node, and recordMeasure tells it apart from real attachments by identity.
	 */
	private final WebRequestNodeAttachment syntheticAttachment;

	/**
	 * These three fields pass context from recordMeasure to the matchListener callback and are
	 * cleared again once matching returns.
	 */
	private ProcessibleExecPathNode currentNode;
	private WebRequestNodeAttachment currentAttachment;
	private double currentTotalTime;

	/**
	 * Registers one evaluator per supported metric key id; a key with no entry here books nothing,
	 * apart from the servlet request-attribute key handled directly in onMeasureMatch.
	 */
	public WebRequestAnalyzer(AnalyzerGroup analyzers, SystemIdAware systemIdAware, BtmGroupingRTAConfig realtimeConfig) {
		super(analyzers);
		handlersByKey.put("Header Value", new MeasureEvaluator() {
			public void handle(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n,
					ProcessibleExecPathNode execPathNode, double totalTime, boolean webserver) {
				evaluateHeaderValue(m, mi, n, execPathNode, totalTime, webserver);
			}
		});
		handlersByKey.put("Tagged Header Value", new MeasureEvaluator() {
			public void handle(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n,
					ProcessibleExecPathNode execPathNode, double totalTime, boolean webserver) {
				evaluateTaggedHeaderValue(m, mi, n, execPathNode, totalTime, webserver);
			}
		});
		handlersByKey.put("Parameter Value", new MeasureEvaluator() {
			public void handle(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n,
					ProcessibleExecPathNode execPathNode, double totalTime, boolean webserver) {
				evaluateParameterValue(m, mi, n, execPathNode, totalTime, webserver);
			}
		});
		handlersByKey.put("Session Attribute Value", new MeasureEvaluator() {
			public void handle(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n,
					ProcessibleExecPathNode execPathNode, double totalTime, boolean webserver) {
				evaluateSessionAttributeValue(m, mi, n, execPathNode, totalTime, webserver);
			}
		});
		handlersByKey.put("Server Variable Value (.Net)", new MeasureEvaluator() {
			public void handle(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n,
					ProcessibleExecPathNode execPathNode, double totalTime, boolean webserver) {
				evaluateServerVariableValue(m, mi, n, execPathNode, totalTime, webserver);
			}
		});
		handlersByKey.put("Cookie Value (.Net)", new MeasureEvaluator() {
			public void handle(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n,
					ProcessibleExecPathNode execPathNode, double totalTime, boolean webserver) {
				evaluateNetCookieValue(m, mi, n, execPathNode, totalTime, webserver);
			}
		});
		handlersByKey.put("Cookie Value", new MeasureEvaluator() {
			public void handle(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n,
					ProcessibleExecPathNode execPathNode, double totalTime, boolean webserver) {
				evaluateCookieValue(m, mi, n, execPathNode, totalTime, webserver);
			}
		});
		handlersByKey.put("URI Pattern Value", new MeasureEvaluator() {
			public void handle(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n,
					ProcessibleExecPathNode execPathNode, double totalTime, boolean webserver) {
				evaluateUriPattern(m, mi, n, execPathNode, totalTime, webserver);
			}
		});
		handlersByKey.put("Geo Information", new MeasureEvaluator() {
			public void handle(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n,
					ProcessibleExecPathNode execPathNode, double totalTime, boolean webserver) {
				evaluateGeoInformation(m, mi, n, execPathNode, totalTime, webserver);
			}
		});
		handlersByKey.put("Web Requests - Response Header", new MeasureEvaluator() {
			public void handle(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n,
					ProcessibleExecPathNode execPathNode, double totalTime, boolean webserver) {
				evaluateResponseHeader(m, mi, n, execPathNode, totalTime, webserver);
			}
		});
		handlersByKey.put("Web Requests - Response Status Code", new MeasureEvaluator() {
			public void handle(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n,
					ProcessibleExecPathNode execPathNode, double totalTime, boolean webserver) {
				evaluateResponseStatusCode(m, mi, n, execPathNode, totalTime, webserver);
			}
		});
		handlersByKey.put("Web Requests - Method", new MeasureEvaluator() {
			public void handle(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n,
					ProcessibleExecPathNode execPathNode, double totalTime, boolean webserver) {
				evaluateRequestMethod(m, mi, n, execPathNode, totalTime, webserver);
			}
		});
		handlersByKey.put("Web Requests - Browser", new MeasureEvaluator() {
			public void handle(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n,
					ProcessibleExecPathNode execPathNode, double totalTime, boolean webserver) {
				evaluateBrowser(m, mi, n, execPathNode, totalTime, webserver);
			}
		});
		handlersByKey.put("Web Requests - Client IP", new MeasureEvaluator() {
			public void handle(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n,
					ProcessibleExecPathNode execPathNode, double totalTime, boolean webserver) {
				evaluateClientIp(m, mi, n, execPathNode, totalTime, webserver);
			}
		});
		handlersByKey.put("Webapplication Id", new MeasureEvaluator() {
			public void handle(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n,
					ProcessibleExecPathNode execPathNode, double totalTime, boolean webserver) {
				evaluateApplicationId(m, mi, n, execPathNode, totalTime, webserver);
			}
		});
		handlersByKey.put("Servlet/Page Name", new MeasureEvaluator() {
			public void handle(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n,
					ProcessibleExecPathNode execPathNode, double totalTime, boolean webserver) {
				evaluateServletName(m, mi, n, execPathNode, totalTime, webserver);
			}
		});

		// Both tracked nodes start unset, so the first analyzeNode call of a path records them.
		this.execPathTracker = new ExecPathStack<ProcessibleExecPathNode, ProcessibleExecPath>();

		this.firstWebRequestNode = null;
		this.entryNode = null;

		// A ServletNodeAttachment is used for the synthetic case, so synthetic requests also
		// qualify for the servlet-only request-attribute branch in onMeasureMatch.
		syntheticAttachment = new ServletNodeAttachment();
		// The prototype WebrequestMeasure defines the measure type the matcher works with.
		measureCollector = new MeasureMatcher2<WebrequestMeasure>(new WebrequestMeasure(), systemIdAware, analyzers);
	}

	/**
	 * A node qualifies only if it has an HTTP communication attachment and its path has a tag
	 * agent, which analyzeNode then uses as the agent for matching.
	 */
	@Override
	public boolean canAnalyzeNode(ProcessibleExecPathNode node) {
		if (node.getFirstNodeAttachment(HTTPCommunicationNodeAttachment.TYPE) == null) {
			return false;
		}
		if (node.getExecPath().getTagAgent() == null) {
			return false;
		}
		return true;
	}

	/**
	 * Weaker check than canAnalyzeNode: node info is not required to have a tag agent.
	 */
	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface nodeInfo) {
		if (nodeInfo.getFirstNodeAttachment(HTTPCommunicationNodeAttachment.TYPE) == null) {
			return false;
		}

		return true;
	}

	/**
	 * Looks for a servlet attachment first, then a .NET ASP one, and falls back to a client-side
	 * attachment that must be an external communication request; with none of these it returns an
	 * empty list.
	 */
	@Override
	public Collection<? extends MeasureReference<?>> getDefaultMeasures(NodeInfoInterface nodeInfo, boolean incoming, MetricGroupReferenceInterface metricGroupRef) {
		String uri = null;
		String queryString = null;
		String referrer = null;
		WebRequestNodeAttachment nodeAttachment = (WebRequestNodeAttachment)nodeInfo.getNodeAttachmentByClass(ServletNodeAttachment.class);
		if (nodeAttachment == null) {
			nodeAttachment = (WebRequestNodeAttachment)nodeInfo.getNodeAttachmentByClass(DotNetAspNodeAttachment.class);
		}
		// Referrer is taken only from server-side attachments; the client-side branch leaves it
		// null.
		if (nodeAttachment != null) {
			uri = nodeAttachment.getUri();
			queryString = nodeAttachment.getQueryString();
			referrer = nodeAttachment.getReferrer();
		} else {
			ClientSideWebrequestNodeAttachment clientSideWebrequestNodeAttachment =
					nodeInfo.getNodeAttachmentByClass(ClientSideWebrequestNodeAttachment.class);
			// Non-external client-side requests are treated like nodes without any web attachment.
			if (clientSideWebrequestNodeAttachment == null || !clientSideWebrequestNodeAttachment.isExternalCommunicationRequest()) {
				// don't calculate any interesting measures
				return new ArrayList<MeasureReference<?>>(0);
			}

			uri = clientSideWebrequestNodeAttachment.getUri();
			queryString = clientSideWebrequestNodeAttachment.getQueryString();
		}

		// One reference is built for each metric in the group whose measure class is
		// WebrequestMeasure; other metrics are skipped.
		List<MeasureReference<?>> measures = new ArrayList<MeasureReference<?>>(2);
		for (MetricReferenceInterface measureRef: metricGroupRef.values()) {
			MetricInterface measure = measureRef.getDataObjectReadOnly();
			if (measure != null && measure.getMeasureClass() == WebrequestMeasure.class) {
				if (canAnalyzeNodeInfo(nodeInfo)) {
					// URI pattern measures get no uri or query, status code measures also get the
					// referrer, and every other key gets uri and query only.
					if ("URI Pattern Value".equals(measureRef.getKeyId())) {
						measures.add(new MeasureReference<WebrequestMeasure>(new WebrequestMeasure(measureRef)));
					} else if ("Web Requests - Response Status Code".equals(measureRef.getKeyId())) {
						measures.add(new MeasureReference<WebrequestMeasure>(new WebrequestMeasure(measureRef, uri, queryString, referrer, null)));
					} else {
						measures.add(new MeasureReference<WebrequestMeasure>(new WebrequestMeasure(measureRef, uri, queryString, null, null)));
					}
				}
			}
		}

		return measures;
	}

	/**
	 * Clears both tracked nodes before the tracker and base class see the new root, so entryNode
	 * and firstWebRequestNode always refer to this path.
	 */
	@Override
	public void startPath(ProcessibleRootExecPath root) {
		this.firstWebRequestNode = null;
		this.entryNode = null;

		execPathTracker.onRootStart(root);

		super.startPath(root);

		// Clearing the booked set here lets the firstOccurrence check in onMeasureMatch start
		// fresh for every root path.
		bookedMeasures.clear();
	}

	/**
	 * Clears the tracked nodes after the base class has finished the path, so no node survives
	 * into the next traversal.
	 */
	@Override
	public void endPath() {
		super.endPath();

		this.entryNode = null;
		this.firstWebRequestNode = null;
	}

	/**
	 * Pushing the sub-path frame keeps peekFrame in evaluateValue pointing at the sub-path
	 * currently being walked.
	 */
	@Override
	public void startSubPath(ProcessibleExecPath path, ProcessibleExecPathNode rootNode) {
		super.startSubPath(path, rootNode);

		execPathTracker.pushPath(path, rootNode);
	}

	/**
	 * Pops the frame pushed by startSubPath; the two calls must stay balanced.
	 */
	@Override
	public void endSubPath(ProcessibleExecPath path, ProcessibleExecPathNode rootNode) {
		super.endSubPath(path, rootNode);

		execPathTracker.popPath(path, rootNode);
	}

	/**
	 * Records the node position before filtering, then books measures only for nodes with a usable
	 * web request attachment.
	 */
	@Override
	public void analyzeNode(ProcessibleExecPathNode node) {
		// Set before the canAnalyzeNode check, so the entry node can be a node without HTTP data;
		// entryPoint measures then never match in that path unless useFirstWebRequest is on.
		if (entryNode == null) {
			entryNode = node;
		}

		// Every node is pushed, including ones rejected below, so the tracker's node stack mirrors
		// the full traversal.
		execPathTracker.pushNode(node);

		if (!canAnalyzeNode(node)) {
			return;
		}

		ServerAgentRecord agent = node.getExecPath().getTagAgent();

		// use either synthetic attachment for EUM or HTTP request attachment
		WebRequestNodeAttachment nodeAttachment = node.getFirstNodeAttachment(WebRequestNodeAttachment.TYPE);
		// Without a real web request attachment, only an external client-side request is mapped
		// onto the synthetic attachment; uri, query, status and method are copied.
		if (nodeAttachment == null) {
			ClientSideWebrequestNodeAttachment clientSideWebrequestNodeAttachment =
					(ClientSideWebrequestNodeAttachment)node.getFirstNodeAttachment(ClientSideWebrequestNodeAttachment.TYPE);
			if (clientSideWebrequestNodeAttachment != null && clientSideWebrequestNodeAttachment.isExternalCommunicationRequest()) {
				String uri = clientSideWebrequestNodeAttachment.getUri();
				syntheticAttachment.setUri(uri);
				syntheticAttachment.setQueryString(clientSideWebrequestNodeAttachment.getQueryString());

				syntheticAttachment.setResponseStatus(clientSideWebrequestNodeAttachment.getResponseStatus());
				syntheticAttachment.setRequestMethod(clientSideWebrequestNodeAttachment.getRequestMethod());

				nodeAttachment = syntheticAttachment;
			}
		}

		if (nodeAttachment == null) {
			return;
		}

		// Only nodes that produced an attachment can become the first web request node.
		if (firstWebRequestNode == null) {
			this.firstWebRequestNode = node;
		}

		// The webserver flag comes from the node's agent technology type and ends up in the key
		// measure.
		recordMeasure(agent, nodeAttachment, node, node.getTotalTime(), TechnologyType.isWebserver((byte)node.getAgentTechnologyType()));
	}

	/**
	 * Fills the shared key measure, classifies the occurrence, publishes context in fields for the
	 * callback, runs matching, then clears the context.
	 */
	private final void recordMeasure(
			AgentRecord agent,
			WebRequestNodeAttachment n,
			ProcessibleExecPathNode node,
			double total,
			boolean webserver
	) {
		// The key object comes from the matcher and is refilled on each call rather than created
		// anew.
		WebrequestMeasure key = measureCollector.getMeasure2();

		key.setUri(n.getUri());
		key.setQuery(n.getQueryString());
		key.setReferrer(n.getReferrer());
		key.setErrorPage(n.getResponseHeaderLocation());
		key.setWebServer(webserver);

		// Identity comparison: true only when analyzeNode substituted the synthetic attachment.
		final boolean synthetic = n == syntheticAttachment;
		String contextId = "";
		// Example: on a root path a servlet node with hop count 2 that is the first web request
		// node is classified as entrypath; the same node backed by the synthetic attachment is
		// classified as all.
		if (node.getExecPath().isRoot() &&
				(
				// normal 1st entrypoint
				node.getEntryTagHopCount() == 1 ||
				// fallback: first web request node of a non-synthetic request
				node == firstWebRequestNode && !synthetic)) {
			key.setOccurrence(WebrequestMeasure.WebrequestOccurrence.entrypath);
			// Only entry path occurrences get the application name as context id; every other case
			// matches with the empty context id.
			contextId = ApplicationNameBeautifier.getApplicationName(node.getExecPath());
		} else {
			key.setOccurrence(WebrequestMeasure.WebrequestOccurrence.all);
		}

		// class members used in the callback method
		currentAttachment = n;
		currentNode = node;
		currentTotalTime = total;

		// Synchronous callback: onMeasureMatch runs inside this call and relies on the fields set
		// just above.
		measureCollector.matchAgentMeasures(agent, contextId, matchListener);

		// reset
		currentNode = null;
		// Resetting the fields stops a later callback outside recordMeasure from seeing stale node
		// data.
		currentAttachment = null;
		currentTotalTime = 0;
	}

	/**
	 * Picks the value a measure aggregates: elapsed time, response size or request size, e.g.
	 * ResponseBytes with a 2048-byte response yields 2048; it is then passed to the evaluators as
	 * totalTime.
	 */
	private double selectByGroup(double requestTime, double responseBytes, double requestBytes, WebrequestMeasure measure) {
		switch(measure.getServletGroupMeasurement()) {
		case Time:
			return requestTime;
		case ResponseBytes:
			return responseBytes;
		case RequestBytes:
			return requestBytes;
		}

		// Any grouping not covered by the three cases yields NaN.
		return Double.NaN;
	}

	/**
	 * Created at field initialization so the same listener instance is passed to every matching
	 * call.
	 */
	private final MeasureMatcher2.MatchListener matchListener = new MeasureMatcher2.MatchListener() {
		public void match(UniqueMeasureIdentifierInterface mi) {
			onMeasureMatch(mi);
		}
	};

	/**
	 * Evaluates each value independently, so a header sent twice can book the measure twice.
	 */
	private void evaluateValues(
			WebrequestMeasure m,
			UniqueMeasureIdentifierInterface mi,
			ProcessibleExecPathNode node,
			double totalTime,
			List<String> values,
			boolean isEntrypath
	) {
		// A missing list books nothing.
		if (values == null) {
			return;
		}

		for (String value : values) {
			evaluateValue(m, mi, node, totalTime, value, isEntrypath);
		}
	}

	/**
	 * Filters one value through the match rule and the optional tagged regex, then books it
	 * according to the measure's evaluation mode; returns false when the value is null or filtered
	 * out.
	 */
	private boolean evaluateValue(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, ProcessibleExecPathNode node, double totalTime, String value,
			boolean isEntrypath) {

		if (value == null) {
			return false;
		}
		// The value-to-match comparison is skipped when the measure reports that value and tagged
		// regex are equal.
		if (!m.areValueAndTaggedRegexEquals()) {
			if (!matchesValue(value, m)) {
				return false;
			}
		}

		// A non-empty tagged regex replaces the value with its first capture group; without a
		// match nothing is booked.
		if (m.getTaggedRegex() != null && !"".equals(m.getTaggedRegex())) {
			value = RegExSupport.getInstance().getFirstGroupForPattern(m.getTaggedRegex(), value);
			if (value == null) {
				return false;
			}
		}

		// Occurrence bookings count 1 per evaluated value.
		if (m.getEvaluation() == Measure.Evaluation.occurrence) {
			// HTTP response-code errors get extra handling so the same error is not counted again
			// for nested nodes.
			if (mi.getMeasure().getErrorType() == ErrorTransactionType.http_response_code) {
				// The current node is on top of the frame's stack because analyzeNode pushed it
				// before recordMeasure, so index size - 2 is the node pushed just before it.
				ExecPathStack.SubPathFrame<ProcessibleExecPathNode, ProcessibleExecPath> currentFrame = execPathTracker.peekFrame();

				boolean isAlreadyDetected = false;
				Stack<ProcessibleExecPathNode> nodes = currentFrame.getNodes();

				if((nodes != null) && (nodes.size()>=2)) {
					ProcessibleExecPathNode execPathNode = nodes.get(nodes.size() - 2);

					assert (execPathNode != node);

					// If that earlier node already carries this error measure reference, the
					// current node's error is treated as already detected.
					isAlreadyDetected = execPathNode.getErrorMeasureReferences().contains(mi.getMeasureReference());
				}

				// A newly detected error is booked once, marked on the node and propagated along
				// the call stack held by the tracker.
				if (!isAlreadyDetected) {
					bookMeasure(mi, 1, isEntrypath);

					RealtimeAbstractAnalyzer.setErrorDetectionStateOnNode(mi, node);

					RealtimeAbstractAnalyzer.setErrorDetectionDeepStateOnCallStack(mi, execPathTracker);
				}
			} else {
				bookMeasure(mi, 1, isEntrypath);
			}
		} else if (m.getEvaluation() == Measure.Evaluation.numericValue) {
			// Example: "12.5" books 12.5; a value such as "abc" fails to parse and books nothing,
			// yet the method still returns true.
			try {
				double d = Double.parseDouble(value);
				bookMeasureAtNode(mi, d, totalTime, value, node, isEntrypath);
			} catch (NumberFormatException e) {
				// ignore
			}
		} else if (m.getEvaluation() == Measure.Evaluation.stringValue) {
			// String evaluations book a count of 1 with the text itself as the value.
			bookMeasureAtNode(mi, 1.0, totalTime, value, node, isEntrypath);
		} else if (m.getEvaluation() == Measure.Evaluation.lowercaseStringValue) {
			// Same as the string mode, but values differing only in case are booked under the same
			// lower-case text.
			bookMeasureAtNode(mi, 1.0, totalTime, value.toLowerCase(), node, isEntrypath);
		}

		// Reached for any evaluation mode, including modes not handled above, which book nothing.
		return true;
	}

	/**
	 * calls the suitable handler method
	 * @param mi unique measure id currently iterated, never <code>null</code>
	 */
	private final void onMeasureMatch(UniqueMeasureIdentifierInterface mi) {
		// Matches whose reference has no measure are dropped.
		WebrequestMeasure m = (WebrequestMeasure) mi.getMeasureReference().getMeasure();
		if (m == null) {
			return;
		}

		// Only the firstOccurrence method sets this flag; it reaches the evaluators as their
		// isEntrypath argument.
		boolean firstOccurrence = false;
		// firstOccurrence measures are skipped once mi is in the booked set, which startPath
		// clears per path.
		if (m.getUsedMethod() == Measure.UsedMethod.firstOccurrence) {
			if (bookedMeasures.contains(mi)) {
				return;
			}

			firstOccurrence = true;
		} else if (m.getUsedMethod() == Measure.UsedMethod.entryPoint){
			if (useFirstWebRequest) {
				if (currentNode != firstWebRequestNode) {
					return;
				}
			} else {
				if (currentNode != entryNode) {
					return;
				}
			}
		}

		// The group selection decides which number the evaluators book as totalTime.
		double totalTime = selectByGroup(currentTotalTime, currentAttachment.getResponseSize(), currentAttachment.getRequestSize(), m);

		final String key = mi.getMeasureReference().getMetricKeyId();
		// The lookup uses the metric key id of the matched reference; keys not in the map fall
		// through.
		MeasureEvaluator r = handlersByKey.get(key);

		// Zero or one registered evaluator runs per match.
		if (r != null) {
			r.handle(m, mi, currentAttachment, currentNode, totalTime, firstOccurrence);
		}

		// handler for servlet nodes only
		if (currentAttachment instanceof ServletNodeAttachment) {
			// This key has no map entry and is handled only for servlet attachments, including the
			// synthetic one.
			if ("Request Attribute Value (Servlet)".equals(key)) {
				evaluateRequestAttributeValue(m, mi, (ServletNodeAttachment) currentAttachment, currentNode, totalTime, firstOccurrence);
			}
		}
	}

	/**
	 * The servlet argument names the request header; all its values are evaluated.
	 */
	private void evaluateHeaderValue(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n, ProcessibleExecPathNode node,
			double totalTime, boolean isEntrypath) {
		List<String> values = n.getRequestHeadersAsList(m.getServletArgument());
		evaluateValues(m, mi, node, totalTime, values, isEntrypath);
	}

	/**
	 * Derives one value from the request's tags according to the measure's tagging mode; the
	 * untagged and all modes evaluate an empty string, so only the match rules decide.
	 */
	private void evaluateTaggedHeaderValue(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n, ProcessibleExecPathNode node,
			double totalTime, boolean isEntrypath) {
		String ret = null;
		switch (m.getTagging()) {
		// Requests tagged by load testing or by the web page framework are excluded from untagged
		// measures.
		case untagged: {
			if (n.isTaggedByLoadTesting() || n.isWebpageTaggedByFW()) {
				return;
			}
			ret = "";
			break;
		}
		// Both a timer-name tag and a load testing tag are required; otherwise the request is
		// logged and nothing is booked.
		case tagged:
			if (!n.isTaggedWithTimerName()) {// no Gomez tag
				GomezTaggedWebRequestsLogger.log(n);
				return;
			} else if (!n.isTaggedByLoadTesting()) {// not a Gomez tag
				GomezTaggedWebRequestsLogger.log(n);
				return;
			} else {
				if (logger.isLoggable(Level.FINEST)) {
					for (DtHeaderTag h : DtHeaderTag.values()) {
						logger.finest(h.getKey() + ": " + n.getTag(h));
					}
				}

				String tagString = m.getServletArgument();
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("Having tag string: " + tagString);
				}

				// An empty servlet argument evaluates an empty value; otherwise the tag is looked
				// up by key or display name, and a missing tag gives null, which evaluateValue
				// rejects.
				if (tagString.equals("")) {
					ret = "";
				} else {
					DtHeaderTag tag = DtHeaderTag.fromKeyOrDisplayName(m.getServletArgument());
					ret = n.getTag(tag);
					if (logger.isLoggable(Level.FINEST)) {
						logger.finest("Value for tag + " + tag + ": " + ret);
					}
				}
			}
			break;
		// The all mode accepts every request regardless of tagging.
		case all:
			ret = "";
			break;
		}
		evaluateValue(m, mi, node, totalTime, ret, isEntrypath);
	}

	/**
	 * The servlet argument names the request parameter; each of its values is evaluated.
	 */
	private void evaluateParameterValue(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n, ProcessibleExecPathNode node,
			double totalTime, boolean isEntrypath) {
		List<String> values = n.getParameterValuesAsList(m.getServletArgument());
		evaluateValues(m, mi, node, totalTime, values, isEntrypath);
	}

	/**
	 * Looks up the named session attribute only when the attachment has any session attributes.
	 */
	private void evaluateSessionAttributeValue(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi,
			WebRequestNodeAttachment n, ProcessibleExecPathNode node, double totalTime, boolean isEntrypath) {

		if (n.getSessionAttributes() != null && !n.getSessionAttributes().isEmpty()) {
			String value = n.getSessionAttribute(m.getServletArgument());
			evaluateValue(m, mi, node, totalTime, value, isEntrypath);
		}
	}

	/**
	 * Only .NET ASP attachments carry server variables; for other attachment types nothing is
	 * booked.
	 */
	private void evaluateServerVariableValue(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n, ProcessibleExecPathNode node,
			double totalTime, boolean isEntrypath) {
		if (n instanceof DotNetAspNodeAttachment) {
			if (((DotNetAspNodeAttachment) n).getServerVariables() != null && !((DotNetAspNodeAttachment) n).getServerVariables().isEmpty()) {
				String value = ((DotNetAspNodeAttachment) n).getServerVariable(m.getServletArgument());
				evaluateValue(m, mi, node, totalTime, value, isEntrypath);
			}
		}
	}

	/**
	 * Reads the named cookie from the .NET cookie map; an empty string value is still evaluated.
	 */
	private void evaluateNetCookieValue(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n, ProcessibleExecPathNode node,
			double totalTime, boolean isEntrypath) {
		if (n instanceof DotNetAspNodeAttachment) {
			Map<String, String> cookies = ((DotNetAspNodeAttachment) n).getCookies();
			if (cookies != null && !cookies.isEmpty()) {
				String value = cookies.get(m.getServletArgument());
				evaluateValue(m, mi, node, totalTime, value, isEntrypath);
			}
		}
	}

	/**
	 * check if measure should do anything for this webservlet, servlet = cookie headers
	 * @param m currently matched measure, never <code>null</code>
	 * @param mi unique measure id, never <code>null</code>
	 * @param n webrequest, never <code>null</code>
	 * @param node stack node, never <code>null</code>
	 */
	private void evaluateCookieValue(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n, ProcessibleExecPathNode node,
			double totalTime, boolean isEntrypath) {
		// .NET attachments go through the cookie map, servlet attachments through
		// ServletArgumentResolver; other attachment types book nothing.
		if (n instanceof DotNetAspNodeAttachment) {
			evaluateNetCookieValue(m, mi, n, node, totalTime, isEntrypath);
		} else if (n instanceof ServletNodeAttachment) {
			String value = ServletArgumentResolver.getCookieValue((ServletNodeAttachment) n, m.getServletArgument());
			// On the servlet path empty cookie values are skipped, unlike the .NET path.
			if (value != null && !value.isEmpty()) {
				evaluateValue(m, mi, node, totalTime, value, isEntrypath);
			}
		}
	}

	/**
	 * Uses the servlet argument as a regex on the URI and works with its first capture group.
	 */
	private void evaluateUriPattern(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n, ProcessibleExecPathNode node,
			double totalTime, boolean isEntrypath) {

		String uri = n.getUri();
		if (uri == null) {
			return;
		}

		// Example: uri "/shop/item" and query "id=7" give "/shop/item?id=7"; an empty query leaves
		// the uri unchanged.
		if (m.isIncludeQuery()) {
			if (n.getQueryString() != null && !n.getQueryString().isEmpty()) {
				uri += "?" + n.getQueryString();
			}
		}

		// If the pattern does not match or has no group, the request books nothing.
		String value = RegExSupport.getInstance().getFirstGroupForPattern(m.getServletArgument(), uri);
		if (value == null) {
			return;
		}

		// After extraction the same match and tagged regex filtering as in evaluateValue applies.
		if (!m.areValueAndTaggedRegexEquals()) {
			if (!matchesValue(value, m)) {
				return;
			}
		}

		if (m.getTaggedRegex() != null && !"".equals(m.getTaggedRegex())) {
			value = RegExSupport.getInstance().getFirstGroupForPattern(m.getTaggedRegex(), value);
			if (value == null) {
				return;
			}
		}

		// Unlike evaluateValue, occurrence bookings here skip the HTTP error de-duplication.
		switch (m.getEvaluation()) {
		case occurrence:
			bookMeasure(mi, 1.0, isEntrypath);
			break;
		case numericValue:
			try {
				double d = Double.parseDouble(value);
				bookMeasureAtNode(mi, d, totalTime, value, node, isEntrypath);
			} catch (NumberFormatException e) {
				// ignore
			}
			break;
		case stringValue:
			bookMeasureAtNode(mi, 1.0, totalTime, value, node, isEntrypath);
			break;
		case lowercaseStringValue:
			bookMeasureAtNode(mi, 1.0, totalTime, value.toLowerCase(), node, isEntrypath);
		}
	}

	/**
	 * Resolves the client IP to a location and evaluates one property of it at the measure's geo
	 * detail level.
	 */
	private void evaluateGeoInformation(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n,
			ProcessibleExecPathNode node,
			double totalTime, boolean isEntrypath) {
		String clientIP = n.getClientIP();
		if (clientIP == null) {
			return;
		}
		// Confidential client IPs are not resolved.
		if (ConfidentialStringReplacement.isConfidential(clientIP)) {
			return;
		}

		ClientLocationInterface cl = ClientLocation.createFromIpAddress(clientIP);
		if (cl == null) {
			return;
		}

		GeoDetailLevel geoDetailLevel = m.getGeoDetailLevel();

		String value = null;
		// The servlet argument must name a GeoDetailLevelEnum constant; an unknown name makes
		// valueOf throw IllegalArgumentException.
		String valueProperty = m.getServletArgument();
		if (valueProperty == null || valueProperty.isEmpty()) {
			return;
		} else {
			value = cl.getValueForDetailLevel(GeoDetailLevelEnum.valueOf(valueProperty), geoDetailLevel);
		}

		if (value != null) {
			evaluateValue(m, mi, node, totalTime, value, isEntrypath);
		}
	}

	/**
	 * The servlet argument names the response header; every value is evaluated.
	 */
	private void evaluateResponseHeader(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n, ProcessibleExecPathNode node,
			double totalTime, boolean isEntrypath) {
		List<String> values = n.getResponseHeadersAsList(m.getServletArgument());
		evaluateValues(m, mi, node, totalTime, values, isEntrypath);
	}

	/**
	 * Turns the response status into text and evaluates it.
	 */
	private void evaluateResponseStatusCode(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n, ProcessibleExecPathNode node,
			double totalTime, boolean isEntrypath) {
		int code = n.getResponseStatus();
		// Non-positive status codes are ignored.
		if (code <= 0) {
			return;
		}

		if (code == 500) {
			Object returnValue = node.getReturnValue();
			if (returnValue != null && returnValue.getClass() == String.class
					&& ((String) returnValue).contains("org.mortbay.jetty.RetryRequest")) {
				// jetty continuation retry, not a real error
				return;
			}
		}

		String str = null;
		// Known codes use the enum's code string; codes not found in HTTPResponseCode fall back to
		// their decimal text.
		HTTPResponseCode httpResponseCode = HTTPResponseCode.fromCode(code);
		if (httpResponseCode != null) {
			str = httpResponseCode.getCodeStr();
		} else {
			str = String.valueOf(code);
		}

		evaluateValue(m, mi, node, totalTime, str, isEntrypath);
	}

	/**
	 * A missing method is null and is rejected in evaluateValue.
	 */
	private void evaluateRequestMethod(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n, ProcessibleExecPathNode node,
			double totalTime, boolean isEntrypath) {
		evaluateValue(m, mi, node, totalTime, n.getRequestMethod(), isEntrypath);
	}

	/**
	 * Parses each user-agent header and evaluates the detail selected by the servlet argument.
	 */
	private void evaluateBrowser(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n, ProcessibleExecPathNode node,
			double totalTime, boolean isEntrypath) {
		// The header name is given in lower case.
		String[] userAgents = n.getRequestHeaders("user-agent");
		if (userAgents == null || userAgents.length == 0) {
			return;
		}

		for (String userAgent : userAgents) {
			String detailLevel = m.getServletArgument();
			// A null detail level stops evaluation of all user agents, not just the current one.
			if (detailLevel == null)
			{
				return;
			}

			// Version is the fallback when the servlet argument is not a known detail level name;
			// the failure is logged at INFO.
			WebrequestMeasure.UserAgentDetailLevel level = WebrequestMeasure.UserAgentDetailLevel.Version;
			try {
				level = WebrequestMeasure.UserAgentDetailLevel.valueOf(detailLevel);
			} catch (Exception ex) {
				logger.log(Level.INFO, "Unknown user-agent detail level " + detailLevel, ex);
			}

			// The HTTP tag is passed to the parsed agent together with the detail level.
			evaluateValue(m, mi, node, totalTime, UserAgentParser.instance().parse(userAgent).getDetail(level, n.getHttpTag()), isEntrypath);
		}
	}

	/**
	 * Evaluates the raw client IP; unlike evaluateGeoInformation, confidential values are not
	 * filtered here.
	 */
	private void evaluateClientIp(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n, ProcessibleExecPathNode node,
			double totalTime, boolean isEntrypath) {
		String clientIp = n.getClientIP();
		if (clientIp == null) {
			return;
		}

		evaluateValue(m, mi, node, totalTime, clientIp, isEntrypath);
	}

	/**
	 * Servlet-only: reads the named request attribute when the attachment has any request
	 * attributes.
	 */
	private void evaluateRequestAttributeValue(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, ServletNodeAttachment n, ProcessibleExecPathNode node,
			double totalTime, boolean isEntrypath) {

		if (n.getRequestAttributes() != null && !n.getRequestAttributes().isEmpty()) {
			String value = n.getRequestAttribute(m.getServletArgument());
			evaluateValue(m, mi, node, totalTime, value, isEntrypath);
		}
	}

	/**
	 * A null application id is rejected by evaluateValue.
	 */
	private void evaluateApplicationId(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n, ProcessibleExecPathNode node,
			double totalTime, boolean isEntrypath) {
		evaluateValue(m, mi, node, totalTime, n.getApplicationId(), isEntrypath);
	}

	/**
	 * A null servlet name is rejected by evaluateValue.
	 */
	private void evaluateServletName(WebrequestMeasure m, UniqueMeasureIdentifierInterface mi, WebRequestNodeAttachment n, ProcessibleExecPathNode node,
			double totalTime, boolean isEntrypath) {
		evaluateValue(m, mi, node, totalTime, n.getServletName(), isEntrypath);
	}

	/**
	 * Compares against the measure's value to match, using its match mode, case sensitivity and
	 * whitespace settings.
	 */
	private static boolean matchesValue(Object value, WebrequestMeasure m) {
		return RealtimeAbstractAnalyzer.compareValues(value, m.getValueToMatch(), m.getMatch(), m.isMatchCaseSensitive(), m.isMatchIgnoreWhitespaces());
	}

}
