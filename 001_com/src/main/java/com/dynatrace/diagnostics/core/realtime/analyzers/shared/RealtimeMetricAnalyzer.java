/*
 * Static factory that builds the realtime analyzers. Every analyzer except process health gets a
 * context that bundles the aggregator, the limited time series record provider, the system id
 * source and the measure center. The two path analyzer factories first create a dynamic RTA
 * configuration from the config manager. They hand that same object both to the context and to the
 * DispatchingMetricPathAnalyzer. The event and error detection factories pass null in that
 * position. Debug switches are read from system properties once, when the class loads.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.datacenter.PurePathStateUpdateInterface;
import com.dynatrace.diagnostics.core.datacenter.agentmeasuretagcenter.AgentMeasureTagProvider;
import com.dynatrace.diagnostics.core.realtime.RealtimeAnalysisMappingCenterInterface;
import com.dynatrace.diagnostics.core.realtime.TransactionSplitter;
import com.dynatrace.diagnostics.core.realtime.analyzers.AnalyzerContext;
import com.dynatrace.diagnostics.core.realtime.analyzers.DispatchingMetricPathAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.ErrorPercentageAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.MetricGroupContext;
import com.dynatrace.diagnostics.core.realtime.analyzers.ProcessHealthAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.RealtimeMetricEventDispatcher;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.status.StatusCenterInterface;
import com.dynatrace.diagnostics.core.timeseries.LimitedTimeSeriesRecordProvider;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.dbagent.DbAgentSystemProfileProvider;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;
import com.dynatrace.diagnostics.server.shared.rta.DynamicRTAConfig;
import com.dynatrace.diagnostics.server.shared.rta.RTAConfigManager;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.core.common.SystemIdAware;

public class RealtimeMetricAnalyzer {

	/**
	 * Name of the property read into DEBUG_REALTIME_ANALYSIS below, with false as the default when
	 * it is unset.
	 */
	private static final String DEBUG_PROPERTY_NAME = "com.dynatrace.diagnostics.core.realtime.debug";

	/* DEBUG mode for realtime analysis */
	public static final boolean DEBUG_REALTIME_ANALYSIS = Boolean.valueOf(System.getProperty(DEBUG_PROPERTY_NAME,
			"false"));

	/**
	 * Boolean.valueOf only yields true for the text "true" in any letter case, so an absent or any
	 * other value leaves path debugging off.
	 */
	public static final boolean RTA_DEBUG_PATH = Boolean.valueOf(System.getProperty("com.dynatrace.diagnostics.rta.debugpath", "false"));
	/**
	 * Stays null when the property is not set, because null is passed as the default.
	 */
	public static final String RTA_DEBUG_MEASURE_KEY = System.getProperty("com.dynatrace.diagnostics.rta.debugmeasurekey", null);

	/**
	 * This overload always enables the time series feed by passing true, and it hands the given
	 * path state update on to the dispatcher.
	 */
	public static RealtimeMetricPathAnalyzerInterface createPathMetricAnalyzer(Aggregator aggregator,
			LimitedTimeSeriesRecordProvider timeSeriesRecordProvider, SystemIdAware systemIdAware,
			IncidentRuleEngineInterface incidentIncidentRuleEngine, ApplicationConfig applicationConfig,
			MeasureCenterInterface measureCenterInterface, MetricGroupFactory metricGroupFactory,
			VisitStore visitStore, RealtimeAnalysisMappingCenterInterface analysisMappingCenter,
			PurePathStateUpdateInterface pathStateUpdate, TransactionSplitter transactionSplitter, 
			DeltaGeneratorSupport deltaGeneratorSupport, DbAgentSystemProfileProvider dbAgentSystemProfileProvider,
			RTAConfigManager rtaConfigManager) {
		// A new dynamic config is created on each call, and the same instance goes to both the
		// context and the dispatcher.
		DynamicRTAConfig dynamicRTAConfig = rtaConfigManager.createDynamicConfig();
		AnalyzerContext analysisContext = new AnalyzerContext(aggregator, timeSeriesRecordProvider, systemIdAware, measureCenterInterface, dynamicRTAConfig);
		return new DispatchingMetricPathAnalyzer(analysisContext, incidentIncidentRuleEngine,
				metricGroupFactory, applicationConfig, true, visitStore, analysisMappingCenter, pathStateUpdate,
				transactionSplitter, deltaGeneratorSupport, dbAgentSystemProfileProvider, dynamicRTAConfig);
	}

	/**
	 * Here the caller chooses the time series feed flag, but null is passed where the other
	 * overload passes the path state update, because this overload takes none.
	 */
	public static RealtimeMetricPathAnalyzerInterface createPathMetricAnalyzer(Aggregator aggregator,
			LimitedTimeSeriesRecordProvider timeSeriesRecordProvider, SystemIdAware systemIdAware,
			IncidentRuleEngineInterface incidentIncidentRuleEngine, ApplicationConfig applicationConfig,
			MeasureCenterInterface measureCenterInterface, MetricGroupFactory metricGroupFactory,
			boolean timeSeriesFeedActive, VisitStore visitStore, RealtimeAnalysisMappingCenterInterface analysisMappingCenter,
			TransactionSplitter transactionSplitter, DeltaGeneratorSupport deltaGeneratorSupport,
			DbAgentSystemProfileProvider dbAgentSystemProfileProvider, RTAConfigManager rtaConfigManager) {
		DynamicRTAConfig dynamicRTAConfig = rtaConfigManager.createDynamicConfig();
		AnalyzerContext analysisContext = new AnalyzerContext(aggregator, timeSeriesRecordProvider, systemIdAware, measureCenterInterface, dynamicRTAConfig);
		return new DispatchingMetricPathAnalyzer(analysisContext, incidentIncidentRuleEngine,
				metricGroupFactory, applicationConfig, timeSeriesFeedActive, visitStore, analysisMappingCenter,
				null, transactionSplitter, deltaGeneratorSupport, dbAgentSystemProfileProvider, dynamicRTAConfig);
	}

	public static RealtimeMetricEventAnalyzerInterface createEventMetricAnalyzer(Aggregator aggregator,
			LimitedTimeSeriesRecordProvider timeSeriesRecordProvider, SystemIdAware systemIdAware,
			IncidentRuleEngineInterface incidentIncidentRuleEngine, ApplicationConfig applicationConfig,
			MeasureCenterInterface measureCenterInterface, MetricGroupFactory metricGroupFactory,
			boolean timeSeriesFeedActive, HostNameResolverInterface hostNameResolverInterface,
			AgentMeasureTagProvider agentMeasureTagProvider, DeltaGeneratorSupport deltaGeneratorSupport) {
		// The event context gets null for the dynamic RTA config, since this factory takes no
		// config manager. The host name resolver and the agent measure tag provider go only to the
		// dispatcher.
		AnalyzerContext context = new AnalyzerContext(aggregator, timeSeriesRecordProvider, systemIdAware, measureCenterInterface, null);
		return new RealtimeMetricEventDispatcher(context, incidentIncidentRuleEngine, metricGroupFactory,
				hostNameResolverInterface, applicationConfig, timeSeriesFeedActive, agentMeasureTagProvider, deltaGeneratorSupport);
	}

	public static RealTimeErrorDetecetionMetricsAnalyzerInterface createErrorDetectionMetricsAnalyzer(Aggregator aggregator,
			LimitedTimeSeriesRecordProvider timeSeriesRecordProvider, SystemIdAware systemIdAware,
			IncidentRuleEngineInterface incidentIncidentRuleEngine, MeasureCenterInterface measureCenterInterface,
			MetricGroupFactory metricGroupFactory, ApplicationConfig applicationConfig, DeltaGeneratorSupport deltaGeneratorSupport) {
		// The error detection analyzer works on a single metric group. That group is created by
		// the factory and carried in a MetricGroupContext together with the usual context values,
		// again with null for the dynamic config.
		MetricGroupReferenceInterface metricGroupReference = metricGroupFactory.createErrorDetectionMetricGroup();
		MetricGroupContext context = new MetricGroupContext(aggregator, timeSeriesRecordProvider, systemIdAware, measureCenterInterface, null, metricGroupReference);
		return new ErrorPercentageAnalyzer(context, incidentIncidentRuleEngine, applicationConfig, deltaGeneratorSupport);
	}

	public static RealtimeProcessHealthAnalyserInterface createProcessHealthAnalyzer(
			TimeSeriesRecordProvider timeSeriesRecordProvider, SystemIdAware systemIdAware,
			MeasureCenterInterface measureCenterInterface, StatusCenterInterface statusCenterInterface, AvailabilityCenterInterface availabilityCenterInterface) {
		// Unlike the other factories, this one takes a plain TimeSeriesRecordProvider and no
		// aggregator, builds no context, and passes its arguments straight to the constructor.
		return new ProcessHealthAnalyzer(timeSeriesRecordProvider, systemIdAware, measureCenterInterface, statusCenterInterface, availabilityCenterInterface);
	}
}
