/*
 * Routes incoming monitoring event records and self-monitoring backend data to a set of metric
 * analyzers, and registers those analyzers by name in the inherited registry. The constructor
 * builds the analyzers once, most of them around their own metric group from the
 * MetricGroupFactory. It builds six more only when dtdFeaturesEnabled is true; otherwise those
 * fields stay null and every entry point skips them. Most add methods pass one record kind to a
 * single analyzer through dispatchRecord, and the backend methods pass a metric map through
 * dispatchToBackend; both catch and log any exception instead of rethrowing it.
 * processLatestSamplesForIncidents then pushes one TimestampMeasurements snapshot through the
 * non-null analyzers in a fixed order.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.datacenter.agentmeasuretagcenter.AgentMeasureTagProvider;
import com.dynatrace.diagnostics.core.datacenter.events.AgentConnectionEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.EventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.FrontendHealthData;
import com.dynatrace.diagnostics.core.datacenter.events.GarbageCollectionDataEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.JvmMetricEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.LicenseEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.MeasureUuidBasedMetricEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.MemoryPoolEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.MonitorMetricEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.ProcessMetricsEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.ProcessPerformanceEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.RuntimeSuspensionStatisticsEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.WebserverMetricsEventRecord;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.DeltaGeneratorSupport;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.HostNameResolverInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricEventAnalyzerInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.TimestampMeasurements;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.QualifiedMetric;
import com.dynatrace.diagnostics.core.realtime.measures.TimestampObject;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.util.ExceptionHelper;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Dispatches raw events/metrics like CPU, Memory usage, etc.
 */
public class RealtimeMetricEventDispatcher extends AbstractMeasureAnalyzerRegistry implements RealtimeMetricEventAnalyzerInterface {

	/**
	 * Shared by all instances; every warning from the dispatch helpers and the frontend health
	 * path goes through it.
	 */
	private static final Logger logger = Logger.getLogger(RealtimeMetricEventDispatcher.class.getName());

	/**
	 * Read once at class load. Boolean.parseBoolean gives true only for the text "true" in any
	 * letter case, so an unset property, or a value like "yes", leaves the extra stack-trace
	 * logging off.
	 */
	private static final boolean debugEnabled = Boolean.parseBoolean(System.getProperty(
		"com.dynatrace.diagnostics.debugRealtimeMetricEventAnalysis",
		"false"
	));

	/* dynaTrace related analyzers */
	private final ServerStatisticsAnalyzer dtdServerAnalyzer;
	/**
	 * This and the other five analyzers in this group are final but null when dtdFeaturesEnabled
	 * is false, so every method that touches them checks for null first.
	 */
	private final CollectorStatisticsAnalyzer dtdCollectorAnalyzer;
	private final ClientStatisticsAnalyzer dtdClientAnalyzer;
	private final JobCenterStatisticsAnalyzer dtdCollectorJobCenterAnalyzer;
	private final SystemPerformanceAnalyzer serverPerformanceAnalyzer;
	private final FrontendProcessStatsAnalyzer frontendHealthAnalyzer;


	/* Regular analyzers */
	private final MonitorMetricAnalyzer monitorAnalyzer;
	/**
	 * The analyzers in this group are always created by the constructor, whatever the feature
	 * flag.
	 */
	private final JvmEventAnalyzer jvmAnalyzer;
	private final AvailabilityAnalyzer availabilityAnalyzer;
	private final ProcessPerformanceAnalyzer processPerformanceAnalyzer;
	private final WebserverMetricsAnalyzer webserverAnalyzer;
	private final PluginAwareJmxPmiAnalyzer jmxAnalyzer;
	
	/* Special analyzers */
	private final ThresholdViolationAnalyzer violationAnalyzer;
	/**
	 * Receives the application config at construction and again on each setApplicationProfileData
	 * call.
	 */
	private final ErrorPercentageAnalyzer errorDetectionAnalyzer;
	private final LicenseMeasureAnalyzer licenseAnalyzer;


