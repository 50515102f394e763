/*
 * Routes realtime PurePath analysis to one of two delegate analyzers, a server-side one and an
 * end-user one, both built in the constructor from the same shared inputs. For a whole path,
 * analyzeExecPath picks a delegate by path type. For non-custom-tagged server paths it then takes
 * a session id from the entry node's attachments and links the path to a visit from the visit
 * store, passing correlation measurements into that visit. The streaming callbacks share two flags
 * set by analyzeExecPathStart, so start, then sub-path and node events, then end must arrive in
 * that order for one path at a time. Configuration, subscription and query calls go to both
 * delegates, and their results are merged.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.ci.CIFacadeInterface;
import com.dynatrace.diagnostics.core.datacenter.PurePathStateUpdateInterface;
import com.dynatrace.diagnostics.core.realtime.RealtimeAnalysisMappingCenterInterface;
import com.dynatrace.diagnostics.core.realtime.TransactionSplitter;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.RealtimeMetricPathAnalyzerForEndUserPurePaths;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.CIFacadeAware;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.DeltaGeneratorSupport;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeAnalyzerInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricPathAnalyzerInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.TimestampMeasurements;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.global.dbagent.DbAgentSystemProfileProvider;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.rta.DynamicRTAConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.EuMobileNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuWebRequestNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.uem.TransactionStateForUemCorrelation;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.collections.MapEntryList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Dispatches PurePaths to the underlying server-side or end-user analyzer
 * depending on the type of the PurePath
 */
public class DispatchingMetricPathAnalyzer implements CIFacadeAware, RealtimeMetricPathAnalyzerInterface {

	/**
	 * Receives every server-side path that is not custom tagged, and every callback while neither
	 * flag is set.
	 */
	private final RealtimeMetricPathAnalyzerInterface serverSideAnalyzer;
	private final RealtimeMetricPathAnalyzerInterface endUserAnalyzer;
	/**
	 * May be null; attachVisit then returns without linking any visit.
	 */
	private final VisitStore visitStore;
	private final DynamicRTAConfig dynamicConfig;
	/**
	 * Set by analyzeExecPathStart and read by the later streaming callbacks; these instance fields
	 * are not synchronized, so interleaving two paths on one instance would route events by
	 * whichever path started last.
	 */
	private boolean endUserPathActive;
	private boolean riaPathActive;

	public DispatchingMetricPathAnalyzer(final AnalyzerContext analyzerContext,
										 final IncidentRuleEngineInterface incidentRuleEngine,
										 final MetricGroupFactory metricGroupFactory,
										 final ApplicationConfig applicationConfig,
										 boolean forServer,
										 final VisitStore visitStore,
										 final RealtimeAnalysisMappingCenterInterface realtimeAnalysisMappingCenter,
										 final PurePathStateUpdateInterface purePathStateUpdateRingBuffer,
										 final TransactionSplitter transactionSplitter,
										 final DeltaGeneratorSupport deltaGeneratorSupport,
										 final DbAgentSystemProfileProvider dbAgentSystemProfileProvider,
										 final DynamicRTAConfig dynamicConfig) {
		// Both delegates get the same context, incident engine, factories, mapping center,
		// splitter and delta support; only the end-user analyzer gets the visit store and state
		// ring buffer, and only the server-side one gets the DB agent profile provider.
		this.dynamicConfig = dynamicConfig;
		serverSideAnalyzer = new ServerSideMetricPathAnalyzer(analyzerContext, incidentRuleEngine,
			metricGroupFactory, applicationConfig, realtimeAnalysisMappingCenter, transactionSplitter, deltaGeneratorSupport, dbAgentSystemProfileProvider);
		endUserAnalyzer = new RealtimeMetricPathAnalyzerForEndUserPurePaths(analyzerContext, incidentRuleEngine,
			metricGroupFactory, applicationConfig, visitStore, purePathStateUpdateRingBuffer, realtimeAnalysisMappingCenter, transactionSplitter, deltaGeneratorSupport);
		this.visitStore = visitStore;
	}

