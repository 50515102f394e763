/*
 * Turns browser execution paths that carry timer attachments into per-timer browser performance
 * measures (generic, JavaScript, network, rendering, server) and passes each one to a section
 * analyzer. analyzeExecPathStart must run first for each path: it accepts only paths whose first
 * node has a timer attachment, and it stores the timers, root path, agent and event type that
 * later node callbacks read. Sub-path start and end callbacks switch the agent used by the query
 * helper and mark the next node for kind-based analysis. For each timer, the helper's unique
 * measure identifiers are filtered by metric group and metric name, and each accepted one becomes
 * a counting, timing, interval, domain or timer measure.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.browser;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.analytics.ria.NodeKind;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ExecPath;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EventNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ExceptionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.RemotingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ResourceNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SQLNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.TimerNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.WebserviceCallNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.analyzers.RealtimeAbstractAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.SqlMethodFilter;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RealtimeBrowserPerformanceAnalyzer extends RealtimeAbstractAnalyzer {
	/**
	 * Receives every measure this class produces, each keyed by agent, timer id, timer name and
	 * test run id.
	 */
	private final BrowserSectionAnalyzerInterface sectionAnalyzer;
	/**
	 * Holds the five browser metric groups, filled once in the constructor and returned as is by
	 * getSupportedMetricGroups.
	 */
	private final ArrayList<MetricGroupReference> metricGroups;
	/**
	 * Resolves timer names and node details into the unique measure identifiers to record, for the
	 * agent last set through updateCurrentAgent.
	 */
	private final RealtimeBrowserPerformanceQueries queries;

	/**
	 * Set when a sub path begins so the next node seen is analyzed by kind even though it is not
	 * at depth zero; cleared on that node or when the sub path ends.
	 */
	private boolean subPathStarted;
	/**
	 * Timer attachments of the current root path's first node; each measure is recorded once for
	 * every timer in this list.
	 */
	private List<TimerNodeAttachment> timerAttachments;
	/**
	 * Root path of the path now being analyzed, used to translate sub-path node times into
	 * root-path time.
	 */
	private RootExecPath rootPath;
	/**
	 * Tag agent of the root path; every measure is filed under this agent even while a sub path
	 * has switched the query agent.
	 */
	private AgentRecord agent;
	/**
	 * Event type passed to the JavaScript queries for the whole path: "<script>" for a parsing
	 * root node, otherwise the event attachment's type, else "<other>".
	 */
	private String eventType;
	/**
	 * Set only in subscribeMeasure and never cleared in this class; gates function-call counting
	 * and the method lookup for server measures.
	 */
	private boolean functionCallsSubscribed;
	private boolean methodCallsSubscribed;

	public RealtimeBrowserPerformanceAnalyzer(
			Aggregator aggregator,
			TimeSeriesRecordProvider tsrProvider,
			SystemIdAware idAware,
			MetricGroupFactory metricGroupFactory,
			BrowserSectionAnalyzerInterface sectionAnalyzer,
			MeasureCenterInterface measureCenterInterface) {
		// The fixed group name passed here is also the name the generic timer checks in this class
		// compare against.
		super(aggregator, tsrProvider, idAware, "Browser Performance - Generic", measureCenterInterface);
		this.sectionAnalyzer = sectionAnalyzer;
		metricGroups = new ArrayList<>();
		metricGroups.add(metricGroupFactory.createBrowserPerformanceGeneralMetricGroup());
		metricGroups.add(metricGroupFactory.createBrowserPerformanceJavaScriptMetricGroup());
		metricGroups.add(metricGroupFactory.createBrowserPerformanceNetworkMetricGroup());
		metricGroups.add(metricGroupFactory.createBrowserPerformanceRenderingMetricGroup());
		metricGroups.add(metricGroupFactory.createBrowserPerformanceServerMetricGroup());
		// The query helper is handed this analyzer, so it must be created after the metric groups
		// exist.
		queries = new RealtimeBrowserPerformanceQueries(this, idAware, measureCenterInterface);
	}

	@Override
	public boolean analyzeExecPathStart(RootExecPath rootPath) {
		ExecPathNode node = rootPath.getFirstNode();
		// Paths without a timer on the first node are rejected, and none of the state below is set
		// for them.
		if (node.getFirstNodeAttachmentOfClass(TimerNodeAttachment.class) == null) {
			return false;
		}
		timerAttachments = node.getAllNodeAttachmentsOfClass(TimerNodeAttachment.class);
		this.rootPath = rootPath;
		agent = rootPath.getTagAgent();
		// Points the query helper at the root path's agent before any identifier lookup below.
		updateCurrentAgent(rootPath);

		//section purepaths
		double sectionStart = rootPath.getFirstNode().getEntryTime();
		// The section spans the root path's duration from the first node's entry time; both ends
		// are later cast to long, so fractions are dropped, e.g. start 1000.7 and duration 250.5
		// give the section 1000 to 1251.
		double sectionEnd = sectionStart + rootPath.getDuration();
		for (TimerNodeAttachment ta : timerAttachments) {
			// Only the generic "Timer duration" identifiers are registered as duration measures,
			// but every timer gets its section pure path whether or not any identifier matches.
			for (UniqueMeasureIdentifier umi : queries.findGenericUmis(ta.getTimerName())) {
				String metricGroup = umi.getMeasureReference().getMetricGroupKeyId();
				String metric = umi.getMeasureReference().getMetricKeyId();
				if ("Browser Performance - Generic".equals(metricGroup) && "Timer duration".equals(metric)) {
					sectionAnalyzer.addDurationUmi(agent, ta.getTimerId(), ta.getTimerName(), ta.getTestRunID(), umi);
				}
			}
			sectionAnalyzer.addSectionPurePath(agent, ta.getTimerId(), ta.getTimerName(), ta.getTestRunID(), (long) sectionStart, (long) sectionEnd);
		}

		//event type used for the javascript measures
		eventType = "<other>";
		// The event type is decided once per path and reused for every JavaScript and error
		// measure of its nodes.
		if (NodeKind.get(node.getMetaMethod()) == NodeKind.JAVASCRIPT_PARSING) {
			eventType = "<script>";
		} else {
			EventNodeAttachment eventAttachment = node.getFirstNodeAttachmentOfClass(EventNodeAttachment.class);
			if (eventAttachment != null) {
				String type = eventAttachment.getEventType();
				if (type != null) {
					eventType = type;
				}
			}
		}
		return true;
	}

	@Override
	public void analyzeSubPathStart(ExecPath execPath, ExecPathNode nodeWhereSubPathStarted) {
		subPathStarted = true;
		updateCurrentAgent(execPath);
	}

	@Override
	public void analyzeExecPathNode(ExecPathNode node) {
		NodeKind kind = NodeKind.get(node.getMetaMethod());

		//a sub path within this purepath is beginning at this node
		if (subPathStarted) {
			subPathStarted = false;
			analyzeNodeByKind(node, kind);

		// root level node of the path
		} else if (node.getDepth() == 0) {
			analyzeNodeByKind(node, kind);
		}

		//timers, function calls, errors and server measures
		processNodeEnd(node, kind);
	}

	private void analyzeNodeByKind(ExecPathNode node, NodeKind kind) {
		// technology type 8: browser node
		if (node.getTechnologyType() == 8) {
			if (kind != null) {
				switch (kind) {
					case JAVASCRIPT_EXECUTION:
					case JAVASCRIPT_PARSING:
						addJavaScriptMeasures(node);
						break;
					case RENDERING:
						addRenderingMeasures(node);
						break;
					case NETWORK:
						addNetworkMeasures(node);
						break;
				}
			}
		} else {
			addServerIntervalMeasures(node);
		}
	}

	private void addJavaScriptMeasures(ExecPathNode node) {
		for (TimerNodeAttachment ta : timerAttachments) {
			// Each JavaScript execution or parsing node counts one activity and adds its total
			// time, for each timer and matching identifier.
			for (UniqueMeasureIdentifier umi : queries.findJavaScriptUmis(ta.getTimerName(), eventType)) {
				String metricGroup = umi.getMeasureReference().getMetricGroupKeyId();
				String metric = umi.getMeasureReference().getMetricKeyId();
				if ("Browser Performance - JavaScript".equals(metricGroup)) {
					if ("Number of activities".equals(metric)) {
						sectionAnalyzer.addCountingMeasure(agent, ta.getTimerId(), ta.getTimerName(), ta.getTestRunID(), umi, 1L);
					}
					if ("Total execution time".equals(metric)) {
						sectionAnalyzer.addTimingMeasure(agent, ta.getTimerId(), ta.getTimerName(), ta.getTestRunID(), umi, node.getTotalTime());
					}
				}

			}
		}
	}

	private void addRenderingMeasures(ExecPathNode node) {
		MetaMethod m = node.getMetaMethod();
		// A null meta method is queried with an empty event name and is not skipped.
		String event = "";
		if (m != null) {
			event = m.getName();
		}
		for (TimerNodeAttachment ta : timerAttachments) {
			for (UniqueMeasureIdentifier umi : queries.findRenderingUmis(ta.getTimerName(), event)) {
				String metricGroup = umi.getMeasureReference().getMetricGroupKeyId();
				String metric = umi.getMeasureReference().getMetricKeyId();
				if ("Browser Performance - Rendering".equals(metricGroup)) {
					if ("Number of activities".equals(metric)) {
						sectionAnalyzer.addCountingMeasure(agent, ta.getTimerId(), ta.getTimerName(), ta.getTestRunID(), umi, 1L);
					}
					if ("Total execution time".equals(metric)) {
						sectionAnalyzer.addTimingMeasure(agent, ta.getTimerId(), ta.getTimerName(), ta.getTestRunID(), umi, node.getTotalTime());
					}
				}
			}
		}
	}

	private void addNetworkMeasures(ExecPathNode node) {
		ResourceNodeAttachment resource = node.getFirstNodeAttachmentOfClass(ResourceNodeAttachment.class);
		if (resource != null) {
			String responseCode = resource.getResponseCode(false);
			String contentType = resource.getContentType();
			// A resource counts as third party when the node lies in a sub path instead of the
			// root path itself.
			boolean isThirdParty = node.getExecPath().getRootPath() != node.getExecPath();
			boolean isCached = resource.isFromCache();
			for (TimerNodeAttachment ta : timerAttachments) {
				for (UniqueMeasureIdentifier umi : queries.findNetworkUmis(ta.getTimerName(), responseCode, contentType, isThirdParty, isCached)) {
					String metricGroup = umi.getMeasureReference().getMetricGroupKeyId();
					String metric = umi.getMeasureReference().getMetricKeyId();
					if ("Browser Performance - Network".equals(metricGroup)) {
						if ("Number of resources".equals(metric)) {
							sectionAnalyzer.addCountingMeasure(agent, ta.getTimerId(), ta.getTimerName(),  ta.getTestRunID(), umi, 1L);
						}
						if ("Total active time".equals(metric)) {
							// Entry and exit are translated into root-path time so intervals from
							// different sub paths can be compared with one another.
							sectionAnalyzer.addIntervalMeasure(agent, ta.getTimerId(), ta.getTimerName(), ta.getTestRunID(), umi, (long) rootPath.translateTime(node.getExecPath(), node.getEntryTime()), (long) rootPath.translateTime(node.getExecPath(), node.getExitTime()));
						}
						if ("Total resource size".equals(metric)) {
							// Resource size is added as a count of the content length, so the
							// measure sums bytes instead of counting nodes.
							sectionAnalyzer.addCountingMeasure(agent, ta.getTimerId(), ta.getTimerName(), ta.getTestRunID(), umi, resource.getContentLength());
						}
						if ("Number of domains".equals(metric)) {
							Object[] urls = node.getArguments();
							if ((urls != null) && (urls.length > 0)) {
								// The first node argument is taken as the resource URL and reduced
								// to a domain; a null domain adds nothing.
								String url = (String) urls[0];
								String domain = ResourceNodeAttachment.getDomain(url);
								if (domain != null) {
									sectionAnalyzer.addDomainMeasure(agent, ta.getTimerId(), ta.getTimerName(), ta.getTestRunID(), umi, domain);
								}
							}
						}
					}
				}
			}
		}
	}

	//server node times are translated into the time of the root path
	private void addServerIntervalMeasures(ExecPathNode node) {
		for (TimerNodeAttachment ta : timerAttachments) {
			for (UniqueMeasureIdentifier umi : queries.findServerUmis(ta.getTimerName(), "", "")) {
				String metricGroup = umi.getMeasureReference().getMetricGroupKeyId();
				String metric = umi.getMeasureReference().getMetricKeyId();
				if ("Browser Performance - Server".equals(metricGroup) && "Total active time".equals(metric)) {
					// Example: a server node entering at 5.0 and leaving at 45.0 in its own path,
					// which the root path translates to 105.0 and 145.0, is recorded as the
					// interval 105 to 145.
					long start = (long) rootPath.translateTime(node.getExecPath(), node.getEntryTime());
					long end = (long) rootPath.translateTime(node.getExecPath(), node.getExitTime());
					sectionAnalyzer.addIntervalMeasure(agent, ta.getTimerId(), ta.getTimerName(), ta.getTestRunID(), umi, start, end);
				}
			}
		}
	}

	private void processNodeEnd(ExecPathNode node, NodeKind kind) {
		if (kind != null) {
			switch (kind) {
				case TIMER:
					handleTimerEvent(node);
					break;
				case JAVASCRIPT:
					addFunctionCallMeasures(node);
					break;
				case JAVASCRIPT_ERROR:
					addJavaScriptErrorMeasures();
					break;
			}
		}
		// technology type 8: browser node
		if (node.getTechnologyType() != 8) {
			addServerMeasures(node);
		}
	}

	private void handleTimerEvent(ExecPathNode node) {
		// Timer nodes carry three arguments (timer id, timer name, new-timer flag); any other
		// argument count is ignored.
		if (node.getArguments().length == 3) {
			Integer timerId = (Integer) node.getArguments()[0];
			String timerName = node.getArguments()[1].toString();
			Boolean isNewTimer = (Boolean) node.getArguments()[2];
			for (UniqueMeasureIdentifier umi : queries.findGenericUmis(timerName)) {
				String metricGroup = umi.getMeasureReference().getMetricGroupKeyId();
				String metric = umi.getMeasureReference().getMetricKeyId();
				if ("Browser Performance - Generic".equals(metricGroup) && "Timer duration".equals(metric)) {
					long timestamp = (long) node.getEntryTime();
					// The test run id comes from the timer node's own attachment, not from the
					// path's first-node timers.
					String testRunID = node.getFirstNodeAttachmentOfClass(TimerNodeAttachment.class).getTestRunID();
					// A true flag starts the timer at the node's entry time, and a false one stops
					// it at that time.
					if (isNewTimer) {
						//timer start
						sectionAnalyzer.addStartTimer(agent, timerId, timerName, testRunID, umi, timestamp);
					} else {
						//timer stop
						sectionAnalyzer.addStopTimer(agent, timerId, timerName,testRunID, umi, timestamp);
					}
				}
			}
		}
	}

	private void addFunctionCallMeasures(ExecPathNode node) {
		// Function calls are counted only once some "Number of function calls" measure has been
		// subscribed.
		if (functionCallsSubscribed) {
			MetaMethod m = node.getMetaMethod();
			if (m != null) {
				String event = m.getName();
				if (event != null) {
					for (TimerNodeAttachment ta : timerAttachments) {
						for (UniqueMeasureIdentifier umi : queries.findJavaScriptFunctionUmis(ta.getTimerName(), event)) {
							String metricGroup = umi.getMeasureReference().getMetricGroupKeyId();
							String metric = umi.getMeasureReference().getMetricKeyId();
							if ("Browser Performance - JavaScript".equals(metricGroup) && "Number of function calls".equals(metric)) {
								sectionAnalyzer.addCountingMeasure(agent, ta.getTimerId(), ta.getTimerName(), ta.getTestRunID(), umi, 1L);
							}
						}
					}
				}
			}
		}
	}

	private void addJavaScriptErrorMeasures() {
		for (TimerNodeAttachment ta : timerAttachments) {
			// Errors are looked up with the event type of the whole path, not with any detail of
			// the error node.
			for (UniqueMeasureIdentifier umi : queries.findJavaScriptUmis(ta.getTimerName(), eventType)) {
				String metricGroup = umi.getMeasureReference().getMetricGroupKeyId();
				String metric = umi.getMeasureReference().getMetricKeyId();
				if ("Browser Performance - JavaScript".equals(metricGroup) && "Number of errors".equals(metric)) {
					sectionAnalyzer.addCountingMeasure(agent, ta.getTimerId(), ta.getTimerName(), ta.getTestRunID(), umi, 1L);
				}
			}
		}
	}

	private void addServerMeasures(ExecPathNode node) {
		SQLNodeAttachment sql = node.getFirstNodeAttachmentOfClass(SQLNodeAttachment.class);
		ExceptionNodeAttachment exception = node.getFirstNodeAttachmentOfClass(ExceptionNodeAttachment.class);
		// A remote service call is a remoting attachment, or a web service call attachment when
		// there is no remoting one.
		AbstractNodeAttachment ras = node.getFirstNodeAttachmentOfClass(RemotingNodeAttachment.class);
		if (ras == null) {
			ras = node.getFirstNodeAttachmentOfClass(WebserviceCallNodeAttachment.class);
		}
		String className = "";
		String method = "";
		MetaMethod m = null;
		// The class and method names are looked up only when method calls are subscribed or the
		// node has SQL; otherwise the server query gets empty strings.
		if (methodCallsSubscribed || sql != null) {
			m = node.getMetaMethod();
			if (m != null) {
				className = m.getClassName();
				method = m.getName();
			}
		}
		// Nodes with no SQL, exception or remote call are skipped unless method calls are
		// subscribed.
		if (methodCallsSubscribed || sql != null || exception != null || ras != null) {
			for (TimerNodeAttachment ta : timerAttachments) {
				for (UniqueMeasureIdentifier umi : queries.findServerUmis(ta.getTimerName(), className, method)) {
					String metricGroup = umi.getMeasureReference().getMetricGroupKeyId();
					String metric = umi.getMeasureReference().getMetricKeyId();
					if ("Browser Performance - Server".equals(metricGroup)) {
						// A database operation needs an SQL attachment and a meta method that
						// SqlMethodFilter accepts.
						if ("Number of database operations".equals(metric) && sql != null && method != null && m != null && SqlMethodFilter.isDatabaseOperation(m)) {
							sectionAnalyzer.addCountingMeasure(agent, ta.getTimerId(), ta.getTimerName(), ta.getTestRunID(), umi, 1L);
						}
						if ("Number of exceptions".equals(metric) && exception != null) {
							sectionAnalyzer.addCountingMeasure(agent, ta.getTimerId(), ta.getTimerName(), ta.getTestRunID(), umi, 1L);
						}
						if ("Number of remote service calls".equals(metric) && ras != null) {
							sectionAnalyzer.addCountingMeasure(agent, ta.getTimerId(), ta.getTimerName(), ta.getTestRunID(), umi, 1L);
						}
						// One method call is counted for each matching identifier whenever the
						// block above is entered.
						if ("Number of method calls".equals(metric)) {
							sectionAnalyzer.addCountingMeasure(agent, ta.getTimerId(), ta.getTimerName(), ta.getTestRunID(), umi, 1L);
						}
					}
				}
			}
		}
	}

	@Override
	public void analyzeSubPathEnd(ExecPath execPath, ExecPathNode lastNode) {
		// Clearing the flag here keeps a sub path that had no nodes from marking the next node of
		// the parent path.
		subPathStarted = false;
		// Without a last node the query agent stays on the sub path's agent.
		if (lastNode != null) {
			//switch back to parent agent after a sub path
			updateCurrentAgent(lastNode.getExecPath());
		}
	}

	private void updateCurrentAgent(ExecPath execPath) {
		AgentRecord tagAgent = execPath.getTagAgent();
		String agentName = tagAgent.getName();
		String hostName = tagAgent.getHostName();
		String applicationName = execPath.getApplicationName();
		// Agents without a group are queried under ALL_AGENT_GROUPS.
		AgentGroupReference agentGroup = ClientServerConstants.ALL_AGENT_GROUPS;
		if (tagAgent.getAgentGroup() != null) {
			agentGroup = tagAgent.getAgentGroup();
		}
		queries.setCurrentAgent(tagAgent.getId(), agentName, hostName, agentGroup, applicationName);
	}

	@Override
	public boolean isMultiMetricGroupAnalyzer() {
		// True makes callers use getSupportedMetricGroups, which is why getSupportedMetrics below
		// throws.
		return true;
	}

	@Override
	public ArrayList<MetricGroupReference> getSupportedMetricGroups() {
		return metricGroups;
	}

	@Override
	public MetricGroupReference getSupportedMetrics() {
		// A single metric group cannot describe this analyzer, so asking for one throws.
		throw new UnsupportedOperationException("isMultiMetricGroupAnalyzer");
	}

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfo nodeInfo) {
		// Single nodes are never analyzed alone; measures come only from whole path walks, so no
		// default measures are offered below.
		return false;
	}

	@Override
	public Collection<MeasureReference<?>> getDefaultMeasuresForNodeInfo(NodeInfo nodeInfo, boolean isDetail) {
		return null;
	}

	public static boolean isBrowserGroup(String metricGroupKeyId) {
		// True only for the five group names this analyzer records; any other name, including
		// null, gives false.
		return "Browser Performance - Generic".equals(metricGroupKeyId) ||
				"Browser Performance - JavaScript".equals(metricGroupKeyId) ||
				"Browser Performance - Network".equals(metricGroupKeyId) ||
				"Browser Performance - Rendering".equals(metricGroupKeyId) ||
				"Browser Performance - Server".equals(metricGroupKeyId);
	}

	@Override
	public synchronized UniqueMeasureIdentifier subscribeMeasure(MeasureReference<?> mr, boolean isUnsubscription) {
		String metricGroup = mr.getMetricGroupKeyId();
		if ("Browser Performance - JavaScript".equals(metricGroup)) {
			if ("Number of function calls".equals(mr.getMetricKeyId())) {
				functionCallsSubscribed = true;
			}
		}
		if ("Browser Performance - Server".equals(metricGroup)) {
			if ("Number of method calls".equals(mr.getMetricKeyId())) {
				methodCallsSubscribed = true;
			}
		}
		return super.subscribeMeasure(mr, isUnsubscription);
	}
}
