/*
 * Tracks end-user visits across analyzed paths by delegating to a VisitStore. At path start it
 * resolves the current visit from the entry node's end-user attachment, and closes the visit at
 * once for end-visit actions. At each node it copies crash, visit tag and application version
 * details onto that visit. updateMeasurements then hands the path's measurements to the store and
 * ends the visit when the path marked it for ending. currentVisit and endsVisit are per-path state
 * shared by these three steps. Measure subscriptions are forwarded to the store; with no store,
 * each store-backed method returns at once with true, null, an empty list or nothing.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.types.purepath.BasicMeasureKey;
import com.dynatrace.diagnostics.core.datacenter.PurePathStateUpdateInterface;
import com.dynatrace.diagnostics.core.datacenter.RootExecPathWithLinks;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractEuNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuStringNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.analyzers.AnalyzerContext;
import com.dynatrace.diagnostics.core.realtime.analyzers.EndUserVisitAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.RealtimeAbstractAnalyzer;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserPageActionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.measurefilter.ServiceContextMeasureFilter;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.rta.EndUserVisitsRTAConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPathLink;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.collections.MapEntryList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RealtimeEndUserVisitsAnalyzer extends RealtimeAbstractAnalyzer {

	/**
	 * Filters a path's measurements by the measure keys loaded from the application config, with
	 * visit grouping measures excluded.
	 */
	private static class VisitMeasureCollector extends ServiceContextMeasureFilter {
		private VisitMeasureCollector() {
			super(new ServiceContext[] {ServiceContext.VISIT}, 
					new ServiceContext[] {ServiceContext.SERVER, ServiceContext.END_USER});
		}

		@Override
		protected boolean isExcluded(UniqueMeasureIdentifierInterface key) {
			return EndUserVisitAnalyzer.isVisitGroupingMeasure(key);
		}

		Map<UniqueMeasureIdentifierInterface, StatCounter> collectMeasures(MapEntryList<UniqueMeasureIdentifierInterface, StatCounter> source) {
			Set<BasicMeasureKey> keys = getMeasureKeys();

			// An empty key set or an empty source short-circuits to an immutable empty map.
			// Otherwise the matches land in a new map with initial capacity 8.
			if (keys.size() > 0 && source.size() > 0) {
				return collectMeasures(source.getEntries(), keys, new HashMap<UniqueMeasureIdentifierInterface, StatCounter>(8));
			}

			return Collections.emptyMap();
		}

	}

	/**
	 * May be null, in which case every store-backed method is a no-op or returns a default.
	 */
	private final VisitStore visitStore;

	/**
	 * The visit of the path being analyzed. It is set at path start and cleared by
	 * updateMeasurements, and stays null for end-visit actions.
	 */
	private VisitInterface currentVisit;
	private final VisitMeasureCollector measureCollector;
	private final PurePathStateUpdateInterface purePathStateUpdater;
	/**
	 * Set when the entry action is an end-visit indicator rather than an end-visit action, so that
	 * updateMeasurements ends the visit after recording the path's measurements.
	 */
	private boolean endsVisit = false;
	private final EndUserVisitsRTAConfig visitConfig;

	public RealtimeEndUserVisitsAnalyzer(AnalyzerContext analyzerContext, MetricGroupFactory metricGroupFactory, ApplicationConfig applicationConfig, VisitStore visitStore, PurePathStateUpdateInterface purePathStateUpdater) {
		super(analyzerContext, "Visits");

		this.visitStore = visitStore;
		
		measureCollector = new VisitMeasureCollector();
		// Loads the keys that VisitMeasureCollector filters by; setApplicationConfig reloads them.
		measureCollector.loadMeasureKeys(applicationConfig);

		this.purePathStateUpdater = purePathStateUpdater;
		visitConfig = analyzerContext.getRtaConfig();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean analyzeExecPathStart(ProcessibleRootExecPath processibleExecutionPath) {
		if (visitStore == null) {
			return true; // it's ok
		}
		
		// Reset before the end-user check so that a path which is not an end-user path keeps no
		// visit from the previous path.
		currentVisit 	 = null;
		endsVisit 		 = false;

		if (processibleExecutionPath.isEndUserPath()) {
			final ProcessibleExecPathNode firstNode = processibleExecutionPath.getEntryPath().getFirstNode();
			final AbstractEuNodeAttachment entryNodeAttachment = firstNode.getFirstNodeAttachment(AbstractEuNodeAttachment.TYPE);
			EuActionNodeAttachment entryActionNodeAttachment=null;

			if (entryNodeAttachment != null) {
				if(entryNodeAttachment instanceof EuActionNodeAttachment) {
					entryActionNodeAttachment=(EuActionNodeAttachment) entryNodeAttachment;
					if (entryActionNodeAttachment.isEndVisit()) {
						// An end-visit action closes the session's visit right away and returns.
						// This leaves currentVisit null, so node analysis and updateMeasurements
						// skip the path. An end-visit indicator is analyzed like any other action
						// and is closed later in updateMeasurements.
						if (entryActionNodeAttachment.isEndVisitActionType()) {
							processibleExecutionPath.setVisit(
								visitStore.endVisit(entryActionNodeAttachment.getSessionId(),
									ApplicationNameBeautifier.getApplicationName(processibleExecutionPath), processibleExecutionPath));
							return true;
						} else { //is endVisit indicator
							currentVisit = visitStore.analyze(processibleExecutionPath, firstNode, entryActionNodeAttachment,
								ApplicationNameBeautifier.getApplicationName(processibleExecutionPath), visitConfig);
							endsVisit = true;
						}
					} else {
						currentVisit = visitStore.analyze(processibleExecutionPath, firstNode, entryActionNodeAttachment,
							ApplicationNameBeautifier.getApplicationName(processibleExecutionPath), visitConfig);
					}
				}	else {
					// Non-action end-user attachments also join a visit, but no end-visit or
					// bandwidth handling applies to them.
					currentVisit = visitStore.analyze(processibleExecutionPath, firstNode, entryNodeAttachment,
						ApplicationNameBeautifier.getApplicationName(processibleExecutionPath), visitConfig);
				}
			}

			if (currentVisit != null) {
				currentVisit.setAnalyzing(true);

				// Only a path without a visit gets one. That assignment requires the path to be a
				// RootExecPathWithLinks, and the state of each of its linked paths is then
				// updated.
				if (processibleExecutionPath.getVisit() == null) {
					((RootExecPathWithLinks) processibleExecutionPath).setVisit(currentVisit);
					if (purePathStateUpdater != null) {
						for (ProcessibleRootExecPathLink linked : ((RootExecPathWithLinks) processibleExecutionPath).getLinkedPurePaths()) {
							purePathStateUpdater.updatePurePathStateInSessions(linked);
					}
				}
					// Still inside the no-visit branch: a negative bandwidth on the entry action
					// is replaced by the visit's bandwidth when the visit has one.
					if (entryActionNodeAttachment != null && entryActionNodeAttachment.getBandwidth() < 0 && currentVisit.getBandwidth() != null) {
						entryActionNodeAttachment.setBandwidth(currentVisit.getBandwidth().getBandwidth());
			}
		}
	}
}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void analyzeExecPathNode(ProcessibleExecPathNode processedNode) {
		if (visitStore == null) {
			return; 
		}

		if (currentVisit != null) {
			final EuActionNodeAttachment actionNodeAttachment = processedNode.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);

			// A mobile crash on any node marks the visit frustrated.
			if (actionNodeAttachment != null && actionNodeAttachment.isMobileCrash()) {
				currentVisit.setFrustratedDueToCrash();
			}

            // The first dt_visittag value becomes the username and later ones are ignored. Only
            // the node's first string attachment is inspected.
            if (!currentVisit.hasUsername()) {
                final EuStringNodeAttachment attachment = processedNode.getFirstNodeAttachment(EuStringNodeAttachment.TYPE);
                if (attachment != null && attachment.getKey() != null && attachment.getKey().equals("dt_visittag")) {
                currentVisit.setUsername(attachment.getValue());
            }
            }
            final EuStringNodeAttachment attachment = processedNode.getFirstNodeAttachment(EuStringNodeAttachment.TYPE);
            // Unlike the username, dt_appversion is overwritten on each node that carries it, so
            // the last value wins.
            if (attachment != null && attachment.getKey() != null && attachment.getKey().equals("dt_appversion")) {
                currentVisit.getMetaInfo().setApplicationVersion(attachment.getValue());
            }
		}
	}

	/**
	 * Update measurements of the current visit
	 * @param pep the path analyzed
	 * @param pathMeasurements The measures launched in Execution Path
	 */
	public void updateMeasurements(ProcessibleRootExecPath pep, MapEntryList<UniqueMeasureIdentifierInterface, StatCounter> pathMeasurements) {
		if (visitStore == null) {
			return; 
		}
		
		if (currentVisit != null) {
			// The store receives both the full measurements and the subset the collector keeps.
			// The visit is ended only after this update.
			visitStore.updateVisitMeasurements(currentVisit, pep, pathMeasurements,
					new MapEntryList<>(measureCollector.collectMeasures(pathMeasurements)));

			if (endsVisit) {
				visitStore.endVisit(currentVisit.getSessionId(), currentVisit.getApplicationName(), pep);
			}

			// Clearing the visit makes a repeated call for the same path a no-op.
			currentVisit = null;
		}
	}

	/**
	 * Subscription changes are synchronized and handled entirely by the store; with no store
	 * nothing is subscribed and null is returned.
	 */
	@Override
	public synchronized UniqueMeasureIdentifierInterface subscribeMeasure(MeasureReferenceInterface<?> reference, boolean isForce) {
		if (visitStore == null) {
			return null; 
		}
		
		return visitStore.subscribeMeasure(reference, isForce);
	}


	@Override
	public synchronized void unsubscribeMeasure(MeasureReferenceInterface<?> reference) {
		if (visitStore == null) {
			return; 
		}
		
		visitStore.unsubscribeMeasure(reference);
	}

	@Override
	public synchronized void unsubscribeMeasures( boolean bForceUnsubscribe ) {
		if (visitStore == null) {
			return; 
		}
		
		visitStore.unsubscribeMeasures( bForceUnsubscribe );
	}

	@Override
	public synchronized void unsubscribeOutdatedDynamicMeasures(UniqueMeasureIdentifierInterface outdatedUmi) {
		if (visitStore == null) {
			return; 
		}
		
		visitStore.unsubscribeOutdatedDynamicMeasures(outdatedUmi);
	}

	@Override
	public MetricGroupReference getSupportedMetrics() {
		// Always throws, because isMultiMetricGroupAnalyzer returns true and the supported metrics
		// are exposed through getSupportedMetricGroups instead.
		throw new UnsupportedOperationException("isMultiMetricGroupAnalyzer");
	}

	@Override
	public List<MetricGroupReferenceInterface> getSupportedMetricGroups() {
		if (visitStore == null) {
			return new ArrayList<MetricGroupReferenceInterface>(0);
		}
		
		return visitStore.getSupportedMetricGroups();
	}

	@Override
	public boolean isMultiMetricGroupAnalyzer() {
		return true;
	}

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface anActionNodeInfo) {
		// Both page action and third-party nodes qualify, but getDefaultMeasuresForNodeInfo builds
		// measures only for page action nodes.
		return anActionNodeInfo != null && (anActionNodeInfo.isEuPageActionNode() || anActionNodeInfo.isThirdPartyNode());
	}

	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(NodeInfoInterface anActionNodeInfo, boolean bJustCheck) {
		if (bJustCheck && !canAnalyzeNodeInfo(anActionNodeInfo)) {
			return null;
		}

		// A fresh factory and metric group are built on every call.
		MetricGroupFactory factory = new MetricGroupFactory();
		final MetricGroupReferenceInterface metricGroup = factory.createEndUserPageActionMetricGroup();

		// The node's first argument string becomes an exact-match name pattern. For example, an
		// argument login yields one page action measure per metric, each matching only the name
		// login. Third-party nodes go through the loop but add nothing, so they get an empty list.
		final String name = anActionNodeInfo.getArgumentString(0);
		Collection<? extends MetricReferenceInterface> values = metricGroup.values();
		ArrayList<MeasureReferenceInterface<?>> availableSubscriptions = new ArrayList<MeasureReferenceInterface<?>>(values.size());
		for (MetricReferenceInterface metricReference : values) {
			if (!anActionNodeInfo.isThirdPartyNode()) {
				EndUserPageActionMeasure measure = new EndUserPageActionMeasure(metricReference);
				measure.getActionMatch().getNameMatcher().setPattern(name);
				measure.getActionMatch().getNameMatcher().setMatch(StringMatch.equals);
				availableSubscriptions.add(new MeasureReference(measure));
			}
		}

		return availableSubscriptions;
	}

	public VisitInterface getCurrentVisit() {
		return currentVisit;
	}

	public void setApplicationConfig(ApplicationConfig config) {
		// Without a store, the new config is ignored, including the collector's measure keys.
		if (visitStore == null) {
			return; 
		}
		
		visitStore.setApplicationConfig(config);
		measureCollector.loadMeasureKeys(config);
	}
}
