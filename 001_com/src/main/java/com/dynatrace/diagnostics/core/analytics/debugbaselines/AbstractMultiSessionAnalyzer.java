/*
 * Drives a realtime metric path analyzer over PurePaths from recorded sessions, producing measures
 * through the injected aggregator instead of result records. initialize rejects a session that has
 * a lock file, then builds the on-demand driver and a subscription manager around it from the
 * session's application config. It must run before any analyze call, since every analyze method
 * uses the driver. For each root path the simulated timeline is advanced to the path's end time,
 * the driver handles path start, sub-paths, nodes and path end, and the shared progress wrapper
 * counts one step and reports cancellation.
 */
package com.dynatrace.diagnostics.core.analytics.debugbaselines;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.analytics.AbstractPurePathBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.SessionConfigProvider;
import com.dynatrace.diagnostics.core.common.Clearable;
import com.dynatrace.diagnostics.core.datacenter.RealtimeSubscriptionManager;
import com.dynatrace.diagnostics.core.datacenter.SubscriptionManagerInterface;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.realtime.TransactionSplitter;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.DeltaGeneratorSupport;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.OnDemandRealtimeMetricPathAnalyzerDriver;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricAnalyzer;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureCenter;
import com.dynatrace.diagnostics.core.timeseries.LimitedTimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.dbagent.DbAgentSystemProfileProvider;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.rta.DefaultRTAConfigManager;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.EndUserPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;
import com.dynatrace.diagnostics.util.modern.timeline.SimulatedTimeline;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Logger;

/**
 * Base class for all analyzers that need to process multiple sessions at once.
 *
 */
public abstract class AbstractMultiSessionAnalyzer extends AbstractPurePathBasedAnalyzer {

	private final static Logger logger = LoggerFactory.make();

	/**
	 * Passed unchanged as the process type to every driver start and end call.
	 */
	protected final int processType = 5;
	protected final TransactionSplitter transactionSplitter;
	protected final SimulatedTimeline timeline;
	protected final MultiSessionProgressInfoWrapper progressInfo;
	protected final SystemIdAware systemIdProvider;
	protected final Aggregator aggregator;
	/**
	 * Created in initialize and null until then, so no analyze method may run before it.
	 */
	protected OnDemandRealtimeMetricPathAnalyzerDriver realtimeMetricAnalyzer;
	protected SubscriptionManagerInterface subscriptionManager;
	protected PurePathSessionInfo sessionInfo;
	protected ApplicationConfig applicationConfig;

	/**
	 * These three are held only to build the metric analyzer and subscription manager in
	 * initialize.
	 */
	private final LimitedTimeSeriesRecordProvider recordProvider;
	private final Clearable clearable;
	private final DbAgentSystemProfileProvider profileProvider;


	/**
	 * Only stores the collaborators and hands null to the superclass; nothing session-specific is
	 * set up until initialize.
	 */
	public AbstractMultiSessionAnalyzer(MultiSessionProgressInfoWrapper progressInfo, SystemIdAware systemIdProvider,
										TransactionSplitter transactionSplitter, Aggregator aggregator, Clearable clearable,
										LimitedTimeSeriesRecordProvider recordProvider, SimulatedTimeline timeline,
										DbAgentSystemProfileProvider profileProvider) throws IOException {
		super(null);

		this.progressInfo = progressInfo;
		this.systemIdProvider = systemIdProvider;
		this.transactionSplitter = transactionSplitter;
		this.aggregator = aggregator;
		this.timeline = timeline;

		this.recordProvider = recordProvider;
		this.clearable = clearable;
		this.profileProvider = profileProvider;
	}