	/**
	 * irei and aggregatedDeltaSupport go to every regular analyzer, but none of the six
	 * flag-dependent ones, which get only a MetricGroupContext.
	 */
	public RealtimeMetricEventDispatcher(
		final AnalyzerContext context,
		final IncidentRuleEngineInterface irei,
		final MetricGroupFactory metricGroupFactory,
		final HostNameResolverInterface hostNameResolver,
		final ApplicationConfig appConfig,
		final boolean dtdFeaturesEnabled,
		final AgentMeasureTagProvider agentMeasureTags,
		final DeltaGeneratorSupport aggregatedDeltaSupport
	) {
		// The base registry is given null. The analyzers are then added one by one through
		// register, followed by the multi-metric-group list at the end.
		super(null);

		// One analyzer serves two metric groups, JVM and VM. That is why it is registered under
		// two names below and receives four different JVM-related record kinds.
		jvmAnalyzer = new JvmEventAnalyzer(
			context,
			irei,
			aggregatedDeltaSupport,
			metricGroupFactory.createJvmMetricGroup(),
			metricGroupFactory.createVmMetricGroup()
		);

		// Each MetricGroupContext pairs the shared context with the one metric group its analyzer
		// owns. Analyzers built this way handle a single group.
		availabilityAnalyzer = new AvailabilityAnalyzer(
			new MetricGroupContext(context, metricGroupFactory.createAvailabilityMetricGroup()),
			irei,
			aggregatedDeltaSupport
		);

		/* Multimetricgroup */
		jmxAnalyzer = new PluginAwareJmxPmiAnalyzer(
			context,
			PluginAwareJmxPmiAnalyzer.class.getName(),
			irei,
			agentMeasureTags,
			aggregatedDeltaSupport
		);

		/* Multimetricgroup */
		monitorAnalyzer = new MonitorMetricAnalyzer(
			context,
			MonitorMetricAnalyzer.class.getName(),
			irei,
			hostNameResolver,
			aggregatedDeltaSupport
		);

		// Takes only the metric group context and appConfig, without the rule engine or delta
		// support. No add method in this class sends records to it directly.
		violationAnalyzer = new ThresholdViolationAnalyzer(
			new MetricGroupContext(context, metricGroupFactory.createViolationMetricGroup()),
			appConfig
		);

		// Gets the rule engine and delta support like the other regular analyzers.
		processPerformanceAnalyzer = new ProcessPerformanceAnalyzer(
			new MetricGroupContext(context, metricGroupFactory.createProcessPerformanceMetricGroup()),
			irei,
			aggregatedDeltaSupport
		);

		// Also gets appConfig here, which setApplicationProfileData later replaces through
		// applyApplicationConfig.
		errorDetectionAnalyzer = new ErrorPercentageAnalyzer(
			new MetricGroupContext(context, metricGroupFactory.createErrorDetectionMetricGroup()),
			irei,
			appConfig,
			aggregatedDeltaSupport
		);

		// Handles the records passed to addWebserverEventRecord.
		webserverAnalyzer = new WebserverMetricsAnalyzer(
			new MetricGroupContext(context, metricGroupFactory.createWebserverMetricsGroup()),
			irei,
			aggregatedDeltaSupport);

		// Handles the records passed to addLicenseEventRecord.
		licenseAnalyzer = new LicenseMeasureAnalyzer(
			new MetricGroupContext(context, metricGroupFactory.createLicenseMetricGroup()),
			irei,
			aggregatedDeltaSupport);


		// Both this name and "Virtual Machine" below resolve to the same jvmAnalyzer instance.
		register("Java Virtual Machine", jvmAnalyzer);
		register("Virtual Machine", jvmAnalyzer);
		register("Availability", availabilityAnalyzer);
		// The JMX and monitor analyzers are registered under the id they report, not a fixed
		// label.
		register(jmxAnalyzer.getAnalyzerId(), jmxAnalyzer);
		register(monitorAnalyzer.getAnalyzerId(), monitorAnalyzer);
		register("Threshold Violations", violationAnalyzer);
		register("Process Performance", processPerformanceAnalyzer);
		register("Web Server", webserverAnalyzer);
		register("Error Detection", errorDetectionAnalyzer);
		register("License", licenseAnalyzer);

		// All six analyzers in this branch are created and registered together, or none of them
		// are.
		if (dtdFeaturesEnabled) {
			dtdServerAnalyzer = new ServerStatisticsAnalyzer(
				new MetricGroupContext(
					context,
					metricGroupFactory.createDtdServerMetricGroup()
				)
			);
			dtdCollectorAnalyzer = new CollectorStatisticsAnalyzer(
				new MetricGroupContext(
					context,
					metricGroupFactory.createDtdCollectorMetricGroup()
				)
			);
			dtdClientAnalyzer = new ClientStatisticsAnalyzer(
				new MetricGroupContext(
					context,
					metricGroupFactory.createDtdClientMetricGroup()
				)
			);
			dtdCollectorJobCenterAnalyzer = new JobCenterStatisticsAnalyzer(
				new MetricGroupContext(
					context,
					metricGroupFactory.createDtdCollectorJobCenterMetricGroup()
				)
			);
			serverPerformanceAnalyzer = new SystemPerformanceAnalyzer(
				new MetricGroupContext(
					context,
					metricGroupFactory.createServerPerformanceMetricGroup()
				)
			);
			frontendHealthAnalyzer = new FrontendProcessStatsAnalyzer(
				new MetricGroupContext(
					context,
					metricGroupFactory.createDtdFrontendMetricGroup()
				)
			);

			// Registration happens after all six are constructed, so a failing constructor leaves
			// none of them registered.
			register("dynaTrace Server Statistics", dtdServerAnalyzer);
			register("dynaTrace Collector Statistics", dtdCollectorAnalyzer);
			register("dynaTrace Client Statistics", dtdClientAnalyzer);
			register("dynaTrace Collector Job Center Statistics", dtdCollectorJobCenterAnalyzer);
			register("dynaTrace System Performance", serverPerformanceAnalyzer);
			register("dynaTrace Frontend Process Statistics", frontendHealthAnalyzer);
		} else {
			// The final fields must be assigned on every path, so the disabled case sets them to
			// null explicitly.
			dtdServerAnalyzer = null;
			dtdCollectorAnalyzer = null;
			dtdClientAnalyzer = null;
			dtdCollectorJobCenterAnalyzer = null;
			serverPerformanceAnalyzer = null;
			frontendHealthAnalyzer = null;
		}

		/* Register multi metric group analyzers */
		multiMetricGroupAnalyzers.add(jmxAnalyzer);
		// Together with the line above, this adds the two analyzers built from the plain context
		// and an id string, not from one MetricGroupContext, to the inherited multi-metric-group
		// list.
		multiMetricGroupAnalyzers.add(monitorAnalyzer);
	}

