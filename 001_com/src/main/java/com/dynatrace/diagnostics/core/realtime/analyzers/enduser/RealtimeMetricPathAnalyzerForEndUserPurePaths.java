/*
 * Analyzes end-user root paths in real time. The constructor registers page action, error,
 * streaming media, mobile and visit analyzers under their names and subscribes the visits and page
 * action analyzers. For each path, beforeAnalyzeExecPath folds failure counts and error states of
 * linked server paths into the end-user path. processTransactions then merges measurements carried
 * by the linked path infos, books grouping values at the root and notifies the visit tracker
 * before the base processing runs. processPathMeasurements marks top findings and error sides on
 * the action attachment and updates visits, and afterAnalyzeExecPath clears the linked path infos.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.ci.CIFacadeInterface;
import com.dynatrace.diagnostics.core.datacenter.EndUserRootPath;
import com.dynatrace.diagnostics.core.datacenter.PurePathStateUpdateInterface;
import com.dynatrace.diagnostics.core.datacenter.RootExecPathWithLinks;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathState;
import com.dynatrace.diagnostics.core.realtime.RealtimeAnalysisMappingCenterInterface;
import com.dynatrace.diagnostics.core.realtime.TransactionSplitter;
import com.dynatrace.diagnostics.core.realtime.analyzers.AnalyzerGroup;
import com.dynatrace.diagnostics.core.realtime.analyzers.EndUserAnalyzerGroup;
import com.dynatrace.diagnostics.core.realtime.analyzers.MeasureAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.TransactionGroupingAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.RealtimeAnalyzerBase;
import com.dynatrace.diagnostics.core.realtime.analyzers.AnalyzerContext;
import com.dynatrace.diagnostics.core.realtime.analyzers.CallStackContext;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.CIFacadeAware;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.DeltaGeneratorSupport;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeAnalyzerInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.MeasurementAccumulator;
import com.dynatrace.diagnostics.core.realtime.analyzers.ExtendedStatCounter2;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.timeseries.LimitedTimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.global.configuration.TopFindingsConfig;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.rta.RTAConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPathWithLinks;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.types.purepath.uem.RootExecPathInfoForUemCorrelationInterface;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

/**
 * Adds analyzers for end user activity.
 */
public class RealtimeMetricPathAnalyzerForEndUserPurePaths extends RealtimeAnalyzerBase implements CIFacadeAware {

	private static final Logger LOGGER = Logger.getLogger(RealtimeMetricPathAnalyzerForEndUserPurePaths.class.getName());

	private static final AtomicLong sequence = new AtomicLong(0);

	private final RealtimeEndUserVisitsAnalyzer visitsAnalyzer;
	/**
	 * Used only to book grouping values from linked path measurements on the root node; every
	 * other analyzer method of its class throws.
	 */
	private final PageActionBtGroupingAnalyzer pageActionGroupingAnalyzer;
	private final RealtimeEndUserPageActionAnalyzer pageActionAnalyzer;

	/**
	 * Set in the constructor and replaced by setApplicationProfileData; read when looking up the
	 * top findings configuration and when notifying visits.
	 */
	private ApplicationConfig appConfig;
	/**
	 * Stays null until ciFacadeAvailable is called, and is handed as it is to the visit notifier.
	 */
	private CIFacadeInterface ciFacade;

	/**
	 * A measure analyzer under the transaction grouping analyzer that never analyzes nodes itself:
	 * all node-level methods throw UnsupportedOperationException, and only
	 * transferGroupingMeasurements is meant to be called.
	 */
	private class PageActionBtGroupingAnalyzer extends MeasureAnalyzer {

		public PageActionBtGroupingAnalyzer(TransactionGroupingAnalyzer parent) {
			super(parent);
		}

		@Override
		public boolean canAnalyzeNode(ProcessibleExecPathNode node) {
			throw new UnsupportedOperationException("ServerSideGroupingAnalyzer thought for creating page action BT splittings based on server-side measurements");
		}

		@Override
		public boolean canAnalyzeNodeInfo(NodeInfoInterface nodeInfo) {
			throw new UnsupportedOperationException("ServerSideGroupingAnalyzer thought for creating page action BT splittings based on server-side measurements");
		}