	/**
	 * Analyzes the provided PurePath and dispatches it to the proper analyzer according to the path type
	 *
	 * @param rootExecPathToAnalyze the path to analyze
	 * @param listenerIndex         index of the listener calling this method
	 */
	@Override
	public void analyzeExecPath(final ProcessibleRootExecPath rootExecPathToAnalyze, final int listenerIndex) {
		// Runs once per whole-path call, before any delegate sees the path.
		dynamicConfig.update();
		// End-user is checked first, so a path flagged both end-user and RIA goes to the end-user
		// analyzer; RIA paths are not analyzed, and with assertions enabled they raise an
		// AssertionError.
		if (rootExecPathToAnalyze.isEndUserPath()) {
			endUserAnalyzer.analyzeExecPath(rootExecPathToAnalyze, listenerIndex);
		} else if (rootExecPathToAnalyze.isRiaPath()) {
			assert (false) : "Browser Diagnostics 7.0 EOL";
		} else if (!rootExecPathToAnalyze.isCustomTagged()) {
			// Custom-tagged paths that are neither end-user nor RIA fall through every branch, so
			// they are neither analyzed nor linked to a visit.
			serverSideAnalyzer.analyzeExecPath(rootExecPathToAnalyze, listenerIndex);
			// The session id is resolved only after server-side analysis has finished; null means
			// the entry node carries no end-user attachment, so no visit lookup happens.
			final String sessionId = resolveSessionId(rootExecPathToAnalyze);
			if (sessionId == null) {
				return;
			}
			attachVisit(rootExecPathToAnalyze, sessionId);
		}
	}

	/**
	 * The visit is looked up by session id, beautified application name and the path start date
	 * cast to long. setVisit is called even when the lookup returns null, so the path's visit
	 * reference is replaced by null. Visit measurements are updated only when a visit was found
	 * and the path has correlation info with a non-null measurement map.
	 */
	private void attachVisit(final ProcessibleRootExecPath rootExecPathToAnalyze, final String sessionId) {
		//look up the visit
		if (visitStore == null) {
			return;
		}
		final VisitInterface visitForPurePath = visitStore.lookupVisit(sessionId,
			ApplicationNameBeautifier.getApplicationName(rootExecPathToAnalyze), (long) rootExecPathToAnalyze.getStartDate());

		rootExecPathToAnalyze.setVisit(visitForPurePath);

		//update the visit if any
		final TransactionStateForUemCorrelation correlationInfo = rootExecPathToAnalyze.getCorrelationInfo();

		if (visitForPurePath != null && correlationInfo != null)
		{
			final Map measurements = correlationInfo.getMeasurements();
			if (measurements != null) {
				// One wrapper over the correlation map is built and passed for both list
				// parameters of updateVisitMeasurements.
				final MapEntryList measurementEntries = new MapEntryList(measurements);
				visitStore.updateVisitMeasurements(visitForPurePath, rootExecPathToAnalyze, measurementEntries,
					measurementEntries);
			}
		}
	}

	/**
	 * A mobile attachment on the entry path's first node wins over a web request attachment. The
	 * mobile session id is turned into its decimal text, so 42 becomes "42". The web variant
	 * returns the session cookie as given, which may itself be null. With neither attachment the
	 * result is null.
	 */
	private String resolveSessionId(final ProcessibleRootExecPath rootExecPathToAnalyze) {
		final ProcessibleExecPathNode firstNode = rootExecPathToAnalyze.getEntryPath().getFirstNode();
		final EuWebRequestNodeAttachment euWebRequestNodeAttachment = firstNode.getFirstNodeAttachment(EuWebRequestNodeAttachment.TYPE);
		final EuMobileNodeAttachment mobileNodeAttachment = firstNode.getFirstNodeAttachment(EuMobileNodeAttachment.TYPE);

		String sessionId = null;

		if (mobileNodeAttachment != null) {
			sessionId = Integer.toString(mobileNodeAttachment.getSessionId());
		} else if (euWebRequestNodeAttachment != null) {
			sessionId = euWebRequestNodeAttachment.getSessionCookie();
		}
		return sessionId;
	}

