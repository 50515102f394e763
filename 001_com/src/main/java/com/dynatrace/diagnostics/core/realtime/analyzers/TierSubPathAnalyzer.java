package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.TierSubPathMeasure;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Records "Count" and "Time" for tier sub paths. Through PathMeasureStack, each umi contributes at
 * most once while it is active on the sub-path call stack.
 */
public class TierSubPathAnalyzer extends MeasureAnalyzerBase<TierSubPathMeasure> {

	/**
	 * Tracks the measures already recorded within the sub paths of the current call stack.
	 */
	private final PathMeasureStack subPathTracker;

	protected TierSubPathAnalyzer(CallStackContext callstackContext) {
		super(callstackContext, "Tier Subpaths", new TierSubPathMeasure());
		this.subPathTracker = new PathMeasureStack(callstackContext.getCallStack());
	}

	@Override
	public final boolean analyzeExecPathStart(ProcessibleRootExecPath currentPath) {
		super.analyzeExecPathStart(currentPath);
		if (subPathTracker != null) {
			subPathTracker.reset(currentPath);
		}
		return true;
	}

	@Override
	public final void analyzeExecPathNode(ProcessibleExecPathNode currentNode) {
		if (subPathTracker != null) {
			// Every node is reported to the tracker so it stays aligned with the call stack.
			// Nothing is measured per node.
			subPathTracker.onNodeEnter(currentNode);
		}
	}

	@Override
	public final void analyzeSubPathEnd(ProcessibleExecPath path, ProcessibleExecPathNode lastNode) {
		if (subPathTracker != null) {
			subPathTracker.onExecPathExit(path, lastNode);
		}
	}

	/**
	 * @param umi
	 *            which should be checked wheather the corresponing measure was already used in one of the current
	 *            SubPaths throughout the PurePaths Callstack.
	 * @return <code>true</code> if a measure matching the specified {@link UniqueMeasureIdentifierInterface} was already used in the currently
	 *         analyzed {@link ProcessibleExecPath}s Callstack
	 *         .
	 */
	protected final boolean isMeasureSubscribed(UniqueMeasureIdentifierInterface umi) {
		if (subPathTracker == null) {
			throw new IllegalStateException();
		}
		return subPathTracker.isActive(umi);
	}

