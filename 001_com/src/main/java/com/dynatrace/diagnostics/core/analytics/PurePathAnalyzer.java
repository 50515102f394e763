package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.SessionConfigProvider;
import com.dynatrace.diagnostics.core.datacenter.RealtimeSubscriptionManager;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.ppnamer.PurePathNamerFactory;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathState;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStoreFactoryImpl;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.DeltaGeneratorSupport;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.OnDemandRealtimeMetricPathAnalyzerDriver;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricPathAnalyzerInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeUtils;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureCenter;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesCenterFactory;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesCenterInterface;
import com.dynatrace.diagnostics.global.AggregatorType;
import com.dynatrace.diagnostics.global.AggregatorTypeDouble;
import com.dynatrace.diagnostics.global.CoreMeasureReferenceInterface;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.PurePathFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application.ApplicationFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application.ApplicationMatcherInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.rta.DefaultRTAConfigManager;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.EndUserPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.PathStateFilterCriterion;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.PathInfoInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.types.purepath.ThresholdViolationType;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Analyzer collecting {@link PathInfoInterface} records. If measures are
 * selected by a {@link PurePathFilterCriterion}, a realtime measure
 * subscription is set up and only paths whose {@link StatCounter} measures
 * match the selection are collected. Filters on failed transactions or failed
 * page actions select paths by their error state instead.
 */
public class PurePathAnalyzer extends AbstractPurePathBasedAnalyzer {

	/** {@link Logger} instance */
	private static final Logger logger = Logger
			.getLogger(PurePathAnalyzer.class.getName());

	/** result records */
	private final ArrayList<PathInfoInterface> records = new ArrayList<PathInfoInterface>();

	/** true once the measure subscription has been set up */
	boolean subscriptionSetUp = false;

	/**
	 * Built on the first path that needs the measure subscription. It stays null when no measures
	 * are selected or an error-state filter is active; shouldSkipProcessing keeps the node
	 * callbacks off it in those cases.
	 */
	private OnDemandRealtimeMetricPathAnalyzerDriver analyzerDriver = null;

	/**
	 * Copy of the selected measure map, set only when a non-empty selection is found. Once
	 * non-null, later calls to collectSelectedMeasures leave it and the failed flags unchanged.
	 */
	private Map<CoreMeasureReferenceInterface<?>, AggregatorTypeDouble> selectedMeasures;

	/**
	 * true if a
	 * {@link com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.PurePathFilterCriterion}
	 * of the filter provided selected measures
	 */
	private boolean hasSelectedMeasures = false;

	/**
	 * If the filter specifies this
	 * {@link com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.PurePathFilterCriterion}
	 * with failed transactions selection then this is true
	 */
	private boolean failedTransactionFilter = false;

	/**
	 * If the filter specifies this
	 * {@link com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.PurePathFilterCriterion}
	 * with failed page actions selection then this is true
	 */
	private boolean failedPageActionFilter = false;

	/**
	 * an application matcher built from external filters
	 */
	private ApplicationMatcherInterface applicationMatcher = null;

	/** configurable flag for which paths to show */
	protected final boolean showProcessingPaths;

	/**
	 * Set by initialize and read lazily by the SystemIdAware built in analyzeExecPathStart, so
	 * initialize must run before the subscription is set up.
	 */
	private SessionReference sessionReference;
	private ApplicationConfig applicationConfig;

	/**
	 * creates a {@link PurePathAnalyzer} for the given parameters
	 * 
	 * @param parameters
	 *            analyzer parameters to apply
	 */
	public PurePathAnalyzer(final AnalyzerParameters parameters) {
		super(parameters);
		// Parameters of any other type fall back to showing processing paths.
		// PurePathAnalyzerParameters itself defaults to false.
		if (parameters instanceof PurePathAnalyzerParameters) {
			showProcessingPaths = ((PurePathAnalyzerParameters) parameters)
					.isShowProcessingPaths();
		} else {
			showProcessingPaths = true;
		}

	}

	/**
	 * @return {@link SessionReadDirection#Backward} always
	 */
	@Override
	public SessionReadDirection getSessionReadDirection() {
		return SessionReadDirection.Backward;
	}

	/**
	 * @return false
	 */
	@Override
	public boolean previewAnalysisResult() {
		return false;
	}

