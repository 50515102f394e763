/*
 * Feeds PurePath-level measures from each root path. analyzeExecPathStart reads the agent, host,
 * application, agent group and path timings. addMeasuresForPath writes these into a reusable query
 * measure and reference, looks up the matching subscribed measure identifiers, and hands each one
 * to the dispatcher, which picks the value by the measure's metric key name. Measures configured
 * as dynamic templates may create or reuse a per-path dynamic measure subscription, and that
 * measure gets the value as well as the template. The query objects are instance fields that are
 * overwritten on every path.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PurePathAnalyzer2 extends RealtimeAbstractAnalyzer {

	/**
	 * The query measure and its reference are built once and refilled for every path rather than
	 * allocated per path.
	 */
	private final Measure<MeasureConfig> queryMeasure = new Measure<MeasureConfig>();
	private final MeasureReference<MeasureConfig> queryMeasureReference = new MeasureReference<MeasureConfig>(
			queryMeasure);
	/**
	 * Created in the constructor from the system id and the query reference; its reference's key,
	 * parent key, metric and metric group ids are overwritten for each dynamic template measure
	 * before the subscription check.
	 */
	private UniqueMeasureIdentifier queryUmi = null;

	// cache metricgroup
	private MetricGroupReferenceInterface metricGroupReference = null;

	private final PurePathMeasurementDispatcher dispatcher = new PurePathMeasurementDispatcher();

	/**
	 * A dispatch happens only if at least one of the five durations is non-negative; nodeCount is
	 * not part of that test, so a node-count measure gets nothing when all durations are negative.
	 * A metric key id not named here is ignored.
	 */
	private final class PurePathMeasurementDispatcher {
		public final void dispatch(UniqueMeasureIdentifierInterface umi, double duration, double cpuDuration,
				double suspensionFreeDuration, double responseTime, double suspensionDuration, int nodeCount) {
			if (duration >= 0 || cpuDuration >= 0 || suspensionFreeDuration >= 0 || responseTime >= 0
					|| suspensionDuration >= 0) {
				if ("PurePath Duration".equals(umi.getMeasureReference().getMetricKeyId())) {
					addPathMeasurement(umi, duration);
				} else if ("PurePath CPU Duration".equals(umi.getMeasureReference().getMetricKeyId())) {
					addPathMeasurement(umi, cpuDuration);
				} else if ("PurePath Node Count".equals(umi.getMeasureReference().getMetricKeyId())) {
					addPathMeasurement(umi, (double) nodeCount);
				} else if ("PurePath Duration w/o Suspension".equals(umi.getMeasureReference().getMetricKeyId())) {
					addPathMeasurement(umi, suspensionFreeDuration);
				} else if ("PurePath Suspension Duration".equals(umi.getMeasureReference().getMetricKeyId())) {
					addPathMeasurement(umi, suspensionDuration);
				} else if ("PurePath Response Time".equals(umi.getMeasureReference().getMetricKeyId())) {
					addPathMeasurement(umi, responseTime);
				}
			}
		}
	}

	public PurePathAnalyzer2(final MetricGroupContext c) {
		super(c, "PurePaths");
		// Cached once here, then returned by getSupportedMetrics and used to build default
		// measures.
		metricGroupReference = c.getMetricGroupReference();
		queryUmi = new UniqueMeasureIdentifier(c.getSystemIdProvider().getSystemId(), queryMeasureReference);
	}

	@Override
	public boolean analyzeExecPathStart(final ProcessibleRootExecPath execPath) {

		AgentRecord agent = execPath.getEntryPath().getTagAgent();
		String agentName = agent.getName();
		String agentHost = agent.getHostName();
		String application = ApplicationNameBeautifier.getApplicationName(execPath);
		// Agents without a group fall back to ALL_AGENT_GROUPS, so the source group match below
		// still has a value.
		AgentGroupReference agentGroupID = ClientServerConstants.ALL_AGENT_GROUPS;
		if (agent.getAgentGroup() != null)
			agentGroupID = agent.getAgentGroup();

		double duration = execPath.getDuration();
		double cpuDuration = execPath.getCPUDuration();
		double suspensionDuration = execPath.getSuspensionDuration();
		double responseTime = execPath.getPurePathResponseTime();
		int nodeCount = execPath.getPurePathNodeCount();
		// Suspension is subtracted only when it is positive, e.g. duration 500 and suspension 120
		// give 380, while a suspension of 0 or below leaves 500.
		double durationWithoutSuspension = execPath.getDuration();
		if (suspensionDuration > 0) {
			durationWithoutSuspension -= suspensionDuration;
		}

		addMeasuresForPath(agentName, agentHost, application, agentGroupID, dispatcher, duration, cpuDuration,
				durationWithoutSuspension, responseTime, suspensionDuration, nodeCount);
		// Always reports true.
		return true;
	}

	@Override
	public synchronized MetricGroupReferenceInterface getSupportedMetrics() {
		return metricGroupReference;
	}

	private final void addMeasuresForPath(final String currentAgent, final String currentHost,
			final String currentApplication, final AgentGroupReference currentAgentGroup,
			final PurePathMeasurementDispatcher dispatcher, final double totalDuration, final double cpuDuration,
			final double freeDuration, final double responseTime, double suspensionDuration, int nodeCount) {

		queryMeasureReference.setAgentName(currentAgent);
		queryMeasureReference.setAgentHost(currentHost);
		queryMeasureReference.setApplication(currentApplication);

		queryMeasure.setFirstSourceGroupIdUnSynced(currentAgentGroup);
		queryMeasure.setFirstSourceApplicationUnSynced(currentApplication);

		// Candidates come from a lookup keyed by the freshly filled query reference, so agent,
		// host and application must be set before this call.
		List<UniqueMeasureIdentifierInterface> currentList = measureLookUpValues(queryMeasureReference);

		for (int i = 0, innerCount = currentList.size(); i < innerCount; i++) {
			final UniqueMeasureIdentifierInterface umitmp = currentList.get(i);
			// Entries missing a reference or a measure are skipped rather than failing the whole
			// path.
			if (umitmp == null || umitmp.getMeasureReference() == null
					|| umitmp.getMeasureReference().getMeasure() == null) {
				continue;
			}

			final MeasureReferenceInterface<MeasureConfig> referenceOfCurrentUmi = (MeasureReferenceInterface<MeasureConfig>) umitmp.getMeasureReference();
			final MeasureInterface<MeasureConfig> currentMeasureOfUmi = (MeasureInterface<MeasureConfig>) referenceOfCurrentUmi.getMeasure();

			// resolve the dynamic properties of the measure against the current path
			setDynamicProperties(referenceOfCurrentUmi, this.queryMeasureReference, currentAgent, currentAgentGroup,
					currentHost, currentApplication);

			// The source group test uses the agent group and application set on queryMeasure
			// above; a measure that does not match gets no value.
			if (!currentMeasureOfUmi.matchesSourceGroup(queryMeasure)) {
				continue;
			}

			// An existing dynamic measure receives the value only when its resolved properties
			// exactly match the query reference.
			if (referenceOfCurrentUmi.isDynamic()) {
				if (referenceOfCurrentUmi.matchesExact(this.queryMeasureReference, true)) {
					dispatcher.dispatch(umitmp, totalDuration, cpuDuration, freeDuration, responseTime,
							suspensionDuration, nodeCount);
				}
			} else {
				// For a dynamic template, its ids are copied into queryUmi so the subscription
				// checks can look for a per-path dynamic measure derived from it.
				if (referenceOfCurrentUmi.isDynamicConfig()) {
					final String newDynamicKey = referenceOfCurrentUmi.getKeyId();
					queryUmi.getMeasureReference().setKeyId(newDynamicKey);
					queryUmi.getMeasureReference().setParentKeyId(referenceOfCurrentUmi.getParentKeyId());
					queryUmi.getMeasureReference().setMetricKeyId(referenceOfCurrentUmi.getMetricKeyId());
					queryUmi.getMeasureReference().setMetricGroupKeyId(referenceOfCurrentUmi.getMetricGroupKeyId());

					queryDynamicParentUmi.setMeasureReference(referenceOfCurrentUmi);

					// subscribe a dynamic measure for the current path unless one exists already
					if (!isDynamicMeasureSubscribed(queryUmi.getMeasureReference())) {
						final UniqueMeasureIdentifierInterface umiPossibleDynamic = measureCenter
								.isDynamicMeasureSubscribed(queryDynamicParentUmi, queryUmi);

						// No such dynamic measure exists in the measure center, so a new one is
						// cloned from the template and linked to it as parent. It is given the
						// template key, resolved against this path, placed in the current agent
						// group and subscribed, then fed if it matches the query.
						if (umiPossibleDynamic == null) {
							final MeasureReferenceInterface<MeasureConfig> newDynamicMeasureReference = referenceOfCurrentUmi
									.cloneForNewDynamicMeasure();
							newDynamicMeasureReference.setParentRef(referenceOfCurrentUmi);
							newDynamicMeasureReference.setKeyId(newDynamicKey);
							setDynamicProperties(referenceOfCurrentUmi, newDynamicMeasureReference, currentAgent,
									currentAgentGroup, currentHost, currentApplication);
							newDynamicMeasureReference.getMeasure().setFirstSourceGroupIdUnSynced(currentAgentGroup);

							final UniqueMeasureIdentifierInterface newUmi = subscribeMeasure(
									newDynamicMeasureReference, true);
							if (newDynamicMeasureReference.matches(this.queryMeasureReference, true)) {
								dispatcher.dispatch(newUmi, totalDuration, cpuDuration, freeDuration, responseTime,
										suspensionDuration, nodeCount);
							}
						} else {
							// A dynamic measure already present in the measure center is
							// subscribed by this analyzer and fed if it matches.
							subscribeMeasure(umiPossibleDynamic);
							if (umiPossibleDynamic.getMeasureReference().matches(this.queryMeasureReference, true)) {
								dispatcher.dispatch(umiPossibleDynamic, totalDuration, cpuDuration, freeDuration,
										responseTime, suspensionDuration, nodeCount);
							}
						}
					}
				}
				// The non-dynamic measure itself always receives the value, so a template and its
				// dynamic child both record the same path.
				dispatcher.dispatch(umitmp, totalDuration, cpuDuration, freeDuration, responseTime, suspensionDuration,
						nodeCount);
			}
		}
	}

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface nodeInfo) {
		// Only PHP execution nodes are analyzable.
		if (nodeInfo.isPhpExecution())
			return true;
		return false;
	}

	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(NodeInfoInterface nodeInfo,
			boolean b) {
		// With b set, a node this analyzer cannot handle gives null. Otherwise one default measure
		// is built per metric of the cached group, each from the metric and two null arguments,
		// whatever the node.
		if (b && !canAnalyzeNodeInfo(nodeInfo))
			return null;
		Collection<MeasureReferenceInterface<?>> defaultMeasureReferences = new ArrayList<MeasureReferenceInterface<?>>(
				0);
		for (MetricReferenceInterface pm : metricGroupReference.values())
			defaultMeasureReferences.add(new MeasureReference<MeasureConfig>(new Measure<MeasureConfig>(pm,null,null)));
		return defaultMeasureReferences;

	}

}