	/**
	 * Register a Measure with the SubPath Analysis. Important for {@link UniqueMeasureIdentifierInterface}s which should only
	 * contribute one single
	 * value to aggregations within PurePaths or {@link ProcessibleExecPath}s and their Callstack.
	 * <p>
	 * See also {@link #isMeasureSubscribed(UniqueMeasureIdentifierInterface)}
	 * </p>
	 * 
	 * @param umi
	 *            which should be registered.
	 */
	protected final void registerMeasure(UniqueMeasureIdentifierInterface umi) {
		if (subPathTracker == null) {
			throw new IllegalStateException();
		}
		subPathTracker.push(umi);
	}

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface ni) {
		// Always false, so a restricted call to getDefaultMeasuresForNodeInfo always returns null.
		return false;
	}

	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(NodeInfoInterface nii,
			boolean restrictToAnalyzableAttachments) {
		if (restrictToAnalyzableAttachments && !canAnalyzeNodeInfo(nii)) {
			return null;
		}
		ArrayList<MeasureReferenceInterface<?>> measureList = new ArrayList<MeasureReferenceInterface<?>>(0);
		// Unrestricted calls get one measure for each metric in the group, tagged with the node's
		// technology type.
		for (MetricReferenceInterface metricRef : metricGroupReference.values()) {
			measureList.add(new MeasureReference(new TierSubPathMeasure(metricRef, nii.getAgentTechnologyType())));
		}
		return measureList;
	}

	/*
	 * Analyzer Methods:
	 */

	private static class TierSubPathInfo {

		private final byte techType;
		private final double totalTime;

		public TierSubPathInfo(ProcessibleExecPath store) {
			this.techType = (byte) store.getTagAgent().getTechnologyType();
			this.totalTime = store.getTotalTime();
		}

	}

	protected Object createPathInfo(ProcessibleExecPath currentSubPath) {
		return new TierSubPathInfo(currentSubPath);
	}

	protected void applyPathInfo(Object pathInfo) {
		TierSubPathInfo analyzerInfo = (TierSubPathInfo) pathInfo;
		queryMeasure.setTechType(analyzerInfo.techType);
	}

	protected void recordPathMeasure(UniqueMeasureIdentifierInterface umi, Object pathInfo) {
		TierSubPathInfo analyzerInfo = (TierSubPathInfo) pathInfo;
		// The umi is registered before its value is added, so nested sub paths do not record it
		// while it is still active. For example, an outer sub path of 200 ms with a nested one of
		// 80 ms adds only 200 to "Time" and 1 to "Count". Other metric keys record nothing.
		if ("Count".equals(umi.getMeasureReference().getMetricKeyId())) {
			if (!this.isMeasureSubscribed(umi)) {
				registerMeasure(umi);
				addPathMeasurement(umi, 1); // Theres 1 sub path
			}
		} else if (("Time".equals(umi.getMeasureReference().getMetricKeyId()))) {
			if (!this.isMeasureSubscribed(umi)) {
				registerMeasure(umi);
				addPathMeasurement(umi, analyzerInfo.totalTime);
			}
		}
	}

	@Override
	public void analyzeSubPathStart(ProcessibleExecPath currentSubPath, ProcessibleExecPathNode subNode) {
		if (subPathTracker != null) {
			// The tracker must enter the sub path before lookup, so that registrations made during
			// recording belong to this sub path.
			subPathTracker.onExecPathEnter(currentSubPath, subNode);
		}
		AgentRecord agent = currentSubPath.getTagAgent();
		String agentName = agent.getName();
		String agentHost = agent.getHostName();
		String applicationName = ApplicationNameBeautifier.getApplicationName(currentSubPath);
		// Agents without a group are matched as belonging to all agent groups.
		AgentGroupReference currentAgentGroup = ClientServerConstants.ALL_AGENT_GROUPS;
		if (agent.getAgentGroup() != null) {
			currentAgentGroup = agent.getAgentGroup();
		}
		analyzeSubPathForAgent(agentName, agentHost, currentAgentGroup, applicationName, this.createPathInfo(currentSubPath));
	}

	private void analyzeSubPathForAgent(String agentName, String agentHost, AgentGroupReference currentAgentGroup,
			String applicationName, Object pathInfo) {

		// The shared query reference and query measure are overwritten for each sub path before
		// lookup.
		queryMeasureReference.setAgentName(agentName);
		queryMeasureReference.setAgentHost(agentHost);
		queryMeasureReference.setApplication(applicationName);

		// Populate the filter
		this.applyPathInfo(pathInfo);
		// Populate query measure environment details
		queryMeasure.setFirstSourceGroupIdUnSynced(currentAgentGroup);
		queryMeasure.setFirstSourceApplicationUnSynced(applicationName);
		// Check each measure in lookup order
		List<UniqueMeasureIdentifierInterface> umiList = measureLookUpValues(queryMeasureReference);
		for (int i = 0, size = umiList.size(); i < size; i++) {
			UniqueMeasureIdentifierInterface umi = umiList.get(i);
			// Incomplete lookup entries are ignored.
			if (umi == null || umi.getMeasureReference() == null || umi.getMeasureReference().getMeasure() == null) {
				continue;
			}

			MeasureReferenceInterface measureRef = umi.getMeasureReference();
			MeasureInterface m = umi.getMeasureReference().getMeasure();

			// Dynamic properties are set before the source-group check.
			setDynamicProperties(measureRef, queryMeasureReference, agentName, currentAgentGroup, agentHost, applicationName);
			// Is the measure interested in this agent?
			if (!m.matchesSourceGroup(queryMeasure)) {
				continue;
			}
			// Does this measure present a dynamic one?
			if (measureRef.isDynamic()) {
				// Check for an exact match
				if (measureRef.matchesExact(queryMeasureReference, true)) {
					// A dynamic measure records only on an exact match.
					this.recordPathMeasure(umi, pathInfo);
				}
			} else {
				// For a dynamic config, the shared queryUmi is overwritten with the config's keys.
				// If no dynamic measure is subscribed locally, the measure center is asked first.
				// A new measure is cloned and subscribed only when none is found; otherwise the
				// existing one is subscribed again. Either way, the config measure itself records
				// afterwards.
				if (measureRef.isDynamicConfig()) {
					String dynamicKeyId = measureRef.getKeyId();
					MeasureReferenceInterface umr = queryUmi.getMeasureReference();
					umr.setKeyId(dynamicKeyId);
					umr.setParentKeyId(measureRef.getParentKeyId());
					umr.setMetricKeyId(measureRef.getMetricKeyId());
					umr.setMetricGroupKeyId(measureRef.getMetricGroupKeyId());
					if (!isDynamicMeasureSubscribed(queryUmi.getMeasureReference())) {
						// Look up an already subscribed dynamic measure for this config in the measure center
						UniqueMeasureIdentifierInterface umiToQuery = measureCenter.isDynamicMeasureSubscribed(queryUmi);
						if (umiToQuery == null) {
							// Only instantiate a new dynamic measure if one
							// was not found:
							MeasureReferenceInterface mr = measureRef.cloneForNewDynamicMeasure();
							mr.setKeyId(dynamicKeyId);
							setDynamicProperties(measureRef, mr, agentName, currentAgentGroup, agentHost, applicationName);
							mr.getMeasure().setFirstSourceGroupIdUnSynced(currentAgentGroup);
							umiToQuery = subscribeMeasure(mr, true);
							if (mr.matches(umr, true)) {
								recordPathMeasure(umiToQuery, pathInfo);
							}
						} else {
							// Increase the reference count for the existing dynamic umi
							subscribeMeasure(umiToQuery);
							if (umiToQuery.getMeasureReference().matches(umr, true)) {
								recordPathMeasure(umiToQuery, pathInfo);
							}
						}
					}
				}
				// Record the configured measure itself
				this.recordPathMeasure(umi, pathInfo);
			}
		}
	}
}