	/**
	 * Measures are collected before the application matcher is built. Both steps keep their first
	 * result, so the first filter carrying a selection or an application criterion wins.
	 */
	@Override
	public void applyExternalFilters(final FilterConfigInterface fci) {
		// apply what is possible and usefull here

		// get all necessary informations from filter criteria of this dashlet
		// if this analyzer uses a measure subscription

		collectSelectedMeasures(fci);

		applyApplicationFilter(fci);
	}

	private void applyApplicationFilter(final FilterConfigInterface fci) {
		// get the application filter from the filter structure
		if (applicationMatcher == null && fci != null) {
			// Only one ApplicationFilterCriterion is asked for. Without one the matcher stays null
			// and every application is accepted.
			final ApplicationFilterCriterion appCrit = fci
					.getCriterion(ApplicationFilterCriterion.class);
			if (appCrit != null) {
				this.applicationMatcher = appCrit.createMatcher();
			}
		}
	}

	/**
	 * collects the selected measures of the filter's
	 * {@link PurePathFilterCriterion}s and detects failed transaction and
	 * failed page action filters
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void collectSelectedMeasures(final FilterConfigInterface fci) {
		// check if the selected measures were already collected
		if (selectedMeasures != null) {
			// After a selection was found, repeated filter applications keep it and the derived
			// failed-filter flags.
			return;
		}

		final Collection<PurePathFilterCriterion> purePathcriteria = (Collection<PurePathFilterCriterion>) (Collection) fci
				.getCriteria(PurePathFilterCriterion.class);
		// Only criteria in selectedMeasures mode with a non-empty map count. If several qualify,
		// the last one replaces the map while the failed flags accumulate and are never reset.
		for (final PurePathFilterCriterion pathcrit : purePathcriteria) {
			if (pathcrit != null
					&& pathcrit.getMode() == PurePathFilterCriterion.PurePathFilterMode.selectedMeasures) {
				// get all measures from this criterion
				final Map<CoreMeasureReferenceInterface<?>, AggregatorTypeDouble> tmpMap = (Map<CoreMeasureReferenceInterface<?>, AggregatorTypeDouble>) (Map) pathcrit
						.getSelectedMeasurements();

				if (tmpMap != null && !tmpMap.isEmpty()) {
					// the selected measures are copied into a new
					// map
					this.selectedMeasures = new HashMap<CoreMeasureReferenceInterface<?>, AggregatorTypeDouble>(
							tmpMap);
					for (final CoreMeasureReferenceInterface<?> cmri : this.selectedMeasures
							.keySet()) {

						if (cmri == null) {
							continue;
						}
						final String metricGroupKeyId = cmri
								.getMetricGroupKeyId();
						final String metricKeyId = cmri.getMetricKeyId();
						// Only error detection measures can switch on a failed filter. All other
						// measures are left to the measure subscription.
						if (!isErrorDetectionGroup(metricGroupKeyId)) {
							continue;
						}

						// failed transactions filter
						if (!failedTransactionFilter) {
							failedTransactionFilter = isFailedTransactionMetric(metricKeyId);
						}

						if (!failedPageActionFilter) {
							failedPageActionFilter = isFailedPageActionMetric(metricKeyId);
						}

						// Once both flags are set, the remaining keys cannot change anything.
						if (failedTransactionFilter && failedPageActionFilter) {
							break;
						}
					}
					// Set even when no error measure was found, so such a selection goes through
					// the measure subscription.
					this.hasSelectedMeasures = true;
				}
			}
		}
	}

	private boolean isErrorDetectionGroup(final String value) {
		return "Error Detection".equals(value);
	}

	private boolean isFailedTransactionMetric(final String value) {
		return ("Failed Transaction Count".equals(value) || "Failed Transaction Percentage"
				.equals(value));
	}

	private boolean isFailedPageActionMetric(final String value) {
		return ("Failed Page Action Count".equals(value) || "Failed Page Action Percentage"
				.equals(value));
	}

	/**
	 * stores the session reference and application configuration of the
	 * given provider
	 */
	@Override
	protected void initialize(final SessionConfigProvider provider)
			throws IOException {
		this.sessionReference = provider.getSessionReference();
		this.applicationConfig = provider.getApplicationConfig();
	}