		@Override
		public Collection<? extends MeasureReferenceInterface<?>> getDefaultMeasures(NodeInfoInterface nodeInfo,
				boolean checkCanAnalyze, MetricGroupReferenceInterface metricGroupRef) {
			throw new UnsupportedOperationException("ServerSideGroupingAnalyzer thought for creating page action BT splittings based on server-side measurements");
		}

		@Override
		public void analyzeNode(ProcessibleExecPathNode node) {
			throw new UnsupportedOperationException("ServerSideGroupingAnalyzer thought for creating page action BT splittings based on server-side measurements");
		}

		/**
		 * Takes measurements from given value and directly books them on the root node.
		 * Measurements used for grouping.
		 */
		public void transferGroupingMeasurements(Map<UniqueMeasureIdentifierInterface, StatCounter> measurements) {
			// An explicit iterator lets matching entries be removed while iterating without a
			// ConcurrentModificationException, so the caller's accumulator never sees them.
			Iterator<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> it = measurements.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> entry = it.next();
				// Only entries of the grouping values metric group whose counter is an
				// ExtendedStatCounter2 are taken; a map with one such entry and two others is left
				// holding the two others.
				if ("Business Transaction Evaluation/Filter/Grouping Values".equals(entry.getKey()
						.getMeasureReference().getMetricGroupKeyId()) && entry.getValue() instanceof ExtendedStatCounter2) {
					ExtendedStatCounter2 stat = (ExtendedStatCounter2) entry.getValue();
					// only the last value and the grouping text are booked, the time stays blank
					bookMeasureAtRoot(entry.getKey(), stat.getLast(), Double.NaN, stat.getStringValue(), false);
					it.remove();
				}
			}
		}
	}

	/**
	 * Notified once per path in processTransactions with the collected path measurements, just
	 * before the base class processing.
	 */
	private EndUserVisitNotifier pathTracker = new EndUserVisitNotifier();

	public RealtimeMetricPathAnalyzerForEndUserPurePaths(AnalyzerContext aconf,
		IncidentRuleEngineInterface incidentEngine, MetricGroupFactory metricGroupFactory,
		ApplicationConfig appConfig, VisitStore visitStore, PurePathStateUpdateInterface pathStateUpdateIf,
		RealtimeAnalysisMappingCenterInterface realtimeMappingCenter,
		TransactionSplitter transactionSplitter,
		DeltaGeneratorSupport deltaGeneratorSupport) {
		// The callstack passed to every CallStackContext below is the base class field, so all
		// registered analyzers share it.
		super(ServiceContext.END_USER, aconf, incidentEngine, metricGroupFactory, appConfig, realtimeMappingCenter, transactionSplitter, deltaGeneratorSupport);
		// end-user related groupers
		pageActionAnalyzer = new RealtimeEndUserPageActionAnalyzer(
					new CallStackContext(aconf, metricGroupFactory.createEndUserPageActionMetricGroup(), callstack),
					appConfig, visitStore);
		register("Page Actions", pageActionAnalyzer);
		register("Browser Errors", new BrowserErrorsAnalyzer(
				new CallStackContext(aconf, metricGroupFactory.createEndUserErrorsMetricGroup(), callstack)));
		register("Mobile Errors", new MobileErrorAnalyzer(
				new CallStackContext(aconf, metricGroupFactory.createMobileErrorMetricGroup(), callstack)));
		register("Streaming Media", new RealtimeEndUserStreamingMediaAnalyzer(
				new CallStackContext(aconf, metricGroupFactory.createEndUserStreamingMediaMetricGroup(), callstack)));
		// analyzers specific to mobile
		register("Mobile Actions", new RealtimeMobileActionAnalyzer(
				new CallStackContext(aconf, metricGroupFactory.createMobileActionMetricGroup(), callstack)));
		register("Mobile Web Request Response", new RealtimeMobileWebRequestResponseTimeAnalyzer(
				new CallStackContext(aconf, metricGroupFactory.createMobileWebRequestResponseTimeMetricGroup(), callstack)));
		// create visits analyzer and register it for supported metrics
		visitsAnalyzer = new RealtimeEndUserVisitsAnalyzer(aconf, metricGroupFactory, appConfig, visitStore, pathStateUpdateIf);
		// The same visits analyzer instance is registered once per metric group it supports, so it
		// answers under several keys.
		for (MetricGroupReferenceInterface metricGroupRef: visitsAnalyzer.getSupportedMetricGroups()) {
			register(metricGroupRef.getKeyId(), visitsAnalyzer);
		}
		// subscribe the visits and page action analyzers
		subscribedAnalyzers.add(visitsAnalyzer);
		// Only these two analyzers are subscribed; the other registered analyzers are reached by
		// name alone.
		subscribedAnalyzers.add(pageActionAnalyzer);
		// Built on the base class btmGroupingAnalyzer, so grouping values booked through it land
		// in that grouping analyzer.
		this.pageActionGroupingAnalyzer = new PageActionBtGroupingAnalyzer(btmGroupingAnalyzer);
		this.appConfig = appConfig;
	}

	/**
	 * Called by the base class to build the grouping analyzer: a context for the transaction group
	 * metric group is wrapped in an EndUserAnalyzerGroup together with the application config.
	 */
	@Override
	protected AnalyzerGroup createGroupingAnalyzer(Aggregator aconfig, LimitedTimeSeriesRecordProvider timeseriesProvider, SystemIdAware systemInfo,
			MeasureCenterInterface measureCenter, MetricGroupFactory metricGroupFactory, ApplicationConfig appConfig, RTAConfig rtaConf) {
		CallStackContext transactionGroupCs = new CallStackContext(aconfig, timeseriesProvider, systemInfo, measureCenter, rtaConf,
				metricGroupFactory.createTransactionGroupMetricGroup(), callstack);
		return new EndUserAnalyzerGroup(transactionGroupCs, appConfig);
	}

	@Override
	protected void beforeAnalyzeExecPath(ProcessibleRootExecPath execPath) {
		// The cast expects every path handed to this analyzer to be a RootExecPathWithLinks; any
		// other type throws ClassCastException before analysis starts.
		propagateErrorsFromServerPathsToEndUserPath((RootExecPathWithLinks) execPath);
	}

	@Override
	protected void afterAnalyzeExecPath(ProcessibleRootExecPath execPath) {
		// Linked path infos are only needed while this path is analyzed; after error propagation
		// and processTransactions have read them, they are cleared here.
		if (execPath instanceof EndUserRootPath) {
			((EndUserRootPath) execPath).clearLinkedPathsInfos();
		}
	}

	/**
	 * Propagates the failed transaction counts and the error states of the linked server-side paths
	 * to the end-user path.
	 */
	public static void propagateErrorsFromServerPathsToEndUserPath(ProcessibleRootExecPathWithLinks execPath)  {
		// reset the state before going through linked transactions
		execPath.setCountFailedTransaction(0);
		// unique remote path ids - add path failed counts only once per path (to avoid duplicates)
		Set<Object> remotePathIds = new HashSet<Object>();
		// add error counts values from linked sub paths tag info to root path
		for (ProcessibleExecPath path : execPath.getSubPaths()) {
			// A sub path that is not an entry path contributes neither its id nor its counts.
			if (!path.isEntryPath()) {
				// only entry paths are processed
				continue;
			}
			ProcessibleRootExecPath remotePath = path.getRootPath();
			// The id is recorded so that a linked path info with the same downlink id is not
			// counted a second time in the loop below.
			remotePathIds.add(path.getPathIdentifier());
			// Counts add up across paths: two entry sub paths with 1 and 2 failed transactions
			// give 3.
			execPath.addCountFailedTransaction(remotePath.getCountFailedTransaction());
			// The else-if chain takes only the most severe state of each remote path, and flags
			// set by earlier paths are never cleared, so the end-user path ends with every state
			// seen.
			if (remotePath.isPurePathErrorFailingUEMActionDetected()) {
				// Failing UEM User Action includes Transaction Failed - no need to check / assign both
				execPath.setPurePathErrorFailingUEMActionDetected(true);
			} else if (remotePath.isPurePathErrorFailingTransactionDetected()) {
				// Failing transaction includes Error - no need to check / assign both
				execPath.setPurePathErrorFailingTransactionDetected(true);
			} else if (remotePath.isPurePathErrorDetected()) {
				execPath.setPurePathErrorDetected(true);
			}
		}
		// add error counts values from linked transactions tag info to root path as well
		if (execPath instanceof EndUserRootPath) {
			for (RootExecPathInfoForUemCorrelationInterface remoteTa : ((EndUserRootPath) execPath).getLinkedPathsInfos()) {
				// Set.add returns false for an id already seen, so a linked info whose downlink id
				// equals an entry sub path's id adds no count and no state.
				if (remotePathIds.add(remoteTa.getLink().getDownlinkPathIdentifier())) {
					execPath.addCountFailedTransaction(remoteTa.getCountFailedTransaction());
					// The state arrives as an int and is read through PurePathState's static
					// checks, in the same severity order as for sub paths.
					int state = remoteTa.getPurePathState();
					if (PurePathState.isPurePathErrorFailingUEMActionDetected(state)) {
						// Failing UEM User Action includes Transaction Failed - no need to check / assign both
						execPath.setPurePathErrorFailingUEMActionDetected(true);
					} else if (PurePathState.isPurePathErrorFailingTransactionDetected(state)) {
						// Failing transaction includes Error - no need to check / assign both
						execPath.setPurePathErrorFailingTransactionDetected(true);
					} else if (PurePathState.isPurePathErrorDetected(state)) {
						execPath.setPurePathErrorDetected(true);
					}
				}
			}
		}
	}

	@Override
	protected void putPathMeasurements(RealtimeAnalyzerInterface realtimeAnalyzer) {
		// The grouping analyzer is skipped here because processTransactions adds its measurements
		// itself, both to pathMeasurements and to bulkedMeasurements.
		if (realtimeAnalyzer != btmGroupingAnalyzer) {
			// regular analyzers
			super.putPathMeasurements(realtimeAnalyzer);
		} // else do not publish measurements here, but handle it separately
	}

	/**
	 * Take into account user actions from measurements from linked oneagent paths.
	 */
	@Override
	protected void processTransactions(ProcessibleRootExecPath execPath, int pathId, boolean pathPassedIntoRta) {
		// collect linked transactions contribution..
		// and also extract linked oneagent paths user actions measurements
		if (execPath instanceof EndUserRootPath) {
			List<RootExecPathInfoForUemCorrelationInterface> linkedTads = ((EndUserRootPath) execPath).getLinkedPathsInfos();
			// A null or empty list skips accumulation only; the grouping measurements, the visit
			// notification and the base processing below still run.
			if (linkedTads != null && linkedTads.size() > 0) {
				// One accumulator merges the measurements of all linked infos, so a single addAll
				// puts them into pathMeasurements.
				MeasurementAccumulator acc = new MeasurementAccumulator(null);
				for (int i = 0, linkSize = linkedTads.size(); i < linkSize; i++) {
					RootExecPathInfoForUemCorrelationInterface remoteTa = linkedTads.get(i);
					if (remoteTa != null) {
						Map<UniqueMeasureIdentifierInterface, StatCounter> measurements = remoteTa.getAndResetMeasurements();
						if (measurements != null) {
							// grouping values are booked on the root node and removed from the map
							pageActionGroupingAnalyzer.transferGroupingMeasurements(measurements);
							// remaining values are merged and then added as path measurements
							acc.addMeasurements(measurements);
						}
					}
				}
				// add previously collected & merged remote node measurements
				pathMeasurements.addAll(acc.getMeasurements());
			}
		}
		// add last known grouping measurements (potentially empty)
		pathMeasurements.addAll(btmGroupingAnalyzer.getPathMeasurements());
		// The same grouping measurements also go into bulkedMeasurements, and the visit tracker is
		// notified with pathMeasurements already holding the linked and grouping values.
		listAddAll(bulkedMeasurements, btmGroupingAnalyzer.getPathMeasurements().entrySet());
		// book the visit for path analysis
		pathTracker.notifyVisit(ciFacade, execPath, pathMeasurements, appConfig);
		// analyze path for regular measurements
		super.processTransactions(execPath, pathId, pathPassedIntoRta);
	}

	@Override
	protected void processPathMeasurements(ProcessibleRootExecPath execPath, int pathId) {
		// Base processing runs first, so pathMeasurements holds its final entries when the visits
		// are updated.
		super.processPathMeasurements(execPath, pathId);
		// mark the top findings and the error sides on the action node attachment
		applyActionAttachment(execPath);
		// finally we will also update the visits
		if (visitsAnalyzer != null) {
			visitsAnalyzer.updateMeasurements(execPath, pathMeasurements.getEntryList());
		}
	}

	/**
	 * Flags high contributions and error sides on the first node's action attachment; a path with
	 * no first node or no such attachment is left untouched.
	 */
	private void applyActionAttachment(ProcessibleRootExecPath execPath) {

		EuActionNodeAttachment actionAttachment = null;
		if (execPath.getFirstNode() != null) {
			actionAttachment = execPath.getFirstNode().getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
		}
		if (actionAttachment == null) {
			return;
		}

		// Only end-user paths are evaluated, even when an action attachment exists.
		if (execPath.isEndUserPath()) {
			String appName1 = ApplicationNameBeautifier.getApplicationName(execPath);
			// action with attachment - this is the place where we compute top finding
			// let's get first the top finding configuration
			Application app = appConfig.getUEMConfig().getApplication(appName1);
			TopFindingsConfig tfConfig;
			// An unknown application name and an application without a UEM config both fall back
			// to the default application's top findings thresholds.
			if (app == null) {
				// automatic application case
				tfConfig =
					appConfig.getUEMConfig().getDefaultApplication().getAppUEMConfig().getTopFindingsConfig();
			} else if (app.getAppUEMConfig() == null) {
				// default application case
				tfConfig =
					appConfig.getUEMConfig().getDefaultApplication().getAppUEMConfig().getTopFindingsConfig();
			} else {
				// configured application case
				tfConfig = app.getAppUEMConfig().getTopFindingsConfig();
			}

			// Each contribution is compared with its own threshold, and the test is inclusive: 0.5
			// against a threshold of 0.5 sets the flag. Flags are only set here, never cleared.
			if (actionAttachment.getCdnContribution() >= tfConfig.getHighCdnContributionProportion()) {
				actionAttachment.setHighCdnContribution();
			}
			if (actionAttachment.getServerContribution() >= tfConfig.getHighServerContributionProportion()) {
				actionAttachment.setHighServerContribution();
			}
			if (actionAttachment.getNetworkContribution() >= tfConfig.getHighNetworkContributionProportion()) {
				actionAttachment.setHighNetworkContribution();
			}
			if (actionAttachment.getFirstPartyContribution() >= tfConfig.getHighFirstPartyContributionProportion()) {
				actionAttachment.setHighFirstPartyContribution();
			}
			if (actionAttachment.getThirdPartyContribution() >= tfConfig.getHighThirdPartyContributionProportion()) {
				actionAttachment.setHighThirdPartyContribution();
			}

			List<ErrorTransactionType> errorTypesForFailingActions = execPath.getErrorTransactionTypeForFailingUserActions();
			if (!errorTypesForFailingActions.isEmpty()) {
				for (ErrorTransactionType errorCause : errorTypesForFailingActions) {
					// A server-side cause raises the server error count by one for each listed
					// cause, so two such causes add 2; client-side causes only set the flag; enum
					// values not listed change nothing.
					switch (errorCause) {
						case exceptions:
						case http_response_code:
						case logging:
						case php_error:
						case timeout:
							actionAttachment.incServerErrorCount(1);
							actionAttachment.setServerSideError();
							break;
						case browser_error:
						case java_script:
						case mobile_error:
							actionAttachment.setClientSideError();
							break;
					}
				}
			}
		}
	}

	@Override
	public void setApplicationProfileData(ApplicationConfig applicationConfig,
			Iterable<AgentGroupReference> installedInAgentGroups) {
		// The new config is passed to the visits and page action analyzers and then replaces
		// appConfig, so later top findings lookups and visit notifications use it.
		super.setApplicationProfileData(applicationConfig, installedInAgentGroups);
		if (visitsAnalyzer != null) {
			visitsAnalyzer.setApplicationConfig(applicationConfig);
		}
		if (pageActionAnalyzer != null) {
			pageActionAnalyzer.setApplicationConfig(applicationConfig);
		}
		appConfig = applicationConfig;
	}

	@Override
	protected boolean matchesServiceContext(MeasureInterface<?> measure) {
		// Measures of the VISIT service context are accepted on top of those the base class
		// accepts.
		return super.matchesServiceContext(measure) || measure.getServiceContext() == ServiceContext.VISIT;
	}

	@Override
	public void ciFacadeAvailable(CIFacadeInterface facade) {
		this.ciFacade = facade;
	}


}
