package com.dynatrace.diagnostics.core.realtime.measures;
import com.dynatrace.diagnostics.core.realtime.MetricDescriptions;
import com.dynatrace.diagnostics.core.realtime.MetricDisplayNames;
import com.dynatrace.diagnostics.core.realtime.MetricGroupDisplayNames;
import com.dynatrace.diagnostics.sdk.units.AggrType;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.types.purepath.BaselineTestMethod;
import com.dynatrace.diagnostics.types.purepath.MetricGroup;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricInterface.Type;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.RateSupport;
import java.util.Map;

/**
 * Each factory method builds one metric group. Every metric is passed to addMetric together with
 * the caller's metricMap, the group, an internal name and a display name.
 */
public class MetricGroups {
	
	private static boolean enabled = true;
	
	/**
	 * Builds a new job center group with a new MetricGroup on each call. Every metric here is a
	 * runtime metric with no rate support and baseline method NONE. A metric added here should
	 * keep those settings unless a different choice is deliberate.
	 */
	public static MetricGroupReference createDtdCollectorJobCenterMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricMap) {
		MetricGroupReference mgr = new MetricGroupReference(
				"dynaTrace Collector Job Center Statistics", 
				MetricGroupDisplayNames.METRICGROUP_DTD_COLLECTOR_JOB_CENTER, 
				new MetricGroup());
		
		Metric metric = new Metric(Unit.number, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_MAX_CONCURRENT_TREADS, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(metricMap, mgr, metric, 
				"Peak Concurrent Threads", MetricDisplayNames.COLLECTOR_JOB_CENTER_MAX_CONCURRENT_TREADS);
		
		// Only this metric and the cancellations below combine sum aggregation with delta
		// calculation. Every other metric in this group is aggregated by max and sets no delta.
		metric = new Metric(Unit.number, Type.runtime, AggrType.sum, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_JOB_NEXT_TRIGGERS, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setCalculateDelta(true);
		addMetric(metricMap, mgr, metric, 
				"Nr of Next Triggers", MetricDisplayNames.COLLECTOR_JOB_CENTER_JOB_NEXT_TRIGGERS);
		
		metric = new Metric(Unit.number, Type.runtime, AggrType.sum, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_JOB_JOB_CANCELLATIONS, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setCalculateDelta(true);
		addMetric(metricMap, mgr, metric, 
				"Cancelled Executions due to running Job", MetricDisplayNames.COLLECTOR_JOB_CENTER_JOB_JOB_CANCELLATIONS);
		
		// Although this is a count of executions, it is aggregated by max like the accumulated
		// metrics below, not by sum with delta like the two counters above.
		metric = new Metric(Unit.number, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_JOB_EXECUTIONS, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(metricMap, mgr, metric, 
				"Job Executions", MetricDisplayNames.COLLECTOR_JOB_CENTER_JOB_EXECUTIONS);
		
		// Execution and CPU time are declared in ns, while blocked and waited time below are in
		// ms. Any unit change has to match the scale of the value supplied.
		metric = new Metric(Unit.ns, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_JOB_EXEC_TIME, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(metricMap, mgr, metric, 
				"Accumulated Job Execution Time", MetricDisplayNames.COLLECTOR_JOB_CENTER_JOB_EXEC_TIME);

		metric = new Metric(Unit.ns, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_JOB_CPU_TIME, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(metricMap, mgr, metric, 
				"Accumulated Job CPU Time", MetricDisplayNames.COLLECTOR_JOB_CENTER_JOB_CPU_TIME);

		// This is in ms, unlike the ns execution and CPU times above.
		metric = new Metric(Unit.ms, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_JOB_BLOCKED_TIME, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);		
		addMetric(metricMap, mgr, metric, 
				"Accumulated Job Blocked Time", MetricDisplayNames.COLLECTOR_JOB_CENTER_JOB_BLOCKED_TIME);
		
		metric = new Metric(Unit.number, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_JOB_BLOCKED_COUNT, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);		
		addMetric(metricMap, mgr, metric, 
				"Accumulated Job Blocked Count", MetricDisplayNames.COLLECTOR_JOB_CENTER_JOB_BLOCKED_COUNT);
		
		metric = new Metric(Unit.ms, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_JOB_WAITED_TIME, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);		
		addMetric(metricMap, mgr, metric, 
				"Accumulated Job Waited Time", MetricDisplayNames.COLLECTOR_JOB_CENTER_JOB_WAITED_TIME);
		
		metric = new Metric(Unit.number, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_JOB_WAITED_COUNT, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);		
		addMetric(metricMap, mgr, metric, 
				"Accumulated Job Waited Count", MetricDisplayNames.COLLECTOR_JOB_CENTER_JOB_WAITED_COUNT);

		metric = new Metric(Unit.percent, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_THREAD_POOL_LOAD, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);		
		addMetric(metricMap, mgr, metric, 
				"Thread Pool Load", MetricDisplayNames.COLLECTOR_JOB_CENTER_THREAD_POOL_LOAD);

		metric = new Metric(Unit.number, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_WAITS_FOR_THREAD, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);		
		addMetric(metricMap, mgr, metric, 
				"Nr of waits for Thread", MetricDisplayNames.COLLECTOR_JOB_CENTER_WAITS_FOR_THREAD);

		// The average wait is declared in ns and aggregated by max, the same as the other times in
		// this group.
		metric = new Metric(Unit.ns, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_AVERAGE_WAIT_TIME_FOR_THREAD, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);		
		addMetric(metricMap, mgr, metric, 
				"Average waiting time for a Thread", MetricDisplayNames.COLLECTOR_JOB_CENTER_AVERAGE_WAIT_TIME_FOR_THREAD);

		metric = new Metric(Unit.ns, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_SCHEDULER_THREAD_WAIT_TIME, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);		
		addMetric(metricMap, mgr, metric, 
				"Scheduler Thread Wait Time", MetricDisplayNames.COLLECTOR_JOB_CENTER_SCHEDULER_THREAD_WAIT_TIME);

		metric = new Metric(Unit.ns, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_SCHEDULER_THREAD_EXEC_TIME, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);		
		addMetric(metricMap, mgr, metric, 
				"Scheduler Thread Exec Time", MetricDisplayNames.COLLECTOR_JOB_CENTER_SCHEDULER_THREAD_EXEC_TIME);

		metric = new Metric(Unit.ns, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_SCHEDULER_THREAD_BLOCK_TIME, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);		
		addMetric(metricMap, mgr, metric, 
				"Scheduler Thread Block Time", MetricDisplayNames.COLLECTOR_JOB_CENTER_SCHEDULER_THREAD_BLOCK_TIME);

		metric = new Metric(Unit.number, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_MISSED_TRIGGERS, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);		
		addMetric(metricMap, mgr, metric, 
				"Missed Triggers", MetricDisplayNames.COLLECTOR_JOB_CENTER_MISSED_TRIGGERS);

		metric = new Metric(Unit.percent, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_THREAD_THREAD_TIME_UTILITZATION, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);		
		addMetric(metricMap, mgr, metric, 
				"Thread Utilization", MetricDisplayNames.COLLECTOR_JOB_CENTER_THREAD_THREAD_TIME_UTILITZATION);

		// This returns the concrete MetricGroupReference, while the other two factories return the
		// interface type.
		return mgr;
	}
	

	/**
	 * This is a single-metric group. Unlike the job center metrics, its metric supports all rates.
	 */
	public static MetricGroupReferenceInterface createMemoryMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricMap) {
		MetricGroupReference mgr = new MetricGroupReference(
				"Memory", 
				MetricGroupDisplayNames.METRICGROUP_MEMORYDUMP, new MetricGroup());
					
		// This is the only metric here with Type.metric, and the only one measured in bytes. It is
		// aggregated by average.
		Metric metric = new Metric(Unit.bytes, Type.metric, AggrType.avg, false, 
				MetricDescriptions.MEMORYDUMP_METRIC, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		addMetric(metricMap, mgr, metric, 
				"Memory Dump", MetricDisplayNames.MEMORYDUMP_METRIC);
		return mgr;
	}


	/**
	 * This is a single-metric group whose metric is bound to TransactionMeasure rather than
	 * Measure or CollectorMeasure.
	 */
	public static MetricGroupReferenceInterface createTransactionMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricMap) {
		MetricGroupReference mgr = new MetricGroupReference(
				"Business Transaction Results", 
				MetricGroupDisplayNames.METRICGROUP_TRANSACTION, new MetricGroup());
		
		// This is the only metric in the class whose baseline test method is not NONE. It also
		// supports all rates, as the memory metric does.
		Metric metric = new Metric(Unit.number, Type.value, AggrType.avg, false, 
				MetricDescriptions.BTT_METRIC_VALUE, TransactionMeasure.class, BaselineTestMethod.KS);
		metric.setRateSupport(RateSupport.all);
		addMetric(metricMap, mgr, metric, 
				"Value", MetricDisplayNames.BTT_METRIC_VALUE);
		
		return mgr;
	}
}
