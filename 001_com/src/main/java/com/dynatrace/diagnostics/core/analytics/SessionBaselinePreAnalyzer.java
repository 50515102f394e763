/*
 * Replays a stored PurePath session forward through an on-demand path metric analyzer, so that
 * measures collect in an in-memory time series center and, optionally, a percentiles center,
 * driven by a simulated timeline instead of the wall clock. The constructor wires the timeline,
 * measure center, aggregator manager, analyzer driver and subscription manager together. Each exec
 * path start advances the timeline to that path's end time before analysis, and each exec path end
 * flushes the time series center up to that timestamp. With waitForApplications set, no
 * percentiles center is built; instead the analyzer tracks which configured applications still
 * await warmed-up transaction splittings and writes the splitter snapshot when the session
 * finishes. A lock file or an IOException during setup makes the path callbacks return without
 * analysing anything.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.aggregators.DefaultAggregatorManager;
import com.dynatrace.diagnostics.core.aggregators.PercentilesCenter;
import com.dynatrace.diagnostics.core.aggregators.PercentilesCenterInterface;
import com.dynatrace.diagnostics.core.datacenter.RealtimeSubscriptionManager;
import com.dynatrace.diagnostics.core.datacenter.SubscriptionManagerInterface;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.realtime.TransactionSplitter;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.DeltaGeneratorSupport;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.OnDemandRealtimeMetricPathAnalyzerDriver;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricAnalyzer;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureCenter;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesCenter;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesCenterFactory;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesCenterInterface;
import com.dynatrace.diagnostics.core.timeseries.inmem.TimeSeriesFactoryNoTimeslots;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.UEMConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.sessions.AbstractSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.rta.DefaultRTAConfigManager;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.EndUserPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;
import com.dynatrace.diagnostics.util.modern.timeline.SimulatedTimeline;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Yields no result records of its own; its output is the time series and percentiles centers, read
 * through the getters after the session run.
 */