	@Override
	public void clear() {
		serverSideAnalyzer.clear();
		endUserAnalyzer.clear();
	}

	@Override
	public MetricGroupReferenceInterface getSupportedMetric(final String metricGroupId) {
		// The server-side answer wins; the end-user analyzer is asked only when the server side
		// returns null for this id.
		MetricGroupReferenceInterface metric = serverSideAnalyzer.getSupportedMetric(metricGroupId);
		if (metric == null) {
			metric = endUserAnalyzer.getSupportedMetric(metricGroupId);
		}
		return metric;
	}

	/**
	 * @return combined set of supported metrics of the underlying analyzers
	 */
	@Override
	public Collection<MetricGroupReferenceInterface> getSupportedMetrics() {
		// The HashSet drops entries that are equal under equals/hashCode, so a group reported by
		// both delegates appears once.
		final Set<MetricGroupReferenceInterface> supportedMetrics = new HashSet<>();
		supportedMetrics.addAll(serverSideAnalyzer.getSupportedMetrics());
		supportedMetrics.addAll(endUserAnalyzer.getSupportedMetrics());
		return supportedMetrics;
	}

	@Override
	public Map<UniqueMeasureIdentifierInterface, StatCounter> getPathMeasurements() {
		final Map<UniqueMeasureIdentifierInterface, StatCounter> measurePath = new HashMap<>();
		measurePath.putAll(serverSideAnalyzer.getPathMeasurements());
		// Added second, so on a duplicate key the end-user counter replaces the server-side one.
		measurePath.putAll(endUserAnalyzer.getPathMeasurements());
		return measurePath;
	}

	@Override
	public Map<UniqueMeasureIdentifierInterface, StatCounter> getProcessedPathMeasurements() {
		final Map<UniqueMeasureIdentifierInterface, StatCounter> measurePath = new HashMap<>();
		measurePath.putAll(serverSideAnalyzer.getProcessedPathMeasurements());
		// Same merge order as getPathMeasurements, so end-user entries win on duplicate keys.
		measurePath.putAll(endUserAnalyzer.getProcessedPathMeasurements());
		return measurePath;
	}

	@Override
	public void renameDynamicMeasuresForMeasure(final String metricGroupId, final MeasureReferenceInterface<?> measureKey,
												final String oldName, final String newName) {
		// Like the other fan-out methods below, this calls the server side first and then the end
		// user with the same arguments; results are not combined.
		serverSideAnalyzer.renameDynamicMeasuresForMeasure(metricGroupId, measureKey, oldName, newName);
		endUserAnalyzer.renameDynamicMeasuresForMeasure(metricGroupId, measureKey, oldName, newName);
	}

	@Override
	public void muteMeasureBeforeRename(MeasureReferenceInterface<?> measureKey) {
		serverSideAnalyzer.muteMeasureBeforeRename(measureKey);
		endUserAnalyzer.muteMeasureBeforeRename(measureKey);
	}

	@Override
	public void unmuteMeasureAfterRename(MeasureReferenceInterface<?> measureKey) {
		serverSideAnalyzer.unmuteMeasureAfterRename(measureKey);
		endUserAnalyzer.unmuteMeasureAfterRename(measureKey);
	}

	@Override
	public void handleUpdatedMeasureReferences(final Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>> updatedMeasureKeysMappings) {
		serverSideAnalyzer.handleUpdatedMeasureReferences(updatedMeasureKeysMappings);
		endUserAnalyzer.handleUpdatedMeasureReferences(updatedMeasureKeysMappings);
	}

	@Override
	public void setApplicationProfileData(final ApplicationConfig applicationConfig,
										  final Iterable<AgentGroupReference> agentReferences) {
		serverSideAnalyzer.setApplicationProfileData(applicationConfig, agentReferences);
		endUserAnalyzer.setApplicationProfileData(applicationConfig, agentReferences);
	}

