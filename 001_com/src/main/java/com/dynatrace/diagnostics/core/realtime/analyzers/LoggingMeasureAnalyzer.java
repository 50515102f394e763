package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.analytics.LoggingSeverityHelper;
import com.dynatrace.diagnostics.core.realtime.measures.LoggingMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.LoggingNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Records logging nodes into matching logging measures. A dynamic-config parent can create a child
 * measure for the agent, host and application that were seen.
 */
public class LoggingMeasureAnalyzer extends MeasureAnalyzerBase<LoggingMeasure> {

	private ExecPathStack<ProcessibleExecPathNode, ProcessibleExecPath> execPathIndex = null;

	public LoggingMeasureAnalyzer(CallStackContext analysisContext) {
		super(analysisContext, "Logging", new LoggingMeasure());

		this.execPathIndex = analysisContext.getCallStack();
	}

	@Override
	public void analyzeExecPathNode(ProcessibleExecPathNode execPathNode) {
		// get the logging attachment
		LoggingNodeAttachment loggingNodeAttachment = execPathNode.getFirstNodeAttachment(LoggingNodeAttachment.TYPE);

		// A node is measured only when it has a logging attachment, a meta method, a tag agent and
		// a logger class name.
		if (loggingNodeAttachment == null) {
			return;
		}
		if (execPathNode.getMetaMethod() == null) {
			return;
		}
		if (execPathNode.getExecPath().getTagAgent() == null) {
			return;
		}

		String loggerClassName = execPathNode.getMetaMethod().getClassName();
		if (loggerClassName == null) {
			return;
		}

		// store the values for measurements
		final AgentRecord tagAgent = execPathNode.getExecPath().getTagAgent();
		final String agentName = tagAgent.getName();
		final String agentHost = tagAgent.getHostName();
		// A tag agent without a group is counted under ALL_AGENT_GROUPS.
		final AgentGroupReference agentGroup = (tagAgent.getAgentGroup() == null) ? ClientServerConstants.ALL_AGENT_GROUPS : tagAgent.getAgentGroup();
		
		String loggingLevel = LoggingSeverityHelper.getLoggingLevelAsString(tagAgent.getTechnologyType(), loggerClassName, loggingNodeAttachment.getSeverity());
		String loggingName = loggingNodeAttachment.getLoggerName();
		// we only look at the first string
		String logMessage = (String)execPathNode.getArguments()[0];
		
		measureLoggingNode(agentName, agentHost, ApplicationNameBeautifier.getApplicationName(execPathNode.getExecPath()), loggingLevel,
				loggingName, logMessage, agentGroup, execPathNode);
	}

	/* tools */