	/**
	 * extracts the relevant informations of the given path as configured by the
	 * analyzer and application parameters into a {@link PathInfoInterface}
	 * record
	 */
	@Override
	public boolean analyzeExecPathStart(final RootExecPathInterface repi,
			final SessionBasedPurePathDataProvider pathProvider)
			throws IOException {

		// load path information
		final PathInfoInterface pii = createPathInfo(repi, pathProvider);

		// in case of failed creation -> continue
		if (pii == null) {
			// Returns true whenever the path is fully handled here. It returns false only after
			// the path was handed to the analyzer driver.
			return true;
		}

		// path info without subscription
		if (!hasSelectedMeasures) {
			// Without a measure selection, every path accepted by the application matcher is
			// recorded at its start.
			this.records.add(pii);
			return true;
		}

		// if we have a filter on error transactions
		if (failedTransactionFilter || failedPageActionFilter) {
			// Error-state filters decide from the path state alone, and the subscription is never
			// built for them. A failed page action only counts on end user paths.
			if (failedTransactionFilter
					&& PurePathState.isPurePathErrorFailingTransactionDetected(pii
							.getState())) {
				this.records.add(pii);
			} else if (this.failedPageActionFilter
					&& repi.isEndUserPath()
					&& PurePathState
							.isPurePathErrorFailingUEMActionDetected(pii
									.getState())) {
				this.records.add(pii);
			}
			return true;
		}

		if (!this.subscriptionSetUp) {

			// Without an application configuration nothing can be subscribed. The path is dropped,
			// and setup is tried again on the next path.
			if (this.applicationConfig == null) {
				return true;
			}

			// we need a dummy system id aware
			final SystemIdAware systemIdAware = new SystemIdAware() {
				@Override
				public String getSystemId() {
					return sessionReference.getUniqueSessionId();
				}
			};

			final MeasureCenter center = new MeasureCenter(false);
			final TimeSeriesCenterInterface tsci = TimeSeriesCenterFactory
					.createUnlimitedTimeSeriesCenter();

			final DefaultRTAConfigManager manager = new DefaultRTAConfigManager(
					applicationConfig);

			final VisitStoreFactoryImpl factory = new VisitStoreFactoryImpl(tsci);

			final VisitStore store = factory.createVisitStore(tsci,
					systemIdAware, applicationConfig.getMetricGroupFactory(),
					center, applicationConfig, 1L, null, null, manager);
			final RealtimeMetricPathAnalyzerInterface analyzer = RealtimeMetricAnalyzer
					.createPathMetricAnalyzer(tsci, tsci, systemIdAware, null,
							this.applicationConfig, center, this.applicationConfig.getMetricGroupFactory(), false, store, null,
							null, new DeltaGeneratorSupport(1, 1000), null,
							manager);
			this.analyzerDriver = new OnDemandRealtimeMetricPathAnalyzerDriver(
					analyzer);

			// Subscribes the driver's analyzer to the application's full measure subscription;
			// this is narrowed below unless a group forbids it.
			new RealtimeSubscriptionManager(tsci, analyzerDriver.get(), null,
					systemIdAware).syncSubscription(null,
					this.applicationConfig.getMeasureSubscription(), true);

			boolean noFilter = false;
			final Set<String> analyzerIds = new HashSet<String>();
			for (final CoreMeasureReferenceInterface<?> cmri : this.selectedMeasures
					.keySet()) {
				if (cmri == null) {
					continue;
				}
				final String metricGroupKeyId = cmri.getMetricGroupKeyId();
				if (metricGroupKeyId == null) {
					continue;
				}
				// A selected measure from any of these groups keeps all subscribed analyzers.
				// Otherwise only analyzers whose ids equal the selected group key ids are kept.
				if ("Business Transaction Evaluation/Filter/Grouping Values"
						.equals(metricGroupKeyId)
						|| "Visits".equals(metricGroupKeyId)
						|| "Business Transaction Results"
								.equals(metricGroupKeyId)
						|| "Error Detection".equals(metricGroupKeyId)
						|| "Threshold Violations".equals(metricGroupKeyId)) { // $NON-NLS-1$
					noFilter = true;
				}
				analyzerIds.add(cmri.getMetricGroupKeyId());
			}

			if (!noFilter) {
				this.analyzerDriver
						.keepSubscribedAnalyzersByAnalyzerIds(analyzerIds);
			}

			// Setup runs once per analyzer, on the first path that reaches it with an application
			// configuration.
			this.subscriptionSetUp = true;
		}

		// The driver needs the first node attached to the path; readFirstNode is relied on to
		// attach it.
		if (repi.getFirstNode() == null) {
			pathProvider.readFirstNode();
			assert repi.getFirstNode() != null: "readFirstNode didn't set the read node to the execPath it belongs to"; //$NON-NLS-1$
		}

		this.analyzerDriver.analyzeExecPathStart(repi, 0);

		// The path is recorded or dropped only in analyzeExecPathEnd, from the measurements the
		// driver gathered.
		return false;

	}