	/* self monitoring backend processing */

	private void dispatchToBackend(
		final BaseRealtimeAnalyzer analyzer,
		final Map<QualifiedMetric, TimestampObject> agentGroupRelatedBackendData
	) {
		// The null check sits inside the try. A missing analyzer is a silent no-op, and any
		// exception from analyze is logged, not passed to the caller.
		try {
			if (analyzer != null) {
				analyzer.analyze(agentGroupRelatedBackendData);
			}
		} catch (Exception e) {
			// The level check skips building the exception message when warnings are not logged.
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, ExceptionHelper.getMessage(e), e);
			}
			// Adds a second warning with the whole stack trace as text, but only when the debug
			// system property was set at startup.
			if (debugEnabled && logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, ExceptionHelper.stackTraceToString(e));
			}
		}
	}

	private void dispatchRecord(
		final StatisticalMeasureAnalyzer analyzer,
		final EventRecord record
	) {
		// Same contract as dispatchToBackend, for single event records. A null analyzer drops the
		// record, and any exception from processEvent is logged and swallowed.
		if (analyzer != null) {
			try {
				analyzer.processEvent(record);
			} catch (Exception e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, ExceptionHelper.getMessage(e), e);
				}
				if (debugEnabled && logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, ExceptionHelper.stackTraceToString(e));
				}
			}
		}
	}

	@Override
	public void processDtdServerAnalyzerBackend(final Map<QualifiedMetric, TimestampObject> agentGroupRelatedBackendData) {
		// With dtdFeaturesEnabled false, this and the next four backend methods pass null and do
		// nothing.
		dispatchToBackend(dtdServerAnalyzer, agentGroupRelatedBackendData);
	}

	@Override
	public void processDtdCollectorAnalyzerBackend(final Map<QualifiedMetric, TimestampObject> agentGroupRelatedBackendData) {
		dispatchToBackend(dtdCollectorAnalyzer, agentGroupRelatedBackendData);
	}

	@Override
	public void processDtdClientAnalyzerBackend(final Map<QualifiedMetric, TimestampObject> agentGroupRelatedBackendData) {
		dispatchToBackend(dtdClientAnalyzer, agentGroupRelatedBackendData);
	}

	@Override
	public void processDtdCollectorJobCenterAnalyzerBackend(final Map<QualifiedMetric, TimestampObject> agentGroupRelatedBackendData) {
		dispatchToBackend(dtdCollectorJobCenterAnalyzer, agentGroupRelatedBackendData);
	}

	@Override
	public void processServerPerformanceAnalyzerBackend(final Map<QualifiedMetric, TimestampObject> agentGroupRelatedBackendData) {
		dispatchToBackend(serverPerformanceAnalyzer, agentGroupRelatedBackendData);
	}

	@Override
	public void processDtdFrontendHealthData(final FrontendHealthData healthData) {
		// Unlike the helpers, this path logs a fixed message with no level check and never adds
		// the debug stack-trace line.
		try {
			if (frontendHealthAnalyzer != null) {
				frontendHealthAnalyzer.aggregateHealthData(healthData);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "error while processing self-monitoring data", e);
		}
	}


	/* Data adding methods */


	@Override
	public void addMonitorMetricRecord(final MonitorMetricEventRecord monitorMetricEventRecord) {
		dispatchRecord(monitorAnalyzer, monitorMetricEventRecord);
	}

	@Override
	public void addJvmMetricRecord(final JvmMetricEventRecord jvmMetricEventRecord) {
		// This and the next three methods feed one analyzer, so JVM, memory pool, garbage
		// collection and suspension records all share its state.
		dispatchRecord(jvmAnalyzer, jvmMetricEventRecord);
	}

	@Override
	public void addMemoryPoolRecord(final MemoryPoolEventRecord memoryPoolEventRecord) {
		dispatchRecord(jvmAnalyzer, memoryPoolEventRecord);
	}

	@Override
	public void addGarbageCollectionDataRecord(final GarbageCollectionDataEventRecord garbageCollectionDataEventRecord) {
		dispatchRecord(jvmAnalyzer, garbageCollectionDataEventRecord);
	}

	@Override
	public void addRuntimeSuspensionStatisticsRecord(final RuntimeSuspensionStatisticsEventRecord runTimeSuspensionEventRecord) {
		dispatchRecord(jvmAnalyzer, runTimeSuspensionEventRecord);
	}

	@Override
	public void addAgentConnectionEvent(final AgentConnectionEventRecord agentConnectionEventRecord) {
		// Agent connection events are the only input of the availability analyzer.
		dispatchRecord(availabilityAnalyzer, agentConnectionEventRecord);
	}

	@Override
	public void addProcessPerformanceRecord(final ProcessPerformanceEventRecord processPerformanceEventRecord) {
		dispatchRecord(processPerformanceAnalyzer, processPerformanceEventRecord);
	}

	@Override
	public void addProcessMetricsRecord(final ProcessMetricsEventRecord processMetricsEventRecord) {
		logger.fine("Process metrics processing not implemented! (" + processMetricsEventRecord.toString() + ")");
	}

	@Override
	public void addWebserverEventRecord(final WebserverMetricsEventRecord eventRecord) {
		dispatchRecord(webserverAnalyzer, eventRecord);
	}

	@Override
	public void addLicenseEventRecord(final LicenseEventRecord licenseEventRecord) {
		dispatchRecord(licenseAnalyzer, licenseEventRecord);
	}

	@Override
	public void addJmxMetricRecord(final MeasureUuidBasedMetricEventRecord jmxEventRecord) {
		// JMX and PMI metric records arrive as measure-UUID-based records and go to the
		// plugin-aware multi-group analyzer.
		dispatchRecord(jmxAnalyzer, jmxEventRecord);
	}

	@Override
	public void setApplicationProfileData(
		final ApplicationConfig applicationProfileConfiguration,
		final Iterable<AgentGroupReference> relatedAgentGroups
	) {
		// The inherited registry receives the profile data and agent groups first. After that,
		// only the error detection analyzer is also handed the new config.
		super.setApplicationProfileData(applicationProfileConfiguration, relatedAgentGroups);
		if (errorDetectionAnalyzer != null) {
			errorDetectionAnalyzer.applyApplicationConfig(applicationProfileConfiguration);
		}
	}

	@Override
	public void processLatestSamplesForIncidents(TimestampMeasurements timestampMeasurements) {

		// The analyzers are called in a fixed order: the six flag-dependent ones first, then the
		// regular ones. No exception is caught here, so a throw from one call skips all later
		// analyzers.
		if (dtdServerAnalyzer != null) {
			dtdServerAnalyzer.processLatestSamples(timestampMeasurements);
		}

		if (frontendHealthAnalyzer != null) {
			frontendHealthAnalyzer.processLatestSamples(timestampMeasurements);
		}

		if (dtdCollectorAnalyzer != null) {
			dtdCollectorAnalyzer.processLatestSamples(timestampMeasurements);
		}

		if (dtdClientAnalyzer != null) {
			dtdClientAnalyzer.processLatestSamples(timestampMeasurements);
		}

		if (dtdCollectorJobCenterAnalyzer != null) {
			dtdCollectorJobCenterAnalyzer.processLatestSamples(timestampMeasurements);
		}

		if (serverPerformanceAnalyzer != null) {
			serverPerformanceAnalyzer.processLatestSamples(timestampMeasurements);
		}

		// These regular analyzers are always set by the constructor, so in practice their null
		// checks always pass.
		if (monitorAnalyzer != null) {
			monitorAnalyzer.processLatestSamples(timestampMeasurements);
		}

		if (jvmAnalyzer != null) {
			jvmAnalyzer.processLatestSamples(timestampMeasurements);
		}

		if (availabilityAnalyzer != null) {
			availabilityAnalyzer.processLatestSamples(timestampMeasurements);
		}

		if (processPerformanceAnalyzer != null) {
			processPerformanceAnalyzer.processLatestSamples(timestampMeasurements);
		}

		if (webserverAnalyzer != null) {
			webserverAnalyzer.processLatestSamples(timestampMeasurements);
		}

		if (jmxAnalyzer != null) {
			jmxAnalyzer.processLatestSamples(timestampMeasurements);
		}

		if (errorDetectionAnalyzer != null) {
			errorDetectionAnalyzer.processLatestSamples(timestampMeasurements);
		}

	}
}
