/*
 * Analyzes server-side PurePaths on top of RealtimeAnalyzerBase by registering a fixed set of
 * named metric analyzers, each with its own metric group context. It overrides base hooks to
 * decide which paths to skip by end-time age, to run a path walker before analysis and to pass
 * each traversal event to an end-user page-action helper. After the base measurement processing,
 * it copies filtered measures into the correlation info of paths that may link to an end-user
 * path. Two measure filters, one for end-user and visit correlation and one for CI subscription,
 * are loaded from the application config at construction and reloaded whenever profile data
 * changes.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.realtime.RealtimeAnalysisMappingCenterInterface;
import com.dynatrace.diagnostics.core.realtime.TransactionSplitter;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.RealtimePhpErrorAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.ServerSidePurePathHelperForRealtimeEndUserPageActionAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.DeltaGeneratorSupport;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricAnalyzer;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.timeseries.LimitedTimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.global.dbagent.DbAgentSystemProfileProvider;
import com.dynatrace.diagnostics.measurefilter.ServiceContextMeasureFilter;
import com.dynatrace.diagnostics.measurefilter.SubscriptionMeasureFilter;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.rta.RTAConfig;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.types.purepath.uem.TransactionStateForUemCorrelation;

import java.util.Map;
import java.util.logging.Logger;

/**
 * Analyzes Server-Side PurePaths
 */

public class ServerSideMetricPathAnalyzer extends RealtimeAnalyzerBase {