	private PathInfoInterface createPathInfo(
			final RootExecPathInterface repi,
			final SessionBasedPurePathDataProvider pathProvider)
			throws IOException {
		final PathInfoInterface pii;
		// A path whose beautified application name the matcher rejects yields null and is never
		// recorded.
		if (this.applicationMatcher != null) {
			final String name = ApplicationNameBeautifier
					.getApplicationName(repi);
			if (this.applicationMatcher.matches(name)) {
				pii = new PathInfo(repi, pathProvider
						.readBusinessTransactionData(), true);

			} else {
				// does not match any application
				return null;
			}
		} else {
			pii = new PathInfo(repi, pathProvider
					.readBusinessTransactionData(), true);
		}

		// May be null. In that case no client IP is set.
		final ExecPathNodeInterface epni = pathProvider.readFirstNode();

		if (pii.getTagValue() == "<no name>") {
			final String invokeStr = PurePathNamerFactory
					.getForAndInvoke(epni);
			if (invokeStr != null) {
				pii.setTagValue(invokeStr);
			}
		}
		if (epni != null) {
			final WebRequestNodeAttachment wrna = epni
					.getFirstNodeAttachment(WebRequestNodeAttachment.TYPE);
			if (wrna != null) {
				pii.setClientIp(wrna.getClientIP());
			}
		}
		pii.setVisitId(repi.getVisitId());
		return pii;
	}

	/**
	 * invokes {@link OnDemandRealtimeMetricPathAnalyzerDriver#analyzeSubPathStart(ExecPathInterface, ExecPathNodeInterface)}
	 * if some measure subscription is active!
	 */
	@Override
	public boolean analyzeSubPathStart(final ExecPathInterface subPath,
			final ExecPathNodeInterface execPathNode,
			final SessionBasedNodeDataProvider nodeAttProvider, final boolean final_) throws IOException {

		// True exactly when analyzeExecPathStart never builds the driver for this filter setup.
		if (shouldSkipProcessing()) {
			return false;
		}

		// read all attachments
		nodeAttProvider.readNodeAttachments();

		// Attachments are loaded first so the driver sees them with the node.
		this.analyzerDriver.analyzeSubPathStart(subPath, execPathNode);

		return false;
	}

	/**
	 * invokes {@link OnDemandRealtimeMetricPathAnalyzerDriver#analyzeExecPathNode(ExecPathNodeInterface)}
	 * if some measure subscription is active!
	 */
	@Override
	public void analyzeExecPathNode(final ExecPathNodeInterface execPathNode,
			final SessionBasedNodeDataProvider nodeAttProvider)
			throws IOException {
		if (shouldSkipProcessing()) {
			return;
		}

		// read all attachments
		nodeAttProvider.readNodeAttachments();
		this.analyzerDriver.analyzeExecPathNode(execPathNode);
	}

	/**
	 * invokes {@link OnDemandRealtimeMetricPathAnalyzerDriver#analyzeSubPathEnd(ExecPathInterface, ExecPathNodeInterface)}
	 * if some measure subscription is active!
	 */
	@Override
	public void analyzeSubPathEnd(final ExecPathInterface subPath,
			final ExecPathNodeInterface lastNode,
			final SessionBasedNodeDataProvider nodeAttProvider)
			throws IOException {

		if (shouldSkipProcessing()) {
			return;
		}

		// read all attachments
		nodeAttProvider.readNodeAttachments();

		this.analyzerDriver.analyzeSubPathEnd(subPath, lastNode);
	}