	@Override
	protected void initialize(final SessionConfigProvider config) throws IOException {
		ApplicationConfig applicationConfig = config.getApplicationConfig();
		SessionReference sessionRef = config.getSessionReference();
		sessionInfo = (PurePathSessionInfo) config.getSessionMetadata();

		// A sessionupdate.lck file in the session directory is treated as a lock: the session is
		// logged and IllegalStateException aborts initialization, with only sessionInfo set by
		// then.
		if (new File(sessionInfo.getDirectory(), "sessionupdate.lck").exists()) {
			String message = "Session '" + sessionRef + "' locked.";
			logger.info(message);
			throw new IllegalStateException(message);
		}

		this.applicationConfig = applicationConfig;


		// Builds a path metric analyzer fed by this instance's aggregator, record provider,
		// transaction splitter and profile provider, plus a new measure center, delta generator
		// and RTA config manager, and wraps it in the driver that every analyze method uses.
		realtimeMetricAnalyzer = new OnDemandRealtimeMetricPathAnalyzerDriver(RealtimeMetricAnalyzer.createPathMetricAnalyzer(aggregator,
				recordProvider, systemIdProvider, null,
				this.applicationConfig, new MeasureCenter(false),
				this.applicationConfig.getMetricGroupFactory(), false, null, null, transactionSplitter,
				new DeltaGeneratorSupport(10, 1000), profileProvider, new DefaultRTAConfigManager(this.applicationConfig)));
		// The subscription manager works on the same analyzer instance that the driver wraps, and
		// it is synced once with the application's measure subscription.
		subscriptionManager = new RealtimeSubscriptionManager(clearable, realtimeMetricAnalyzer.get(), null, systemIdProvider);
		subscriptionManager.syncSubscription(null, this.applicationConfig.getMeasureSubscription(), true);
	}

	/**
	 * Results go to the aggregator, so no records are kept or returned here.
	 */
	@Override
	public Collection<? extends AnalyzerResultRecordInterface> getRecords() {
		return Collections.emptyList();
	}


	@Override
	public int getCurrentNumberOfResultRecords() {
		return 0;
	}


	/**
	 * End time of the last root path seen; it is static, so every instance shares it.
	 */
	private static long previousPathEndTime = 0;

	@Override
	public boolean analyzeExecPathStart(RootExecPathInterface currentPath, SessionBasedPurePathDataProvider dataProvider) throws IOException {
		realtimeMetricAnalyzer.prepareRootPath(currentPath, dataProvider);

		// Out-of-order paths are only logged, and only when they are more than 15 minutes (900000
		// ms) earlier: a previous end of 1000000 and a current end of 50000 differ by 950000 and
		// warn. The path is still analyzed and becomes the new reference.
		long purePathEndTime = currentPath.getPurePathEndTime();
		if (purePathEndTime < previousPathEndTime) {
			if (previousPathEndTime - purePathEndTime > 15 * 60 * 1000) {
				logger.warning("Current path timestamp is more than 15 minutes smaller than previous one.");
			}
		}
		previousPathEndTime = purePathEndTime;

		try {
			// The simulated timeline is moved to the path's end time before the driver analyzes
			// the path. If interrupted, the interrupt flag is kept and analysis continues.
			timeline.advanceTo(purePathEndTime);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		// The path is counted after the driver has analyzed its start, and the return value is the
		// wrapped progress info's cancel state.
		realtimeMetricAnalyzer.analyzeExecPathStart(currentPath, processType);
		progressInfo.incProgress();
		return progressInfo.isCanceled();
	}

	@Override
	public void analyzeExecPathEnd(RootExecPathInterface currentPath, SessionBasedPurePathDataProvider dataProvider, SessionBasedPurePathDataUpdater pathUpdater) {
		realtimeMetricAnalyzer.analyzeExecPathEnd(currentPath, processType);
	}

	@Override
	protected boolean analyzeSubPathStart(ExecPathInterface purePath, ExecPathNodeInterface purePathNode, SessionBasedNodeDataProvider dataProvider, boolean b) throws IOException {
		// Node attachments are read before the driver sees the node; this method returns false in
		// every case.
		dataProvider.readNodeAttachments();

		realtimeMetricAnalyzer.analyzeSubPathStart(purePath, purePathNode);

		return false;
	}

	@Override
	protected void analyzeSubPathEnd(ExecPathInterface purePath, ExecPathNodeInterface purePathNode, SessionBasedNodeDataProvider dataProvider) throws IOException {
		// Attachments are read again for the end call, matching the start call.
		dataProvider.readNodeAttachments();
		realtimeMetricAnalyzer.analyzeSubPathEnd(purePath, purePathNode);
	}

	@Override
	public void analyzeExecPathNode(ExecPathNodeInterface purePathNode, SessionBasedNodeDataProvider dataProvider) throws IOException {
		dataProvider.readNodeAttachments();
		// Single nodes go through clearStateAndAnalyzeNode after their attachments are read.
		realtimeMetricAnalyzer.clearStateAndAnalyzeNode(purePathNode);
	}


	/**
	 * Restricts analysis with a single end-user path meta info criterion.
	 */
	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		return AbstractFilterCriterion.list(new EndUserPathMetaInfoFilterCriterion(true, true));
	}


}
