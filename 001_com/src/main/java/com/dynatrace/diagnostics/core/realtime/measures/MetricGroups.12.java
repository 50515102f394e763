package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.realtime.MetricDescriptions;
import com.dynatrace.diagnostics.core.realtime.MetricDisplayNames;
import com.dynatrace.diagnostics.core.realtime.MetricGroupDisplayNames;
import com.dynatrace.diagnostics.sdk.units.AggrType;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.types.purepath.BaselineTestMethod;
import com.dynatrace.diagnostics.types.purepath.MetricGroup;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.RateSupport;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MetricGroups 
{
	/**
	 * Always true and never reassigned here. It is passed as doNotSetAggFlag, so metrics
	 * registered with it skip SplittingDefaultsUtil.setAggregationFlags.
	 */
	private static boolean enabled = true;
	/**
	 * Internal metric names, not display names, filled only by addContextRelevantMetric. Entries
	 * are never removed, and the plain HashSet has no locking.
	 */
	private static final Set<String> contextRelevantMetrics = new HashSet<>();
	private static final Set<String> channelRelevantMetrics = new HashSet<>();
	
	/**
	 * Each call creates a new group and new references, so calling it twice on one map adds or
	 * replaces entries under the same names.
	 */
	public static MetricGroupReferenceInterface createAvailabilityMetricGroup(
			Map<MetricReferenceInterface,MetricReferenceInterface> allMetrics) {
		
		MetricGroupReference metricGroup = new MetricGroupReference("Availability", MetricGroupDisplayNames.METRICGROUP_AVAILABILITY, new MetricGroup());
		
		Metric connectedAgents = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.min, true, MetricDescriptions.METRIC_AGENT_CONNECTED, Measure.class, BaselineTestMethod.NONE);
		connectedAgents.setRateSupport(RateSupport.none);
		
		// Aggregation flags are set here, while the .net counter below is non-splitting and keeps
		// its own flags.
		addMetric(allMetrics, metricGroup, connectedAgents, "Connected Agents", MetricDisplayNames.METRIC_AGENT_CONNECTED);
		
		Metric agentAvailability = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.METRIC_AGENT_AVAILABLE, Measure.class, BaselineTestMethod.NONE);
		agentAvailability.setRateSupport(RateSupport.none);
		addMetric(allMetrics, metricGroup, agentAvailability, "Agent Available", MetricDisplayNames.METRIC_AGENT_AVAILABLE);
		
		Metric connectedDotnetAgents = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, true, MetricDescriptions.METRIC_DOTNET_AGENTS_CONNECTED, Measure.class, BaselineTestMethod.NONE);
		connectedDotnetAgents.setRateSupport(RateSupport.none);
		addNonSplittingMetric(allMetrics, metricGroup, connectedDotnetAgents, "Connected .net Agents", MetricDisplayNames.METRIC_DOTNET_AGENTS_CONNECTED);
		
		return metricGroup;
	}

	/**
	 * Duration, CPU duration, duration without suspension and response time get application/agent
	 * splitting and skip default aggregation flags. Node count and suspension duration use
	 * defaults and get the flags.
	 */
	public static MetricGroupReferenceInterface createPurePathMetricGroup(
			Map<MetricReferenceInterface,MetricReferenceInterface> allMetrics) {
		
		MetricGroupReference metricGroup = new MetricGroupReference("PurePaths", MetricGroupDisplayNames.METRICGROUP_PUREPATH, new MetricGroup());
		
		Metric purePathDuration = new Metric(Unit.ms, MetricInterface.Type.value, AggrType.max, false, MetricDescriptions.PUREPATH_METRIC_DURATION, Measure.class, BaselineTestMethod.NONE);
		purePathDuration.setRateSupport(RateSupport.none);
		// Splitting is set before registration, because addMetricToGroup with `enabled` will not
		// apply default flags afterwards.
		SplittingDefaultsUtil.enableSplitting(purePathDuration, 
				SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_APPLICATION_YES);

		addMetricToGroup(allMetrics, metricGroup, purePathDuration, "PurePath Duration", MetricDisplayNames.PUREPATH_METRIC_DURATION, enabled);
		
		Metric purePathCpuDuration = new Metric(Unit.ms, MetricInterface.Type.value, AggrType.max, false, MetricDescriptions.PUREPATH_METRIC_CPU_DURATION, Measure.class, BaselineTestMethod.NONE);
		purePathCpuDuration.setRateSupport(RateSupport.none);
		SplittingDefaultsUtil.enableSplitting(purePathCpuDuration, 
				SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_APPLICATION_YES);

		addMetricToGroup(allMetrics, metricGroup, purePathCpuDuration, "PurePath CPU Duration", MetricDisplayNames.PUREPATH_METRIC_CPU_DURATION, enabled);
		
		Metric pathNodeCount = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg, false, MetricDescriptions.PUREPATH_METRIC_NODE_COUNT, Measure.class, BaselineTestMethod.NONE);
		pathNodeCount.setRateSupport(RateSupport.none);
		// No splitting is configured here, so the aggregation flags from addMetric are the only
		// defaults this metric gets.
		addMetric(allMetrics, metricGroup, pathNodeCount, "PurePath Node Count", MetricDisplayNames.PUREPATH_METRIC_NODE_COUNT);
		
		Metric pathDurationWoSuspension = new Metric(Unit.ms, MetricInterface.Type.value, AggrType.max, false, MetricDescriptions.PUREPATH_METRIC_DURATION_WITHOUT_SUSPENSION, Measure.class, BaselineTestMethod.NONE);
		pathDurationWoSuspension.setRateSupport(RateSupport.none);
		SplittingDefaultsUtil.enableSplitting(pathDurationWoSuspension, 
				SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_APPLICATION_YES);
		addMetricToGroup(allMetrics, metricGroup, pathDurationWoSuspension, "PurePath Duration w/o Suspension", MetricDisplayNames.PUREPATH_METRIC_DURATION_WITHOUT_SUSPENSION, enabled);
		
		Metric suspensionDuration = new Metric(Unit.ms, MetricInterface.Type.value, AggrType.max, false, MetricDescriptions.PUREPATH_METRIC_SUSPENSION_DURATION, Measure.class, BaselineTestMethod.NONE);
		suspensionDuration.setRateSupport(RateSupport.none);
		addMetric(allMetrics, metricGroup, suspensionDuration, "PurePath Suspension Duration", MetricDisplayNames.PUREPATH_METRIC_SUSPENSION_DURATION);
		
		Metric responseTime = new Metric(Unit.ms, MetricInterface.Type.value, AggrType.max, false, MetricDescriptions.PUREPATH_METRIC_RESPONSE_TIME, Measure.class, BaselineTestMethod.NONE);
		responseTime.setRateSupport(RateSupport.none);
		SplittingDefaultsUtil.enableSplitting(responseTime, 
				SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_APPLICATION_YES);
		addMetricToGroup(allMetrics, metricGroup, responseTime, "PurePath Response Time", MetricDisplayNames.PUREPATH_METRIC_RESPONSE_TIME, enabled);
		
		return metricGroup;
	}

	public static MetricGroupReferenceInterface createCalculationMetricGroup(
			Map<MetricReferenceInterface,MetricReferenceInterface> allMetrics) {
		
		MetricGroupReference metricGroup = new MetricGroupReference("Calculation", MetricGroupDisplayNames.METRICGROUP_CALCULATION, new MetricGroup());
		
		// Uses RateMeasure rather than Measure, and allows all rate modes, unlike the other groups
		// built in this class that use RateSupport.none.
		Metric rate = new Metric(Unit.percent, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.CALCULATION_RATE, RateMeasure.class, BaselineTestMethod.NONE);
		rate.setRateSupport(RateSupport.all);
		addMetric(allMetrics, metricGroup, rate, "Rate", MetricDisplayNames.CALCULATION_RATE);
		
		return metricGroup;
	}
	
	public static MetricGroupReferenceInterface createMobileActionMeasureGroup(
			Map<MetricReferenceInterface,MetricReferenceInterface> allMetrics) {

		// This constructor takes no group display-name constant, unlike the availability, PurePath
		// and database groups.
		MetricGroupReference metricGroup = new MetricGroupReference("Mobile Actions", new MetricGroup());
		
		// All mobile action metrics share MobileActionMeasure and RateSupport.all. Counts and
		// values aggregate by sum, and only interval duration by average.
		Metric intervalEventCount = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, 
				MetricDescriptions.MOBILE_ACTION_INTERVAL_EVENT_COUNT, MobileActionMeasure.class, BaselineTestMethod.NONE);
		intervalEventCount.setRateSupport(RateSupport.all);
		addMetric(allMetrics, metricGroup, intervalEventCount, "Interval Event Count", MetricDisplayNames.MOBILE_ACTION_INTERVAL_EVENT_COUNT);
		
		Metric namedEventCount = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, 
				MetricDescriptions.MOBILE_ACTION_NAMED_EVENT_COUNT, MobileActionMeasure.class, BaselineTestMethod.NONE);
		namedEventCount.setRateSupport(RateSupport.all);
		addMetric(allMetrics, metricGroup, namedEventCount, "Named Event Count", MetricDisplayNames.MOBILE_ACTION_NAMED_EVENT_COUNT);
		
		Metric intervalEventDuration = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, 
				MetricDescriptions.MOBILE_ACTION_INTERVAL_EVENT_DURATION, MobileActionMeasure.class, BaselineTestMethod.NONE);
		intervalEventDuration.setRateSupport(RateSupport.all);
		addMetric(allMetrics, metricGroup, intervalEventDuration, "Interval Event Duration", MetricDisplayNames.MOBILE_ACTION_INTERVAL_EVENT_DURATION);
		
		Metric integerValue = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, 
				MetricDescriptions.MOBILE_ACTION_INTEGER_VALUE, MobileActionMeasure.class, BaselineTestMethod.NONE);
		integerValue.setRateSupport(RateSupport.all);
		addMetric(allMetrics, metricGroup, integerValue, "Custom Value", MetricDisplayNames.MOBILE_ACTION_INTEGER_VALUE);

		Metric doubleValue = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, 
				MetricDescriptions.MOBILE_ACTION_DOUBLE_VALUE, MobileActionMeasure.class, BaselineTestMethod.NONE);
		doubleValue.setRateSupport(RateSupport.all);
		addMetric(allMetrics, metricGroup, doubleValue, "Double Value", MetricDisplayNames.MOBILE_ACTION_DOUBLE_VALUE);

		Metric stringValueCount = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, 
				MetricDescriptions.MOBILE_ACTION_STRING_VALUE_COUNT, MobileActionMeasure.class, BaselineTestMethod.NONE);
		stringValueCount.setRateSupport(RateSupport.all);
		addMetric(allMetrics, metricGroup, stringValueCount, "String Value Count", MetricDisplayNames.MOBILE_ACTION_STRING_VALUE_COUNT);
		
		Metric errorCode = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, 
				MetricDescriptions.MOBILE_ACTION_ERROR_CODE, MobileActionMeasure.class, BaselineTestMethod.NONE);
		errorCode.setRateSupport(RateSupport.all);
		addMetric(allMetrics, metricGroup, errorCode, "Error Code", MetricDisplayNames.MOBILE_ACTION_ERROR_CODE);
		
		Metric errorEventCount = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, 
				MetricDescriptions.MOBILE_ACTION_ERROR_EVENT_COUNT, MobileActionMeasure.class, BaselineTestMethod.NONE);
		errorEventCount.setRateSupport(RateSupport.all);
		addMetric(allMetrics, metricGroup, errorEventCount, "Error Event Count", MetricDisplayNames.MOBILE_ACTION_ERROR_EVENT_COUNT);

		return metricGroup;
	}
	
	public static MetricGroupReferenceInterface createMobileWebRequestResponseTimeMeasureGroup(
			Map<MetricReferenceInterface,MetricReferenceInterface> allMetrics) {

		MetricGroupReference metricGroup = new MetricGroupReference("Mobile Web Request Response", new MetricGroup());
		
		Metric webRequestResponseTime = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.avg, false, 
				MetricDescriptions.MOBILE_ACTION_WEB_REQUEST_RESPONSE_TIME, MobileWebRequestResponseTimeMeasure.class, BaselineTestMethod.NONE);
		webRequestResponseTime.setRateSupport(RateSupport.all);
		addMetric(allMetrics, metricGroup, webRequestResponseTime, "Web Request Response Time", MetricDisplayNames.MOBILE_ACTION_WEB_REQUEST_RESPONSE_TIME);
		
		return metricGroup;
	}

	public static MetricGroupReferenceInterface createDbOraclePerformanceMeasureGroup(
			Map<MetricReferenceInterface,MetricReferenceInterface> allMetrics) {
		
		MetricGroupReference metricGroup = new MetricGroupReference("Oracle Database performance", 
				MetricGroupDisplayNames.METRICGROUP_DB_ORACLE_PERFORMANCE, new MetricGroup());
		
		// The metric set comes entirely from the descriptor list, each metric built against the
		// given measure class.
		addDescriptorMetrics(allMetrics, metricGroup, 
				MetricDescriptor.oracleDatabaseMetrics, DbOraclePerformanceMeasure.class);
		
		return metricGroup;
	}
	
	public static MetricGroupReferenceInterface createDbSqlServerPerformanceMeasureGroup(
			Map<MetricReferenceInterface,MetricReferenceInterface> allMetrics) {
		
		MetricGroupReference metricGroup = new MetricGroupReference("SQL Server Database performance", 
				MetricGroupDisplayNames.METRICGROUP_DB_SQLSERVER_PERFORMANCE, new MetricGroup());

		addDescriptorMetrics(allMetrics, metricGroup, 
				MetricDescriptor.sqlServerDatabaseMetrics, DbSqlServerPerformanceMeasure.class);

		return metricGroup;
	}

	public static MetricGroupReferenceInterface createMySQLPerformanceMeasureGroup(
			Map<MetricReferenceInterface,MetricReferenceInterface> allMetrics) {
		
		MetricGroupReference metricGroup = new MetricGroupReference("MySQL Database performance", 
				MetricGroupDisplayNames.METRICGROUP_DB_MYSQL_PERFORMANCE, new MetricGroup());

		addDescriptorMetrics(allMetrics, metricGroup, 
				MetricDescriptor.mySqlDatabaseMetrics, DbMySQLPerformanceMeasure.class);

		return metricGroup;
	}

	/**
	 * Default registration, with aggregation flags applied from the group and reference.
	 */
	private static void addMetric(Map<MetricReferenceInterface, MetricReferenceInterface> allMetrics,
			MetricGroupReference metricGroup, Metric metric, String name, String diplayName) 
	{
		addMetricToGroup(allMetrics, metricGroup, metric, name, diplayName, false);
	}

	/**
	 * Registers like addMetric and also records the name for
	 * isContextRelevantSelfMonitoringMetric. A repeated name stays in the set once.
	 */
	private static void addContextRelevantMetric(
			Map<MetricReferenceInterface, MetricReferenceInterface> allMetrics,
			MetricGroupReference metricGroup, Metric metric, 
			String name, String diplayName) 
	{
		addMetricToGroup(allMetrics, metricGroup, metric, name, diplayName, false);
		
		contextRelevantMetrics.add(name);
	}
	
	/**
	 * Matches on the internal name only, so passing a display name returns false.
	 */
	public static boolean isContextRelevantSelfMonitoringMetric(String metricName)
	{
		return contextRelevantMetrics.contains(metricName);
	}

	/**
	 * Registers like addMetric and also records the name for
	 * isChannelRelevantSelfMonitoringMetric.
	 */
	private static void addChannelRelevantMetric(
			Map<MetricReferenceInterface, MetricReferenceInterface> allMetrics,
			MetricGroupReference metricGroup, Metric metric, 
			String name, String diplayName) 
	{
		addMetricToGroup(allMetrics, metricGroup, metric, name, diplayName, false);
		
		channelRelevantMetrics.add(name);
	}
	
	/**
	 * Matches on the internal name only. An unregistered name returns false.
	 */
	public static boolean isChannelRelevantSelfMonitoringMetric(String metricName)
	{
		return channelRelevantMetrics.contains(metricName);
	}

	/**
	 * Forces NO_SPLITTING, then registers with `enabled`, so the metric also skips default
	 * aggregation flags.
	 */
	private static void addNonSplittingMetric(
			Map<MetricReferenceInterface, MetricReferenceInterface> allMetrics,
			MetricGroupReference metricGroup, Metric metric, 
			String name, String diplayName) 
	{
		// Splitting is configured before the reference is created and put into the map.
		SplittingDefaultsUtil.enableSplitting(metric, 
				SplittingDefaultsUtil.SPLITTSETTING.NO_SPLITTING);
		
		addMetricToGroup(allMetrics, metricGroup, metric, name, diplayName, enabled);
	}
	
	/**
	 * Builds the reference binding the name, display name and metric to the group, and registers
	 * it. When doNotSetAggFlag is true, the aggregation flags are left as the metric already has
	 * them.
	 */
	private static void addMetricToGroup(Map<MetricReferenceInterface, MetricReferenceInterface> allMetrics,
			MetricGroupReference metricGroup, Metric metric, String name,
			String diplayName, boolean doNotSetAggFlag) {

		MetricReference metricRef = new MetricReference(name, diplayName, metric, metricGroup);
		// Callers pass false through addMetric and the context or channel helpers, and pass
		// `enabled` for splitting-configured metrics, so those metrics never get default
		// aggregation flags.
		if (!doNotSetAggFlag)
		{
			SplittingDefaultsUtil.setAggregationFlags(metricGroup, metricRef);
		}
		// The map is used as a set of references keyed by themselves. A later put with an equal
		// key replaces the earlier entry rather than adding a second one.
		allMetrics.put(metricRef, metricRef);
	}
}