	/**
	 * creates a {@link PathInfoInterface} only if some measure subscription is
	 * active and the gathered measure information actually match.
	 */
	@Override
	public void analyzeExecPathEnd(final RootExecPathInterface repi,
			final SessionBasedPurePathDataProvider pathProvider,
			final SessionBasedPurePathDataUpdater pathUpdater)
			throws IOException {

		if (shouldSkipProcessing()) {
			return;
		}

		this.analyzerDriver.analyzeExecPathEnd(repi, 16);

		// A path is recorded at its end only if a gathered measurement violates a selected
		// measure. The PathInfo is built again here, so the application matcher applies a second
		// time.
		if (hasMatchingPathMeasurements()) {
			try {
				final PathInfoInterface pii = createPathInfo(repi, pathProvider);
				if (pii != null) {
					this.records.add(pii);
				}
			} catch (final SerializationException se) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.severe("cannot purepath info for "
							+ repi.toString());
				}
			}
		}
	}

	/**
	 * Internal method: checks if the current path's {@link StatCounter}s
	 * correspond to the selected measures and are violated
	 * 
	 * @return true in case some {@link StatCounter} matching some selected
	 *         measure is violated in the current path
	 */
	private boolean hasMatchingPathMeasurements() {
		// check if we have measurements for this path
		final Map<UniqueMeasureIdentifierInterface, StatCounter> pathMeasures = this.analyzerDriver
				.getPathMeasurements();

		// A path without measurements is never recorded.
		if (pathMeasures == null || pathMeasures.isEmpty()) {
			return false;
		}

		for (final Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> entry : pathMeasures
				.entrySet()) {
			if (entry != null && entry.getKey() != null
					&& entry.getValue() != null
					&& entry.getKey().getMeasureReference() != null
					&& isMeasureViolated(entry.getKey(), entry.getValue())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * checks whether the given statistics violate the aggregation or the
	 * thresholds of a matching selected measure
	 * 
	 * @param measure
	 *            measure the statistics belong to
	 * @param stats
	 *            statistics gathered for the path
	 * @return true if a matching selected measure is violated
	 */
	private boolean isMeasureViolated(
			final UniqueMeasureIdentifierInterface measure,
			final StatCounter stats) {
		final MeasureReferenceInterface measureRef = measure
				.getMeasureReference();
		for (final Map.Entry<CoreMeasureReferenceInterface<?>, AggregatorTypeDouble> entry : this.selectedMeasures
				.entrySet()) {
			// Only selected measures equal to the path measure's reference are evaluated. The
			// first one with count, sum or avg decides the result outright, even when that result
			// is false.
			if (entry != null && entry.getKey() != null
					&& entry.getValue() != null
					&& entry.getKey().equalsInstanceOf(measureRef)) {

				final AggregatorType aggrType = entry.getValue().getAggr();

				final double statValue = RealtimeUtils
						.getTransactionMeasurement(stats, aggrType);

				// For count, sum and avg any positive value matches; the selected value and the
				// thresholds are ignored.
				if (aggrType == AggregatorType.count) {
					return stats.getCount() > 0;
				} else if (aggrType == AggregatorType.sum) {
					return stats.getSum() > 0.0;
				} else if (aggrType == AggregatorType.avg) {
					return stats.getAvg() > 0.0;
				} else {

					// For other aggregations, the measure's own thresholds give the direction and
					// the selected value gives the bound.
					final ThresholdViolationType thresholdViolation = RealtimeUtils
							.checkThresholds(statValue, measure);

					final boolean violated;
					if (thresholdViolation == ThresholdViolationType.upperSevere
							|| thresholdViolation == ThresholdViolationType.upperWarning) {
						// Upper violation: with a selected value of 2.7 the bound is floor 2, so a
						// value of 2.0 matches.
						violated = statValue >= Math.floor(entry.getValue()
								.getDbl());
					} else if (thresholdViolation == ThresholdViolationType.lowerSevere
							|| thresholdViolation == ThresholdViolationType.lowerWarning) {
						// Lower violation: with a selected value of 2.3 the bound is ceil 3, so a
						// value of 3.0 matches.
						violated = statValue <= Math.ceil(entry.getValue()
								.getDbl());
					} else {
						// A value inside the thresholds never matches, whatever the selected
						// value.
						violated = false;
					}
					if (violated) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * @return records collected so far.
	 */
	@Override
	public int getCurrentNumberOfResultRecords() {
		return this.records.size();
	}

	/**
	 * @return collected records
	 */
	@Override
	public Collection<PathInfoInterface> getRecords() {
		// Returns the live list. Paths analyzed later keep appending to it.
		return this.records;
	}

	/**
	 * @return some preconfigured filters corresponding to this analyzer and its
	 *         purpose
	 */
	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		// The path state criterion follows showProcessingPaths.
		return Arrays
				.asList(new AbstractFilterCriterion[] {
						new EndUserPathMetaInfoFilterCriterion(false, true),
						new PathStateFilterCriterion(this.showProcessingPaths, true) });
	}

	/**
	 * @return true if no measure subscription is used for the analysis
	 */
	private boolean shouldSkipProcessing() {
		// True without a measure selection, or when an error-state filter replaces the
		// subscription.
		return !this.hasSelectedMeasures || this.failedTransactionFilter
				|| this.failedPageActionFilter;
	}
}
