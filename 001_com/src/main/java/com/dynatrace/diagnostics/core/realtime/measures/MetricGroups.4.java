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
import java.util.Map;

/**
 * Builds the fixed metric groups for method and naming-service measures. Each factory call creates
 * a new group and passes the caller's map to addMetric for every metric, so one map can be shared
 * across both groups.
 */
public class MetricGroups {

	private static boolean enabled = true;

	/**
	 * Internal names such as "Time" and "CPU Time" also appear in the naming-service group, so
	 * they are distinct only within one group.
	 */
	public static MetricGroupReferenceInterface createMethodMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> measureKeyMetricMap) {
		MetricGroupReference metricGroup = new MetricGroupReference("Methods", MetricGroupDisplayNames.METRICGROUP_METHOD, new MetricGroup());
		// Every entry gets its own Metric instance. The variable is reused, but each
		// setRateSupport call only touches the instance just built.
		Metric metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.METHOD_METRIC_TIME, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Time", MetricDisplayNames.METHOD_METRIC_TIME);
		
		metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.METHOD_METRIC_CPU_TIME, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "CPU Time", MetricDisplayNames.METHOD_METRIC_CPU_TIME);
		
		// Invocation is a plain count (Unit.number). It is the only method metric of Type.value
		// and the only one with rate support; all millisecond and percentage metrics keep
		// RateSupport.none.
		metric = new Metric(Unit.number, MetricInterface.Type.value, AggrType.sum, false, MetricDescriptions.METHOD_METRIC_INVOCATION, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Invocation", MetricDisplayNames.METHOD_METRIC_INVOCATION);
		
		metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.METHOD_METRIC_SYNC_TIME, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Sync Time", MetricDisplayNames.METHOD_METRIC_SYNC_TIME);
		
		metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.METHOD_METRIC_WAIT_TIME, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Wait Time", MetricDisplayNames.METHOD_METRIC_WAIT_TIME);

		// Percentages aggregate with max rather than sum. Two samples at 60% would sum to a
		// meaningless 120%, while max keeps the result within the range of the samples.
		metric = new Metric(Unit.percent, MetricInterface.Type.metric, AggrType.max, false, MetricDescriptions.METHOD_METRIC_SYNC_TIME_PERCENTAGE, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Sync Time Percentage", MetricDisplayNames.METHOD_METRIC_SYNC_TIME_PERCENTAGE);
		
		metric = new Metric(Unit.percent, MetricInterface.Type.metric, AggrType.max, false, MetricDescriptions.METHOD_METRIC_WAIT_TIME_PERCENTAGE, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Wait Time Percentage", MetricDisplayNames.METHOD_METRIC_WAIT_TIME_PERCENTAGE);
		
		metric = new Metric(Unit.percent, MetricInterface.Type.metric, AggrType.max, false, MetricDescriptions.METHOD_METRIC_TIME_PERCENTAGE, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Time Percentage", MetricDisplayNames.METHOD_METRIC_TIME_PERCENTAGE);
		
		metric = new Metric(Unit.percent, MetricInterface.Type.metric, AggrType.max, false, MetricDescriptions.METHOD_METRIC_CPU_TIME_PERCENTAGE, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "CPU Time Percentage", MetricDisplayNames.METHOD_METRIC_CPU_TIME_PERCENTAGE);
		
		// The Exec metrics follow the same pattern as Time: milliseconds, summed, with no rate
		// support.
		metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.METHOD_METRIC_EXEC_TIME, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Exec Time", MetricDisplayNames.METHOD_METRIC_EXEC_TIME);
		
		metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.METHOD_METRIC_EXEC_CPU_TIME, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Exec CPU Time", MetricDisplayNames.METHOD_METRIC_EXEC_CPU_TIME);
		
		metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.METHOD_METRIC_EXEC_TIME_WITHOUT_SUSPENSION, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Exec Time w/o Suspension", MetricDisplayNames.METHOD_METRIC_EXEC_TIME_WITHOUT_SUSPENSION);
		
		metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.METHOD_METRIC_EXEC_SUSPENSION_TIME, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Exec Suspension Time", MetricDisplayNames.METHOD_METRIC_EXEC_SUSPENSION_TIME);
		
		return metricGroup;
	}
	
	public static MetricGroupReferenceInterface createJndiMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> measureKeyMetricMap) {
		MetricGroupReference metricGroup = new MetricGroupReference("Naming Services", MetricGroupDisplayNames.METRICGROUP_JNDI, new MetricGroup());
		Metric metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.JNDI_METRIC_TIME, JndiMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Time", MetricDisplayNames.JNDI_METRIC_TIME);
		
		metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.JNDI_METRIC_CPU_TIME, JndiMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "CPU Time", MetricDisplayNames.JNDI_METRIC_CPU_TIME);
		
		// Count uses Unit.number with RateSupport.all like the method Invocation metric, but keeps
		// Type.metric rather than Type.value.
		metric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.JNDI_METRIC_COUNT, JndiMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Count", MetricDisplayNames.JNDI_METRIC_COUNT);
		
		return metricGroup;
	}

}