public class SessionBaselinePreAnalyzer
		extends AbstractPurePathBasedAnalyzer {
	private static final Logger logger = LoggerFactory.make();
	private ApplicationConfig applicationConfig;
	/**
	 * Moved only by analyzeExecPathStart to each PurePath end time, so aggregation follows session
	 * time rather than real time.
	 */
	private final SimulatedTimeline simulatedTimeline = new SimulatedTimeline(604800000L, 1L, false);
	private final MeasureCenter measureCenter = new MeasureCenter(false);
	private TimeSeriesCenterInterface timeSeriesCenter;
	private PercentilesCenter percentilesCenter;
	private DefaultAggregatorManager aggregatorManager;
	private OnDemandRealtimeMetricPathAnalyzerDriver metricPathAnalyzerDriver;
	private SubscriptionManagerInterface subscriptionManager;
	private SystemIdProvider systemIdProvider;
	/**
	 * True when the session directory holds the update lock file or setup threw IOException; every
	 * analysis callback tests it first.
	 */
	private boolean locked;
	private final String systemId;
	private final TransactionSplitter transactionSplitter;
	/**
	 * Non-null only in waitForApplications mode; isWarmupComplete reports completion once this set
	 * is empty.
	 */
	private Set<String> expectedApplications;
	private final AbstractSessionMetaData sessionMetaData;
	private PurePathSessionInfo sessionInfo;
	
	/**
	 * Hands the outer systemId to the metric analyzer and the subscription manager.
	 */
	private class SystemIdProvider
			implements SystemIdAware {
		@Override
		public String getSystemId() {
			return systemId;
		}
	}

	public SessionBaselinePreAnalyzer(PurePathSessionReaderInterface ppsri, String systemId, TransactionSplitter transactionSplitter,
			boolean waitForApplications) {
		super(null);
		this.aggregatorManager = new DefaultAggregatorManager();
		this.locked = false;
		this.expectedApplications = null;
		this.systemId = systemId;
		this.transactionSplitter = transactionSplitter;
		// Timestamp validity checking is turned off on the concrete center; the cast requires the
		// factory to return a TimeSeriesCenter.
		this.timeSeriesCenter = TimeSeriesCenterFactory
				.createUnlimitedTimeSeriesCenter(this.simulatedTimeline, new TimeSeriesFactoryNoTimeslots(), this.measureCenter);
		(( TimeSeriesCenter ) this.timeSeriesCenter).setCheckValidTimeStamps(false);
		
		sessionMetaData = ppsri.getSessionInfo();
		// instanceof is false for null, so missing metadata also ends in IllegalArgumentException.
		if (sessionMetaData instanceof PurePathSessionInfo) {
			sessionInfo = (PurePathSessionInfo) sessionMetaData;
		} else {
			throw new IllegalArgumentException(getClass().getName() + " can only be executed on a stored PurePath session");
		}

		try {
			if (sessionInfo != null && sessionInfo.getDirectory() != null) {
				// a lock file in the session directory means the session is being updated; analysis is skipped
				this.locked = new File(sessionInfo.getDirectory(), "sessionupdate.lck").exists();
				// Outside waiting mode, a snapshot already saved in the session directory is
				// loaded; in waiting mode the snapshot is written instead, in
				// analyzeSessionFinished.
				if (!waitForApplications && transactionSplitter != null) {
					transactionSplitter.readSnap(sessionInfo.getDirectory());
				}
			}
			if (this.locked) {
				if (logger.isLoggable(Level.INFO)) {
					logger.info("Session '" + ppsri.getSessionReference() + "' locked.");
				}

				// Leaves applicationConfig, the driver and the subscription manager null, and no
				// time series center is set on the aggregator manager; the callbacks never touch
				// them because they test locked first.
				return;
			}
			this.applicationConfig = ppsri.getApplicationConfig();

			this.systemIdProvider = new SystemIdProvider();
			this.expectedApplications = waitForApplications ? collectApplicationNames(this.applicationConfig) : null;

			this.aggregatorManager.setTimeSeriesCenter(this.timeSeriesCenter);
			// Percentiles are aggregated only when not waiting for applications.
			if (!waitForApplications) {
				this.percentilesCenter = new PercentilesCenter(this.simulatedTimeline, null, 0L, false);
				this.percentilesCenter.setAggregateAllQuantiles();
				this.aggregatorManager.setPercentilesCenter(this.percentilesCenter);
			}

			DefaultRTAConfigManager config = new DefaultRTAConfigManager(applicationConfig);
			this.metricPathAnalyzerDriver =
					new OnDemandRealtimeMetricPathAnalyzerDriver(RealtimeMetricAnalyzer
							.createPathMetricAnalyzer(this.aggregatorManager, this.timeSeriesCenter, this.systemIdProvider, null, applicationConfig, this.measureCenter,
									applicationConfig.getMetricGroupFactory(), false, null, null, transactionSplitter,
									new DeltaGeneratorSupport(10, 1000),
									null, config));
			
			this.subscriptionManager = new RealtimeSubscriptionManager(this.timeSeriesCenter, this.metricPathAnalyzerDriver.get(), null,
					this.systemIdProvider);
			// Measures must be subscribed here, before any path reaches the driver.
			this.subscriptionManager.syncSubscription(ppsri, this.applicationConfig.getMeasureSubscription(), true);
		} catch (IOException e) {
			this.locked = true;
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe("cannot load application from file session");
			}
		}
	}

	@Override
	public SessionReadDirection getSessionReadDirection() {
		// Forward reading hands advanceTo the path end times in session order.
		return SessionReadDirection.Forward;
	}

	@Override
	public boolean previewAnalysisResult() {
		return false;
	}

	@Override
	public boolean analyzeExecPathStart(RootExecPathInterface repi, SessionBasedPurePathDataProvider provider)
			throws IOException {
		if (this.locked) {
			return true;
		}

		// The root path is prepared before the timeline moves, and the driver sees the start only
		// after the timeline sits at this path's end time.
		this.metricPathAnalyzerDriver.prepareRootPath(repi, provider);
		long purePathEndTime = repi.getPurePathEndTime();
		try {
			simulatedTimeline.advanceTo(purePathEndTime);
		} catch (InterruptedException e) {
			// Restores the interrupt flag and still analyses the path, possibly with the timeline
			// not advanced.
			Thread.currentThread().interrupt();
		}
		this.metricPathAnalyzerDriver.analyzeExecPathStart(repi, getProcessType());
		
		// A locked instance returns true above; without expected applications this is always
		// false.
		return isWarmupComplete();
	}

	/**
	 * Incremented only inside the FINE logging branch, so it counts nothing when that level is
	 * off.
	 */
	int analyzedPathCount = 0;
	@Override
	public void analyzeExecPathEnd(RootExecPathInterface repi, SessionBasedPurePathDataProvider provider,
			SessionBasedPurePathDataUpdater updater) {
		if (this.locked) {
			return;
		}

		this.metricPathAnalyzerDriver.analyzeExecPathEnd(repi, getProcessType());
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("analyzing #: " + (analyzedPathCount++) + repi.toString() + " end date: " + new Date(repi.getPurePathEndTime()));
		}
		
		// Flushes up to the timestamp set by the latest analyzeExecPathStart, that is, this path's
		// end time.
		this.timeSeriesCenter.offlineFlush(this.simulatedTimeline.getCurrentTimestamp(), false);
	}

	/**
	 * Process type passed to the driver on every exec path start and end; subclasses may override
	 * it.
	 */
	protected int getProcessType() {
		return 5;
	}

	@Override
	public boolean analyzeSubPathStart(ExecPathInterface epi, ExecPathNodeInterface epni,
			SessionBasedNodeDataProvider provider, boolean flag)
			throws IOException {
		if (this.locked) {
			return true;
		}

		// Node attachments are read before the driver sees the node.
		provider.readNodeAttachments();
		this.metricPathAnalyzerDriver.analyzeSubPathStart(epi, epni);
		// Unlike the locked case above, a normal run returns false here.
		return false;
	}

	@Override
	public void analyzeSubPathEnd(ExecPathInterface epi, ExecPathNodeInterface epni,
			SessionBasedNodeDataProvider provider)
			throws IOException {
		if (this.locked) {
			return;
		}

		provider.readNodeAttachments();
		this.metricPathAnalyzerDriver.analyzeSubPathEnd(epi, epni);
	}

	@Override
	public void analyzeExecPathNode(ExecPathNodeInterface epni, SessionBasedNodeDataProvider provider)
			throws IOException {
		if (this.locked) {
			return;
		}

		provider.readNodeAttachments();
		this.metricPathAnalyzerDriver.clearStateAndAnalyzeNode(epni);
	}

	@Override
	protected void finalize()
			throws Throwable {
		// shutdown is repeatable because it nulls each field it shuts down.
		shutdown();
		super.finalize();
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		return 0;
	}

	@Override
	public Collection<AnalyzerResultRecordInterface> getRecords() {
		return new ArrayList<>(0);
	}

	/**
	 * Returns null after shutdown, since shutdown clears aggregatorManager.
	 */
	public TimeSeriesCenterInterface getTimeSeriesCenter() {
		if (this.aggregatorManager == null) {
			return null;
		}
		return this.aggregatorManager.getTimeSeriesCenter();
	}

	public PercentilesCenterInterface getPercentilesCenter() {
		if (this.aggregatorManager == null) {
			return null;
		}
		return this.aggregatorManager.getPercentilesCenter();
	}

	@Override
	public boolean alwaysPassLinkNodes() {
		return true;
	}

	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		// The analyzer is given a single criterion, an EndUserPathMetaInfoFilterCriterion.
		return AbstractFilterCriterion.list(new AbstractFilterCriterion[] { new EndUserPathMetaInfoFilterCriterion(true, true) });
	}

	/**
	 * The aggregator manager, time series center and percentiles center are each shut down once
	 * and then nulled; the driver and subscription manager are only dropped.
	 */
	public void shutdown() {
		if (this.aggregatorManager != null) {
			this.aggregatorManager.shutdown();
			this.aggregatorManager = null;
		}
		if (this.timeSeriesCenter != null) {
			this.timeSeriesCenter.shutdown();
			this.timeSeriesCenter = null;
		}
		if (this.percentilesCenter != null) {
			this.percentilesCenter.shutdown();
			this.percentilesCenter = null;
		}
		this.metricPathAnalyzerDriver = null;
		this.subscriptionManager = null;
	}

	/**
	 * Gathers configured, autodetected and default application names; the set removes repeats, so
	 * configured {A}, autodetected {A, B} and default X give {A, B, X}.
	 */
	private static Set<String> collectApplicationNames(ApplicationConfig appConfig) {
		Set<String> appNames = New.HashSet();
		UEMConfig uemConfig = appConfig.getUEMConfig();
		for (Application app : uemConfig.getApplications()) {
			appNames.add(app.getName());
		}
		for (Application app : uemConfig.getAutodetectedApplications()) {
			appNames.add(app.getName());
		}
		Application collectedOtherApps = uemConfig.getDefaultApplication();
		appNames.add(collectedOtherApps.getName());

		return appNames;
	}

	private boolean isWarmupComplete() {
		// Without a splitter or outside waiting mode there is nothing to wait for, and the method
		// returns false.
		if (this.transactionSplitter != null && this.expectedApplications != null) {
			Set<String> warmedupApps =
					this.transactionSplitter.removeWarmedupApplications(this.systemId, this.expectedApplications);
			// Logs only when the splitter returns a non-null set, showing which applications are
			// still outstanding.
			if (warmedupApps != null) {
				logger.info("Transaction splittings for applications warmed up: " + warmedupApps + " - still waiting for: " + this.expectedApplications);
			}
			return this.expectedApplications.isEmpty();
		}

		return false;
	}

	@Override
	public void analyzeSessionFinished() {
		// The snapshot is written only in waiting mode, which is the mode that gathers warm-up
		// state rather than reading it.
		if (sessionInfo != null && sessionInfo.getDirectory() != null && this.transactionSplitter != null
				&& this.expectedApplications != null) {
			this.transactionSplitter.writeSnap(sessionInfo.getDirectory());
		}
	}

	@Override
	public SessionReadingOptions getDeserializationOptions() {
		return new SessionReadingOptions(true, true, true, true, false, false);
	}
}