	final private void measureLoggingNode(String agentName, String agentHost, String application, String loggingLevel, String loggingName, String logMessage,
			AgentGroupReference agentGroup, ProcessibleExecPathNode execPathNode) {

		// The query reference and measure are shared fields, overwritten for every node before the
		// lookup.
		queryMeasureReference.setAgentName(agentName);
		queryMeasureReference.setAgentHost(agentHost);
		queryMeasureReference.setApplication(application);

		queryMeasure.setLoggingLevel(loggingLevel);
		queryMeasure.setLoggingName(loggingName);
		queryMeasure.setLoggingMessage(logMessage);

		queryMeasure.setFirstSourceGroupIdUnSynced(agentGroup);
		queryMeasure.setFirstSourceApplicationUnSynced(application);

		List<UniqueMeasureIdentifierInterface> foundUmis = measureLookUpValues(queryMeasureReference);
		for (int i = 0, size = foundUmis.size(); i < size; i++) {
			UniqueMeasureIdentifierInterface foundUmi = foundUmis.get(i);
			if (foundUmi == null || foundUmi.getMeasureReference() == null || foundUmi.getMeasureReference().getMeasure() == null) {
				continue;
			}
			MeasureReferenceInterface foundMeasureRef = foundUmi.getMeasureReference();
			boolean isDynamicMeasure = foundMeasureRef.isDynamic();

			// Dynamic properties are copied onto the query before the config check and the match
			// below, which rely on them.
			setDynamicProperties(foundMeasureRef, queryMeasureReference, agentName, agentGroup, agentHost, application);

			if (skipByConfigMismatch(isDynamicMeasure, foundMeasureRef, queryMeasure)) {
				continue;
			}

			if (isDynamicMeasure) {
				// exact dynamic measure match checking
				if (foundMeasureRef.matchesExact(queryMeasureReference, false)) {
					recordLoggingMeasure(foundUmi, execPathNode);
				}
			} else {
				// when the found measure ref is configured as a dynamic measure parent, then we have to register a unique
				// child measure ref
				if (foundMeasureRef.isDynamicConfig()) {
					// setup the unique measure identifier
					String uniqueKeyId = foundMeasureRef.getKeyId();
					// queryUmi is shared and reused. The child uses the parent's key id, and the
					// parent query identifier is used to ask the measure center.
					queryUmi.getMeasureReference().setKeyId(uniqueKeyId);
					queryUmi.getMeasureReference().setParentKeyId(foundMeasureRef.getParentKeyId());
					queryUmi.getMeasureReference().setMetricKeyId(foundMeasureRef.getMetricKeyId());
					queryUmi.getMeasureReference().setMetricGroupKeyId(foundMeasureRef.getMetricGroupKeyId());

					// the parent query identifier refers to the found measure
					queryDynamicParentUmi.setMeasureReference(foundMeasureRef);

					// check if a unique dynamic queryUmi already exists
					if (!isDynamicMeasureSubscribed(queryUmi.getMeasureReference())) {
						// check via the measure center whether the dynamic measure is already known
						UniqueMeasureIdentifierInterface test = measureCenter.isDynamicMeasureSubscribed(queryDynamicParentUmi, queryUmi);

						if (test == null) {
							// setup the dynamic measure
							MeasureReferenceInterface dynamicMeasureRef = foundMeasureRef.cloneForNewDynamicMeasure();
							dynamicMeasureRef.setParentRef(foundMeasureRef);
							dynamicMeasureRef.setKeyId(uniqueKeyId);
							setDynamicProperties(foundMeasureRef, dynamicMeasureRef, agentName, agentGroup, agentHost, application);
							dynamicMeasureRef.getMeasure().setFirstSourceGroupIdUnSynced(agentGroup);
							// create the new dynamic measure - creates a uniqueIdentifier
							UniqueMeasureIdentifierInterface dynamicUmi = subscribeMeasure(dynamicMeasureRef, true);
							// check the subscription after the dynamic setup
							if (dynamicMeasureRef.matches(queryMeasureReference, false)) {
								recordLoggingMeasure(dynamicUmi, execPathNode);
							}
						} else {
							// no modification is necessary; use the original identifier.
							subscribeMeasure(test);
							// check the subscription after the dynamic setup
							if (test.getMeasureReference().matches(queryMeasureReference, false)) {
								recordLoggingMeasure(test, execPathNode);
							}
						}
					}
				}
				// end dynamic measure

				recordLoggingMeasure(foundUmi, execPathNode);
			}
		}
	}

	private void recordLoggingMeasure(final UniqueMeasureIdentifierInterface umi, final ProcessibleExecPathNode execPathNode) {
		// Only the "Count" metric adds a value, 1.0 per node. Every umi still sets the error
		// detection state.
		if ("Count".equals(umi.getMeasureReference().getMetricKeyId())) {
			// count metric - only count
			addPathMeasurement(umi, 1.0);
		}
		// in case of error detection activated also set it on the current node and the call stack
		RealtimeAbstractAnalyzer.setErrorDetectionStateOnNode(umi, execPathNode);
		RealtimeAbstractAnalyzer.setErrorDetectionDeepStateOnCallStack(umi, execPathIndex);
	}

	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(final NodeInfoInterface nodeInfo, boolean revealExceptions) {
		// A node info without a logging attachment yields no default measures.
		if (!canAnalyzeNodeInfo(nodeInfo)) {
			return null;
		}

		String loggerClassName = null;

		// read from the node its special id string, for the logger class name
		String idString = nodeInfo.getSpecialMethodName().getIDString();
		// The logger class name is the text between the first "[" and the first "]". For example,
		// "info[a.B]" gives "a.B". Without both brackets it stays null.
		if (idString != null && idString.contains("[") && idString.contains("]")) {
			loggerClassName = idString.substring(idString.indexOf("[") + 1, idString.indexOf("]"));
		}

		LoggingNodeAttachment loggingNodeAttachment = nodeInfo.getNodeAttachmentByClass(LoggingNodeAttachment.class);
		String loggingName = loggingNodeAttachment.getLoggerName();
		// we only look at the first string
		String logMessage = (String)nodeInfo.getArguments()[0];

		// create all possible measures from metric group config
		Collection<? extends MetricReferenceInterface> metricRefs = metricGroupReference.values();
		Collection<MeasureReferenceInterface<?>> measures = new ArrayList<MeasureReferenceInterface<?>>(metricRefs.size());
		LoggingMeasure measure;
		// One default measure is built per metric in the group, and all of them share the same
		// logger class, logger name and message.
		for (MetricReferenceInterface metricRef : metricRefs) {
			measure = new LoggingMeasure(metricRef, loggerClassName, loggingName, logMessage);
			measures.add(new MeasureReference(measure));
		}

		return measures;
	}

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface nodeInfo) {
		return (nodeInfo.getNodeAttachmentByClass(LoggingNodeAttachment.class) != null);
	}
}