	private final Logger logger = Logger.getLogger(this.getClass().getName());
	/**
	 * Decides whether and which server-side measures are copied into UEM correlation info;
	 * reloaded in setApplicationProfileData.
	 */
	private final ServiceContextMeasureFilter correlationSettings;
	/**
	 * Decides whether filtered measures are stored as CI measurements on the correlation info;
	 * reloaded together with correlationSettings.
	 */
	private final SubscriptionMeasureFilter ciCorrelationSettings;
	private final PurePathWalker pathPreprocessor;
	private final ServerSidePurePathHelperForRealtimeEndUserPageActionAnalyzer endUserHelper;
	private final ApplicationConfig applicationConfig;
	/**
	 * Read once at class load; Boolean.parseBoolean yields true only for "true" in any letter
	 * case, so a missing or other value keeps the default of false.
	 */
	private static final boolean globalAgentTimeFallback = Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.rta.globalagenttime.fallback",
			"false"));

	public ServerSideMetricPathAnalyzer(final AnalyzerContext analyzerContext,
										final IncidentRuleEngineInterface incidentRuleEngine,
										final MetricGroupFactory metricGroupFactory,
										final ApplicationConfig applicationConfig,
										final RealtimeAnalysisMappingCenterInterface mappingCenter,
										final TransactionSplitter transactionSplitter,
										final DeltaGeneratorSupport deltaGeneratorSupport,
										final DbAgentSystemProfileProvider dbAgentSystemProfileProvider) {
		// The base constructor runs first, so the inherited callstack and register method are
		// ready before the analyzers below are created.
		super(ServiceContext.SERVER, analyzerContext, incidentRuleEngine, metricGroupFactory, applicationConfig, mappingCenter, transactionSplitter, deltaGeneratorSupport);

		// Used by beforeAnalyzeExecPath to walk each root path before the registered analyzers
		// run.
		pathPreprocessor = new PurePathWalker(analyzerContext.getSystemIdProvider(), analyzerContext.getMeasureCenter());

		// register analyzers
		//context contains a group usable by the analyzer
		register("API Breakdown", new ApiBreakdownAnalyzer(new MetricGroupContext(analyzerContext, metricGroupFactory.createApiMetricGroup())));
		register("Remoting", new RemotingAnalyzer2(new MetricGroupContext(analyzerContext, metricGroupFactory.createRmiMetricGroup())));
		register("Database", new DatabaseMeasureAnalyzer(new MetricGroupContext(analyzerContext, metricGroupFactory.createJdbcMetricGroup())));
		register("Messaging", new MessagingMeasureAnalyzer2(new MetricGroupContext(analyzerContext, metricGroupFactory.createJmsMetricGroup())));
		// CallStackContext analyzers get the inherited callstack object together with their metric
		// group; MetricGroupContext analyzers get only their group.
		register("Web Requests", new WebRequestAnalyzer2(new CallStackContext(analyzerContext, metricGroupFactory.createServletMetricGroup(), callstack)));
		register("Web Services", new WebServiceAnalyzer3(new CallStackContext(analyzerContext, metricGroupFactory.createWebserviceMetricGroup(), callstack)));
		register("Exceptions", new ExceptionsAnalyzer(new CallStackContext(analyzerContext, metricGroupFactory.createExceptionMetricGroup(), callstack)));
		register("Logging", new LoggingMeasureAnalyzer(new CallStackContext(analyzerContext, metricGroupFactory.createLoggingMetricGroup(), callstack)));
		register("Methods", new MethodAnalyzer(new MetricGroupContext(analyzerContext, metricGroupFactory.createMethodMetricGroup())));
		register("Naming Services", new JndiNamingAnalyzer(new CallStackContext(analyzerContext, metricGroupFactory.createJndiMetricGroup(), callstack)));
		register("PurePaths", new PurePathAnalyzer2(new MetricGroupContext(analyzerContext, metricGroupFactory.createPurePathMetricGroup())));
		register("PHP", new PhpCompilationTimeAnalyzer(new CallStackContext(analyzerContext, metricGroupFactory.createPhpMetricGroup(), callstack)));
		register("PHP Errors", new RealtimePhpErrorAnalyzer(new CallStackContext(analyzerContext, metricGroupFactory.createPhpErrorMetricGroup(), callstack)));
		register("Database", new DatabasePerformanceAnalyzer(new MetricGroupContext(analyzerContext, metricGroupFactory.createJdbcMetricGroup()), dbAgentSystemProfileProvider));

		correlationSettings = new ServiceContextMeasureFilter(new ServiceContext[]{
			ServiceContext.END_USER, ServiceContext.VISIT
		}, new ServiceContext[]{
			ServiceContext.SERVER
		});
		// The filter objects are created here but filled from the config right away, so
		// processPathMeasurements can use them from the first path on.
		correlationSettings.loadMeasureKeys(applicationConfig);

		ciCorrelationSettings = new SubscriptionMeasureFilter();
		ciCorrelationSettings.loadSubscription(applicationConfig);

		endUserHelper = new ServerSidePurePathHelperForRealtimeEndUserPageActionAnalyzer();
		this.applicationConfig = applicationConfig;
	}

	/**
	 * Builds a context over the transaction group metric group and wraps it in a
	 * ServerAnalyzerGroup; createGroupingAnalyzer delegates to this method.
	 */
	protected ServerAnalyzerGroup createTransactionGroupAnalyzer(
			final Aggregator subscribedAggregator, final LimitedTimeSeriesRecordProvider timeSeriesRecordByServerId,
			final SystemIdAware systemIdProvider, final MeasureCenterInterface measureCenter, final MetricGroupFactory metricGroupFactory,
			final ApplicationConfig applicationConfig, final RTAConfig liveConfig) {
		MetricGroupContext metricGroupContext = new MetricGroupContext(subscribedAggregator, timeSeriesRecordByServerId, systemIdProvider, measureCenter, liveConfig, metricGroupFactory.createTransactionGroupMetricGroup());
		return new ServerAnalyzerGroup(metricGroupContext, applicationConfig);
	}

	@Override
	protected void processPathMeasurements(ProcessibleRootExecPath purePath, final int listenerIndex) {
		// Base processing runs first; correlation copying happens only afterwards, and only for
		// paths flagged as possibly linked to an end-user path.
		super.processPathMeasurements(purePath, listenerIndex);
		final TransactionStateForUemCorrelation correlationInfo = purePath.getCorrelationInfo();
		//see if we need to correlate this pure path (uem involved)
		if (correlationInfo != null && correlationInfo.isMayBeLinkedToEndUserPath()) {
			// The copied measures come from filtering every available analyzer, and the
			// server-side business transactions are added in the same step.
			if (correlationSettings.appliesTo(applicationConfig)) {
				correlationInfo.setMeasurement(correlationSettings.filterMeasures(getAvailableAnalyzers()));
				correlationInfo.addServerSidePathBts(purePath.getBusinessTransactions());
			}
			// Checked independently of correlationSettings, so a path can receive both the UEM
			// measures and the CI measures, either one, or neither.
			if (ciCorrelationSettings.appliesTo(applicationConfig)) {
				final Map ciMeasurements = ciCorrelationSettings.filterMeasures(getAvailableAnalyzers());
				purePath.getCorrelationInfo().setMeasurementCI(ciMeasurements);
			}

		}
	}

	@Override
	public void setApplicationProfileData(final ApplicationConfig applicationConfig,
										  final Iterable<AgentGroupReference> agentReferences) {
		// Base profile data is applied before both filters are reloaded from the new config.
		super.setApplicationProfileData(applicationConfig, agentReferences);
		// The end-user/visit correlation keys and the CI subscription filter are reloaded here.
		correlationSettings.loadMeasureKeys(applicationConfig);
		ciCorrelationSettings.loadSubscription(applicationConfig);
	}

	@Override
	protected boolean skipPath(final ProcessibleRootExecPath rootPath) {
		// A path is never skipped if it may link to an end-user path or if its end time is -1.
		// Otherwise it is skipped when its end time is older than now minus the validity window,
		// unless the fallback property is set. For example, with a window of 300000 ms and now at
		// 1000000, an end time of 699999 is outdated, while 700000 is kept because the test is
		// strictly less-than.
		final TransactionStateForUemCorrelation correlationInfo = rootPath.getCorrelationInfo();
		//never skip an server-side path which has mights for correlation with an end user path
		if (correlationInfo != null && correlationInfo.isMayBeLinkedToEndUserPath()) {
			//we have to correlate so we are good
			return false;
		}
		final long purePathEndTime = rootPath.getPurePathEndTime();
		if (purePathEndTime == -1L) {
			return false;
		}
		final long now = System.currentTimeMillis();
		final long allowedDelay = BaseConstants.RTA_TIMESTAMP_VALIDITY_MILLIS;
		if (purePathEndTime < now - allowedDelay) {
			// With the fallback enabled an outdated path is only logged, at info level when path
			// debugging is on, and control falls through to return false.
			if (globalAgentTimeFallback) {
				if (RealtimeMetricAnalyzer.RTA_DEBUG_PATH) {
					logger.info("fallback outdated server side purepath '" + rootPath.toString() + "' timestamp: " + purePathEndTime + " now: " + now + " allowed delay: " + allowedDelay);
				}
				//as fallback for wrong global agent time the purepath will be analyzed
			} else {
				//ignore paths too outdated because global agent time is set wrong
				if (RealtimeMetricAnalyzer.RTA_DEBUG_PATH) {
					logger.warning("skipping outdated server side purepath '" + rootPath.toString() + "' timestamp: " + purePathEndTime + " now: " + now + " allowed delay: " + allowedDelay);
				}
				return true;
			}
		}
		return false;
	}

	@Override
	protected void beforeAnalyzeExecPath(final ProcessibleRootExecPath rootExecPath) {
		// Runs the walker over the whole root path before any per-path analysis starts.
		pathPreprocessor.analyzePath(rootExecPath);
	}

	@Override
	protected void onAnalyzeExecPathStart(final ProcessibleRootExecPath execPath) {
		// This and the following hooks pass every traversal event to the end-user page-action
		// helper in the order the base delivers them.
		endUserHelper.analyzeExecPathStart(execPath);
	}

	@Override
	protected void onAnalyzeSubPathStart(final ProcessibleExecPath execPath, final ProcessibleExecPathNode entryNode) {
		endUserHelper.analyzeSubPathStart(execPath, entryNode);
	}

	@Override
	protected void onAnalyzeExecPathNode(final ProcessibleExecPathNode node) {
		endUserHelper.analyzeExecPathNode(node);
	}

	@Override
	protected void onAnalyzeSubPathEnd(final ProcessibleExecPath execPath, final ProcessibleExecPathNode exitNode) {
		endUserHelper.analyzeSubPathEnd(execPath, exitNode);
	}

	@Override
	protected void onAnalyzeExecPathEnd() {
		endUserHelper.analyzeExecPathEnd();
	}

	@Override
	protected AnalyzerGroup createGroupingAnalyzer(final Aggregator subscribedAggregator,
												   final LimitedTimeSeriesRecordProvider timeSeriesRecordByServerId,
												   final SystemIdAware systemIdProvider,
												   final MeasureCenterInterface measureCenter,
												   final MetricGroupFactory metricGroupFactory,
												   final ApplicationConfig applicationConfig,
												   final RTAConfig liveConfig) {
		// Every grouping analyzer for server-side paths is the transaction-group analyzer built
		// above.
		return createTransactionGroupAnalyzer(subscribedAggregator, timeSeriesRecordByServerId, systemIdProvider, measureCenter, metricGroupFactory, applicationConfig, liveConfig);
	}

}