	@Override
	public void subscribeMeasures(final Collection<MeasureReferenceInterface<?>> measureReferences, final boolean ignoreNotAvailableMeasures) {
		serverSideAnalyzer.subscribeMeasures(measureReferences, ignoreNotAvailableMeasures);
		endUserAnalyzer.subscribeMeasures(measureReferences, ignoreNotAvailableMeasures);
	}

	@Override
	public void unsubscribeMeasures(final Collection<MeasureReferenceInterface<?>> measureReferences) {
		serverSideAnalyzer.unsubscribeMeasures(measureReferences);
		endUserAnalyzer.unsubscribeMeasures(measureReferences);
	}

	@Override
	public void unsubscribeOutdatedDynamicMeasures(UniqueMeasureIdentifierInterface aggregationKey) {
		serverSideAnalyzer.unsubscribeOutdatedDynamicMeasures(aggregationKey);
		endUserAnalyzer.unsubscribeOutdatedDynamicMeasures(aggregationKey);
	}

	@Override
	public void keepSubscribedAnalyzersByClasses(final List<Class<?>> analyzersToKeepByClass) {
		serverSideAnalyzer.keepSubscribedAnalyzersByClasses(analyzersToKeepByClass);
		endUserAnalyzer.keepSubscribedAnalyzersByClasses(analyzersToKeepByClass);
	}

	@Override
	public void keepSubscribedAnalyzersByAnalyzerIds(final Set<String> analyzerIdsToKeep) {
		serverSideAnalyzer.keepSubscribedAnalyzersByAnalyzerIds(analyzerIdsToKeep);
		endUserAnalyzer.keepSubscribedAnalyzersByAnalyzerIds(analyzerIdsToKeep);
	}

	@Override
	public List<AbstractMultiGroupAnalyzer<?, ?>> getPluginAwareMetricEventAnalyzers() {
		final List<AbstractMultiGroupAnalyzer<?, ?>> analyzers = new ArrayList<>();
		analyzers.addAll(serverSideAnalyzer.getPluginAwareMetricEventAnalyzers());
		analyzers.addAll(endUserAnalyzer.getPluginAwareMetricEventAnalyzers());
		return analyzers;
	}

	@Override
	public List<RealtimeAnalyzerInterface> getAvailableAnalyzers() {
		// The capacity of 3 only sizes the first allocation; the list grows to hold every analyzer
		// both delegates return.
		final List<RealtimeAnalyzerInterface> availableAnalyzers = new ArrayList<>(3);
		availableAnalyzers.addAll(serverSideAnalyzer.getAvailableAnalyzers());
		availableAnalyzers.addAll(endUserAnalyzer.getAvailableAnalyzers());
		return availableAnalyzers;
	}

	@Override
	public Collection<RealtimeAnalyzerInterface> getSupportRealtimeAbstractAnalyzers(final NodeInfoInterface nodeInfo) {
		final List<RealtimeAnalyzerInterface> availableAnalyzers = new ArrayList<>(3);
		// Server-side analyzers are left out for page action, mobile, third-party and streaming
		// media nodes; the end-user analyzer is always asked.
		if (!nodeInfo.isEuPageActionNode() && !nodeInfo.isEuMobileNode() && !nodeInfo.isThirdPartyNode() && !nodeInfo.isStreamingMediaNode()) {
			availableAnalyzers.addAll(serverSideAnalyzer.getSupportRealtimeAbstractAnalyzers(nodeInfo));
		}
		availableAnalyzers.addAll(endUserAnalyzer.getSupportRealtimeAbstractAnalyzers(nodeInfo));

		return availableAnalyzers;
	}

