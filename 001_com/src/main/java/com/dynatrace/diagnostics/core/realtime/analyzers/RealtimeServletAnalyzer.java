/*
 * Turns web request nodes of execution paths, those carrying a servlet or ASP.NET attachment, into
 * measurements for web request measures. For each node that canAnalyzeNode accepts,
 * analyzeExecPathNode reads the attachment and the tag agent, and findUmis fills a reusable query
 * measure and reference with agent, host, URI, query string and source group before calling
 * measureLookUpValues. findUmis also subscribes per-agent dynamic copies where the configuration
 * allows. Each returned identifier's metric key id then selects the value recorded through
 * addPathMeasurement. The query fields are shared, mutable and rewritten on every findUmis call,
 * so concurrent calls would overwrite each other's query.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.DotNetAspNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.ServletNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RealtimeServletAnalyzer extends RealtimeAbstractAnalyzer {

	/**
	 * Single query measure reused for every node: findUmis overwrites its URI, query and first
	 * source group each time instead of allocating a new measure.
	 */
	private WebrequestMeasure queryMeasure = new WebrequestMeasure();
	/**
	 * Wraps queryMeasure; findUmis sets agent name and host on it, and both dynamic and newly
	 * subscribed references are matched against it by agent host.
	 */
	private MeasureReference<MeasureConfig> queryMeasureReference = new MeasureReference<>(queryMeasure);
	/**
	 * Created in the constructor from the system id; findUmis rewrites the agent, key and metric
	 * ids of its reference before each isDynamicMeasureSubscribed check.
	 */
	private UniqueMeasureIdentifier queryUmi = null;
	/**
	 * Set once by the constructor; returned by getSupportedMetrics and iterated by
	 * getDefaultMeasuresForNodeInfo to build one default measure per metric.
	 */
	private MetricGroupReference metricGroupReference = null;

	public RealtimeServletAnalyzer(Aggregator timeSeriesCenter, SystemIdAware systemIdProvider, MetricGroupReference metricGroupReference, MeasureCenterInterface measureCenter) {
		super(timeSeriesCenter, systemIdProvider, "Web Requests", measureCenter);
		this.metricGroupReference = metricGroupReference;
		// Built here rather than at the field because it needs the system id, and it relies on the
		// field initializers having already created queryMeasureReference.
		queryUmi = new UniqueMeasureIdentifier(systemIdProvider.getSystemId(), queryMeasureReference);
	}

	/**
	 * Nothing is prepared per path; every node is handled on its own in analyzeExecPathNode.
	 */
	@Override
	public void analyzeExecPathStart(RootExecPath execPath) {
	}

	@Override
	public void analyzeExecPathEnd() {
	}

	/**
	 * Finds the web request attachment, collects agent and request data, asks findUmis for
	 * matching identifiers, then records one or more values for each identifier depending on its
	 * metric key id.
	 */
	@Override
	public void analyzeExecPathNode(ExecPathNode execPathNode, boolean isExceptionViolated, boolean isLoggerViolated) {

		// canAnalyzeNode guarantees that one of the two attachment classes is present and that the
		// tag agent is not null, so the lookups below find an attachment and agentRecord can be
		// dereferenced.
		if (!canAnalyzeNode(execPathNode))
			return;

		// the web request attachment is either a servlet or an ASP.NET attachment
		WebRequestNodeAttachment webrequestNodeAttachment = (WebRequestNodeAttachment) execPathNode
				.getFirstNodeAttachmentOfClass(ServletNodeAttachment.class);
		// A servlet attachment wins when a node carries both kinds; the ASP.NET one is only read
		// when no servlet attachment exists.
		if (webrequestNodeAttachment == null)
			webrequestNodeAttachment = (WebRequestNodeAttachment) execPathNode
					.getFirstNodeAttachmentOfClass(DotNetAspNodeAttachment.class);

		AgentRecord agentRecord = execPathNode.getExecPath().getTagAgent();
		String agentName = agentRecord.getName(), hostName = agentRecord.getHostName();
		// Agents without a group are attributed to the catch-all group, so findUmis always
		// receives a non-null source group.
		AgentGroupReference sourceGroupId = ClientServerConstants.ALL_AGENT_GROUPS;
		if (agentRecord.getAgentGroup() != null)
			sourceGroupId = agentRecord.getAgentGroup();

		// A negative total time later stops the "Time" metric from being recorded for this node.
		double exeTime = execPathNode.getTotalTime();

		// -1 == attribute not found; can't know otherwise
		int bytesSent = webrequestNodeAttachment.getResponseSize();
		int bytesReceived = webrequestNodeAttachment.getRequestSize();

		List<UniqueMeasureIdentifier> umis = findUmis(agentName, hostName, webrequestNodeAttachment.getUri(),
				webrequestNodeAttachment.getQueryString(), sourceGroupId);
		// Without matching measures there is nothing to record for this node.
		if (umis.size() == 0)
			return;

		// Each identifier enters at most one branch, chosen by its metric key id: for example a
		// "Time" identifier with exeTime 12.5 records 12.5, and "Count" records 1.0. A "Time"
		// identifier with negative exeTime falls through every later test and records nothing.
		for (UniqueMeasureIdentifier umi : umis) {
			if (exeTime >= 0 && "Time".equals(umi.getMeasureReference().getMetricKeyId()))
				addPathMeasurement(umi, exeTime);
			else if ("Count".equals(umi.getMeasureReference().getMetricKeyId()))
				addPathMeasurement(umi, 1.0);
			else if (bytesSent >= 0 && "Bytes Sent".equals(umi.getMeasureReference().getMetricKeyId()))
				addPathMeasurement(umi, bytesSent);
			else if (bytesReceived >= 0 && "Bytes Received".equals(umi.getMeasureReference().getMetricKeyId()))
				addPathMeasurement(umi, bytesReceived);
			else if ("Header Value".equals(umi.getMeasureReference().getMetricKeyId())) {
				// Headers are only examined when the attachment has any; the measure's servlet
				// argument names the header, and every value of that header that passes
				// compareServletArgumentValue is recorded according to the measure's evaluation.
				if (webrequestNodeAttachment.getHeaders() != null && !webrequestNodeAttachment.getHeaders().isEmpty()) {
					WebrequestMeasure servletMeasure = (WebrequestMeasure) umi.getMeasureReference().getMeasure();
					// A missing measure skips only this identifier; the loop goes on with the next
					// one.
					if (servletMeasure == null) // time series not a problem as this will be one data point from a webrequest
						continue;
					// A header that is absent or has no values gives nothing to evaluate, so this
					// identifier is skipped.
					if (webrequestNodeAttachment.getHeaders(servletMeasure.getServletArgument()) == null ||
							webrequestNodeAttachment.getHeaders(servletMeasure.getServletArgument()).length == 0)
						continue;
					for (String value : webrequestNodeAttachment.getHeaders(servletMeasure.getServletArgument())) {
						if (compareServletArgumentValue(value, servletMeasure)) {
							// occurrence adds 1.0 per matching value; numericValue parses the
							// text, so "42" records 42.0 labelled "42" while "abc" is dropped;
							// stringValue adds 1.0 labelled with the text.
							if (servletMeasure.getEvaluation() == Measure.Evaluation.occurrence)
								addPathMeasurement(umi, 1.0);
							else if (servletMeasure.getEvaluation() == Measure.Evaluation.numericValue) {
								try {
									double doubleValue = Double.parseDouble(value.toString());
									addPathMeasurement(umi, doubleValue, value.toString());
								} catch (NumberFormatException e) {
									// can't read the given value
								}
							} else if (servletMeasure.getEvaluation() == Measure.Evaluation.stringValue)
								addPathMeasurement(umi, 1.0, value.toString());
						}
					}
				}
			} else if ("Parameter Value".equals(umi.getMeasureReference().getMetricKeyId())) {
				// Parameters follow the header logic, but a parameter can carry several values,
				// and each matching one is recorded separately.
				if (webrequestNodeAttachment.getParameters() != null && !webrequestNodeAttachment.getParameters().isEmpty()) {
					WebrequestMeasure servletMeasure = (WebrequestMeasure) umi.getMeasureReference().getMeasure();
					if (servletMeasure == null) // time series not a problem as this will be one data point from a webrequest
						continue;
					if (webrequestNodeAttachment.getParameterValues(servletMeasure.getServletArgument()) == null ||
							webrequestNodeAttachment.getParameterValues(servletMeasure.getServletArgument()).length == 0)
						continue;
					// The values come straight from the parameter map, which holds String[] values.
					// The check above ensures this entry is a non-empty array.
					for (String value : webrequestNodeAttachment.getParameters().get(servletMeasure.getServletArgument())) {
						if (compareServletArgumentValue(value, servletMeasure)) {
							if (servletMeasure.getEvaluation() == Measure.Evaluation.occurrence)
								addPathMeasurement(umi, 1.0);
							else if (servletMeasure.getEvaluation() == Measure.Evaluation.numericValue) {
								try {
									double doubleValue = Double.parseDouble(value.toString());
									addPathMeasurement(umi, doubleValue, value.toString());
								} catch (NumberFormatException e) {
									// can't read the given value
								}
							} else if (servletMeasure.getEvaluation() == Measure.Evaluation.stringValue)
								addPathMeasurement(umi, 1.0, value.toString());
						}
					}
				}
			} else if ("Session Attribute Value".equals(umi.getMeasureReference().getMetricKeyId())) {
				// A session attribute yields a single value, so at most one measurement is added;
				// a null attribute records nothing.
				if (webrequestNodeAttachment.getSessionAttributes() != null && !webrequestNodeAttachment.getSessionAttributes().isEmpty()) {
					WebrequestMeasure servletMeasure = (WebrequestMeasure) umi.getMeasureReference().getMeasure();
					if (servletMeasure == null) // time series not a problem as this will be one data point from a webrequest
						continue;
					String value = webrequestNodeAttachment.getSessionAttribute(servletMeasure.getServletArgument());
					if (value != null && compareServletArgumentValue(value, servletMeasure)) {
						if (servletMeasure.getEvaluation() == Measure.Evaluation.occurrence)
							addPathMeasurement(umi, 1.0);
						else if (servletMeasure.getEvaluation() == Measure.Evaluation.numericValue) {
							try {
								double doubleValue = Double.parseDouble(value.toString());
								addPathMeasurement(umi, doubleValue, value.toString());
							} catch (NumberFormatException e) {
								// can't read the given value
							}
						} else if (servletMeasure.getEvaluation() == Measure.Evaluation.stringValue)
							addPathMeasurement(umi, 1.0, value.toString());
					}
				}
			} else if ("Server Variable Value (.Net)".equals(umi.getMeasureReference().getMetricKeyId())) {
				// Server variables exist only on ASP.NET attachments; for a servlet attachment
				// this identifier records nothing.
				if (webrequestNodeAttachment instanceof DotNetAspNodeAttachment) {
					if (((DotNetAspNodeAttachment) webrequestNodeAttachment).getServerVariables() != null && !((DotNetAspNodeAttachment) webrequestNodeAttachment).getServerVariables().isEmpty()) {
						WebrequestMeasure servletMeasure = (WebrequestMeasure) umi.getMeasureReference().getMeasure();
						if (servletMeasure == null)  // time series not a problem as this will be one data point from a webrequest
							continue;
						String value = ((DotNetAspNodeAttachment) webrequestNodeAttachment).getServerVariable(servletMeasure.getServletArgument());
						if (value != null && compareServletArgumentValue(value, servletMeasure)) {
							if (servletMeasure.getEvaluation() == Measure.Evaluation.occurrence)
								addPathMeasurement(umi, 1.0);
							else if (servletMeasure.getEvaluation() == Measure.Evaluation.numericValue) {
								try {
									double doubleValue = Double.parseDouble(value.toString());
									addPathMeasurement(umi, doubleValue, value.toString());
								} catch (NumberFormatException e) {
									// can't read the given value
								}
							} else if (servletMeasure.getEvaluation() == Measure.Evaluation.stringValue)
								addPathMeasurement(umi, 1.0, value.toString());
						}
					}
				}
			} else if ("Cookie Value (.Net)".equals(umi.getMeasureReference().getMetricKeyId())) {
				// Cookies are likewise read only from ASP.NET attachments, and only when the
				// attachment has at least one cookie.
				if (webrequestNodeAttachment instanceof DotNetAspNodeAttachment) {
					if (((DotNetAspNodeAttachment) webrequestNodeAttachment).getCookies() != null && !((DotNetAspNodeAttachment) webrequestNodeAttachment).getCookies().isEmpty()) {
						WebrequestMeasure servletMeasure = (WebrequestMeasure) umi.getMeasureReference().getMeasure();
						if (servletMeasure == null)  // time series not a problem as this will be one data point from a webrequest
							continue;
						String value = ((DotNetAspNodeAttachment) webrequestNodeAttachment).getCookie(servletMeasure.getServletArgument());
						if (value != null && compareServletArgumentValue(value, servletMeasure)) {
							if (servletMeasure.getEvaluation() == Measure.Evaluation.occurrence)
								addPathMeasurement(umi, 1.0);
							else if (servletMeasure.getEvaluation() == Measure.Evaluation.numericValue) {
								try {
									double doubleValue = Double.parseDouble(value.toString());
									addPathMeasurement(umi, doubleValue, value.toString());
								} catch (NumberFormatException e) {
									// can't read the given value
								}
							} else if (servletMeasure.getEvaluation() == Measure.Evaluation.stringValue)
								addPathMeasurement(umi, 1.0, value.toString());
						}
					}
				}
			} else if ("URI Pattern Value".equals(umi.getMeasureReference().getMetricKeyId())) {
				// Here the measure's servlet argument is passed with the URI to
				// getFirstGroupForPattern; a null result records nothing, otherwise that string is
				// compared and evaluated like the other values, so a returned "17" under
				// numericValue records 17.0.
				if (webrequestNodeAttachment.getUri() != null) {
					WebrequestMeasure servletMeasure = (WebrequestMeasure) umi.getMeasureReference().getMeasure();
					if (servletMeasure == null)  // time series not a problem as this will be one data point from a webrequest
						continue;
					String value = webrequestNodeAttachment.getUri();
					if (value != null) {
						String firstGroup = getFirstGroupForPattern(servletMeasure.getServletArgument(), value);
						if (firstGroup != null && compareServletArgumentValue(firstGroup, servletMeasure)) {
							if (servletMeasure.getEvaluation() == Measure.Evaluation.occurrence)
								addPathMeasurement(umi, 1.0);
							else if (servletMeasure.getEvaluation() == Measure.Evaluation.numericValue) {
								try {
									double doubleValue = Double.parseDouble(firstGroup);
									addPathMeasurement(umi, doubleValue, firstGroup);
								} catch (NumberFormatException e) {
									// can't read the given value
								}
							} else if (servletMeasure.getEvaluation() == Measure.Evaluation.stringValue)
								addPathMeasurement(umi, 1.0, firstGroup);
						}
					}
				}
			} else if (webrequestNodeAttachment instanceof ServletNodeAttachment) {
				// Reached for servlet attachments whose metric key matched none of the branches
				// above; only the request attribute key records anything here.
				ServletNodeAttachment servletNodeAttachment = (ServletNodeAttachment) webrequestNodeAttachment;

				// request attributes are only available on servlet attachments and are treated separately from session attributes
				if ("Request Attribute Value (Servlet)".equals(umi.getMeasureReference().getMetricKeyId())) {
					if (servletNodeAttachment.getAllRequestAttributes() != null && !servletNodeAttachment.getAllRequestAttributes().isEmpty()) {
						WebrequestMeasure servletMeasure = (WebrequestMeasure) umi.getMeasureReference().getMeasure();
						if (servletMeasure == null)  // time series not a problem as this will be one data point from a webrequest
							continue;
						String value = servletNodeAttachment.getRequestAttribute(servletMeasure.getServletArgument());
						if (value != null && compareServletArgumentValue(value, servletMeasure)) {
							if (servletMeasure.getEvaluation() == Measure.Evaluation.occurrence)
								addPathMeasurement(umi, 1.0);
							else if (servletMeasure.getEvaluation() == Measure.Evaluation.numericValue) {
								try {
									double doubleValue = Double.parseDouble(value.toString());
									addPathMeasurement(umi, doubleValue, value.toString());
								} catch (NumberFormatException e) {
									// can't read the given value
								}
							} else if (servletMeasure.getEvaluation() == Measure.Evaluation.stringValue)
								addPathMeasurement(umi, 1.0, value.toString());
						}
					}
				}
			}
		}
	}

	/**
	 * Synchronized like subscribe and unsubscribe, although it only returns the group fixed at
	 * construction.
	 */
	@Override
	public synchronized MetricGroupReference getSupportedMetrics() {
		return metricGroupReference;
	}

	@Override
	public String getAnalyzerId() {
		return analyzerId;
	}

	/**
	 * Fills the shared query objects with this request's data, then filters the looked-up
	 * identifiers by source group and, for dynamic ones, by exact host. For configured measures it
	 * may subscribe a dynamic per-agent copy and returns both.
	 */
	private List<UniqueMeasureIdentifier> findUmis(String agentName, String hostName, String uri, String query, AgentGroupReference sourceGroupId) {
		// Starts empty; an empty result makes analyzeExecPathNode return early.
		List<UniqueMeasureIdentifier> umis = new ArrayList<>(0);
		queryMeasureReference.setAgentName(agentName);
		queryMeasureReference.setAgentHost(hostName);
		queryMeasure.setUri(uri);
		queryMeasure.setQuery(query);
		queryMeasure.setFirstSourceGroupId(sourceGroupId);
    	List<UniqueMeasureIdentifier> localUmis = measureLookUpValues();

		for (UniqueMeasureIdentifier localUmi : localUmis) {
			// Entries without a reference or measure cannot be matched or cast, so they are
			// skipped.
			if (localUmi == null || localUmi.getMeasureReference() == null || localUmi.getMeasureReference().getMeasure() == null)
				continue;
			MeasureReference<?> servletMeasureReference = localUmi.getMeasureReference();
			WebrequestMeasure servletMeasure = (WebrequestMeasure) localUmi.getMeasureReference().getMeasure();
			// Measures limited to other agent groups are dropped before any host or key matching.
			if (!servletMeasure.matchesSourceGroup(queryMeasure)) {
				continue;
			}
			// Dynamic entries are bound to one concrete host, so only an exact host match against
			// the query reference is accepted.
			if (servletMeasureReference.isDynamic()) {
				// this measure isn't really subscribed, but it helps matching
				if (servletMeasureReference.matchesAgentHostExact(queryMeasureReference)) // exact host match; dynamic entries always are for exact hosts, never wildcards
					umis.add(localUmi);
			} else {
				// a unique key id (not necessarily measure key id - derived / unified measures)
				String keyId = servletMeasureReference.getKeyId();

				// find/generate parent measures (subscribe with measureCenter,
				// check for equality of UniqueMeasureIdentifiers -> find or
				// generate

				queryUmi.getMeasureReference().setAgentName(agentName);
				// The query identifier receives agent, host and key ids, with the parent key equal
				// to the key, so measureCenter can tell whether a dynamic copy for this agent
				// already exists.
				queryUmi.getMeasureReference().setAgentHost(hostName);
				queryUmi.getMeasureReference().setKeyId(keyId);
				queryUmi.getMeasureReference().setParentKeyId(servletMeasureReference.getKeyId());
				queryUmi.getMeasureReference().setMetricKeyId(servletMeasureReference.getMetricKeyId());
				queryUmi.getMeasureReference().setMetricGroupKeyId(servletMeasureReference.getMetricGroupKeyId());

				// A copy is made only when none is subscribed yet and the configured reference
				// allows dynamic measures.
				if (measureCenter.isDynamicMeasureSubscribed(queryUmi) == null &&
						servletMeasureReference.isDynamicConfig()) {// else, the measure is subscribed, so this may happen
					// Cloned so the configured reference keeps its settings while the copy is
					// bound to one agent.
					MeasureReference<?> dynamicMeasureReference = servletMeasureReference.clone();

					// The copy gets runtime id 0, is marked non-aggregated and chartable, and is
					// tied to this agent, host and source group before subscribing.
					dynamicMeasureReference.setRuntimeId(0);
					dynamicMeasureReference.setKeyId(keyId);
					dynamicMeasureReference.getMeasure().setAggregated(false);
					dynamicMeasureReference.getMeasure().setChartable(true);
					dynamicMeasureReference.setAgentName(agentName);
					dynamicMeasureReference.setAgentHost(hostName);
					dynamicMeasureReference.getMeasure().setFirstSourceGroupId(sourceGroupId);

					UniqueMeasureIdentifier dynamicUmi = subscribeMeasure(dynamicMeasureReference);
					// don't find it again; as we never remember the newly
					// subscribed time series measures, the host always matches
					// exactly for dynamic measures

					if (dynamicMeasureReference.matchesAgentHost(queryMeasureReference))
						umis.add(dynamicUmi);

				}
				// The configured identifier is added in every non-dynamic case, so a request can
				// feed both the configured measure and its new dynamic copy.
				umis.add(localUmi);
			}

		}
		return umis;
	}

	/**
	 * Accepts only references whose measure is exactly WebrequestMeasure; subclasses fail the
	 * class comparison as well, and rejection returns null.
	 */
	@Override
	public synchronized UniqueMeasureIdentifier subscribeMeasure(MeasureReference<?> measureReference) {

		// load measure config from reference ///////
		Measure<?> measure = (Measure<?>) measureReference.getDataObjectReadOnly();

		// basic check
		if (measure == null)
			return null;

		// we won't work with other measure kinds
		if (measure.getClass() != WebrequestMeasure.class) {
			// A wrong measure kind is logged and ignored rather than thrown.
			localLog.warning("not a servlet measure: " + measure);
			return null;
		}
		/////////////////////////////////////////////
		return super.subscribeMeasure(measureReference);

	}

	/**
	 * Mirrors subscribeMeasure's checks but returns silently for null or non-web-request measures.
	 */
	@Override
	public synchronized void unsubscribeMeasure(MeasureReference<?> measureReference, boolean remove) {

		// load measure config from reference ///////
		Measure<?> measure = (Measure<?>) measureReference.getDataObjectReadOnly();

		// basic check
		if (measure == null)
			return;

		// we won't work with non servlet measures
		if (measure.getClass() != WebrequestMeasure.class)
			return;

		// Only web request measures reach the base class here.
		super.unsubscribeMeasure(measureReference, remove);
		/////////////////////////////////////////////

	}

	/**
	 * Accepts a node only with a servlet or ASP.NET attachment and a tag agent, the two things
	 * analyzeExecPathNode dereferences.
	 */
	@Override
	public boolean canAnalyzeNode(ExecPathNode node) {
		if (node.getFirstNodeAttachmentOfClass(ServletNodeAttachment.class) == null
				&& node.getFirstNodeAttachmentOfClass(DotNetAspNodeAttachment.class) == null)
			return false;
		// else:
		if (node.getExecPath().getTagAgent() == null) // shouldn't happen anyway
			return false;
		return true;
	}

	/**
	 * Same attachment test as canAnalyzeNode, applied to node info; no agent check is made here.
	 */
	@Override
	public boolean canAnalyzeNodeInfo(NodeInfo nodeInfo) {
		if (nodeInfo.getNodeAttachmentByClass(ServletNodeAttachment.class) == null
				&& nodeInfo.getNodeAttachmentByClass(DotNetAspNodeAttachment.class) == null)
			return false;
		// else:
		return true;
	}

	/**
	 * Builds one WebrequestMeasure per metric of the group, each carrying the attachment's URI and
	 * query string. With checkNode false the check is skipped, so callers must then pass node info
	 * that has one of the two attachments.
	 */
	@Override
	public Collection<MeasureReference<?>> getDefaultMeasuresForNodeInfo(NodeInfo nodeInfo, boolean checkNode) {
		if (checkNode && !canAnalyzeNodeInfo(nodeInfo))
			return null;

		WebRequestNodeAttachment nodeAttachment = (WebRequestNodeAttachment) nodeInfo
				.getNodeAttachmentByClass(ServletNodeAttachment.class);
		// Servlet attachments are preferred, matching the order used in analyzeExecPathNode.
		if (nodeAttachment == null)
			nodeAttachment = (WebRequestNodeAttachment) nodeInfo.getNodeAttachmentByClass(DotNetAspNodeAttachment.class);
		ArrayList<MeasureReference<?>> measures = new ArrayList<>(0);
		for (MetricReference metric : metricGroupReference.values())
			measures.add(new MeasureReference<>(new WebrequestMeasure(metric, nodeAttachment.getUri(), nodeAttachment.getQueryString())));
		return measures;
	}

	/**
	 * Adds nothing to the base class behaviour; all subscriptions are released there.
	 */
	@Override
	public void unsubscribeMeasures(boolean remove) {
		super.unsubscribeMeasures(remove);
	}

}