	@Override
	public void analyzeExecPathStart(final ProcessibleRootExecPath startedRootExecPath, final int listenerIndex) {
		// Both flags are overwritten at every path start, so nothing from the previous path
		// carries over into this path's sub-path, node and end callbacks.
		endUserPathActive = startedRootExecPath.isEndUserPath();
		riaPathActive = startedRootExecPath.isRiaPath();

		if (endUserPathActive) {
			endUserAnalyzer.analyzeExecPathStart(startedRootExecPath, listenerIndex);
		} else if (riaPathActive) {
			assert (false) : "Browser Diagnostics 7.0 EOL";
		} else {
			serverSideAnalyzer.analyzeExecPathStart(startedRootExecPath, listenerIndex);
		}
	}

	@Override
	public void analyzeSubPathStart(final ProcessibleExecPath parentExecPath, final ProcessibleExecPathNode entryNode) {
		// Sub-path events must belong to a path that has a root; this is checked only when
		// assertions are enabled.
		assert (parentExecPath.getRootPath() != null);

		if (endUserPathActive) {
			endUserAnalyzer.analyzeSubPathStart(parentExecPath, entryNode);
		} else if (riaPathActive) {
			assert (false) : "Browser Diagnostics 7.0 EOL";
		} else {
			serverSideAnalyzer.analyzeSubPathStart(parentExecPath, entryNode);
		}
	}

	@Override
	public void analyzeExecPathNode(final ProcessibleExecPathNode currentNode) {
		// Each node must belong to an exec path with a root; checked only when assertions are
		// enabled.
		assert (currentNode.getExecPath() != null);
		assert (currentNode.getExecPath().getRootPath() != null);

		if (endUserPathActive) {
			endUserAnalyzer.analyzeExecPathNode(currentNode);
		} else if (riaPathActive) {
			assert (false) : "Browser Diagnostics 7.0 EOL";
		} else {
			serverSideAnalyzer.analyzeExecPathNode(currentNode);
		}
	}

	@Override
	public void analyzeSubPathEnd(final ProcessibleExecPath parentExecPath, final ProcessibleExecPathNode exitNode) {
		assert (parentExecPath.getRootPath() != null);

		if (endUserPathActive) {
			endUserAnalyzer.analyzeSubPathEnd(parentExecPath, exitNode);
		} else if (riaPathActive) {
			assert (false) : "Browser Diagnostics 7.0 EOL";
		} else {
			serverSideAnalyzer.analyzeSubPathEnd(parentExecPath, exitNode);
		}
	}

	@Override
	public void analyzeExecPathEnd(final ProcessibleRootExecPath execPath, final int listenerIndex) {
		// Routed by the flags from analyzeExecPathStart, not by the path passed here, so the end
		// must follow that path's start.
		if (endUserPathActive) {
			endUserAnalyzer.analyzeExecPathEnd(execPath, listenerIndex);
		} else if (riaPathActive) {
			assert (false) : "Browser Diagnostics 7.0 EOL";
		} else {
			serverSideAnalyzer.analyzeExecPathEnd(execPath, listenerIndex);
		}
	}

	@Override
	public void measureTimedOut(final UniqueMeasureIdentifierInterface currentKey) {
		// Unlike most fan-out methods, this one and processLatestSamplesForIncidents call the
		// end-user analyzer before the server side.
		endUserAnalyzer.measureTimedOut(currentKey);
		serverSideAnalyzer.measureTimedOut(currentKey);
	}

	@Override
	public void processLatestSamplesForIncidents(final TimestampMeasurements timestampMeasurement) {
		endUserAnalyzer.processLatestSamplesForIncidents(timestampMeasurement);
		serverSideAnalyzer.processLatestSamplesForIncidents(timestampMeasurement);
	}

	/**
	 * The cast holds because the constructor always builds the end-user delegate as this type; the
	 * server-side delegate does not receive the facade.
	 */
	@Override
	public void ciFacadeAvailable(final CIFacadeInterface ciFacade) {
		((RealtimeMetricPathAnalyzerForEndUserPurePaths) endUserAnalyzer).ciFacadeAvailable(ciFacade);
	}

}
