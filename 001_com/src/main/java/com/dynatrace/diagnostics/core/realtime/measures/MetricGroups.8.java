package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.realtime.Constants;
import com.dynatrace.diagnostics.core.realtime.MetricDescriptions;
import com.dynatrace.diagnostics.core.realtime.MetricDisplayNames;
import com.dynatrace.diagnostics.global.configuration.LicenseReservationTechnology;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.units.AggrType;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.selfmonitoring.SelfMonitoringInstance;
import com.dynatrace.diagnostics.server.selfmonitoring.SelfMonitoringMeasureFactory;
import com.dynatrace.diagnostics.types.purepath.BaselineTestMethod;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.RateSupport;
import com.dynatrace.diagnostics.types.purepath.Thresholds;
import com.dynatrace.diagnostics.util.ui.RgbColorFactory;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MetricGroups {

	/**
	 * switch to create all metrics
	 */
	private static boolean enabled = true;

	/**
	 * Static and never cleared in this class. Its contents outlive a single call of
	 * createDtdServerMetricGroup and are shared by every caller.
	 */
	private static final Set<String> contextRelevantMetrics = new HashSet<String>();

	/**
	 * Same lifetime as contextRelevantMetrics: static, shared by all callers, not cleared here.
	 */
	private static final Set<String> channelRelevantMetrics = new HashSet<String>();

	/**
	 * Fills the caller's map and returns a new group built up at the same time. The map must be
	 * non-null and writable, since put is called on it directly. Every metric below is handed to
	 * an add helper together with this map and the group. A second call starts from a fresh clone
	 * but writes into whatever map is passed in.
	 */
	public static MetricGroupReferenceInterface createDtdServerMetricGroup(final Map<MetricReferenceInterface, MetricReferenceInterface> selfMonitoringMetricMap) {

		// add all self monitoring metrics from SelfMonitoringMeasureFactory to
		// the metricMap
		for (final MetricReferenceInterface ref : SelfMonitoringMeasureFactory.getGroup(SelfMonitoringInstance.Server).values()) {
			selfMonitoringMetricMap.put(ref, ref);
		}
		
		// The new metrics go into this clone, not into the group getGroup returns, so the add
		// calls below leave the factory's group as it is.
		final MetricGroupReference mg = SelfMonitoringMeasureFactory.getGroup(SelfMonitoringInstance.Server).clone();
		// One variable is reused for every block. All setters of a block must run between its
		// constructor and its add call, because the next constructor reassigns the variable.
		Metric m;

		// Throughput
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_SUSPENSION_TIME, Measure.class, BaselineTestMethod.NONE);
		// Suspension time and count are sums with no rate support. The transaction blocks after
		// them allow all rates and aggregate with max.
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"GC Caused Suspension Time", MetricDisplayNames.DTD_SERVER_SUSPENSION_TIME);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_SUSPENSION_COUNT, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"GC Caused Suspension Count", MetricDisplayNames.DTD_SERVER_SUSPENSION_COUNT);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_TRANSACTIONS_PER_SECOND, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Transactions / Second", MetricDisplayNames.DTD_SERVER_TRANSACTIONS_PER_SECOND);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_TRANSACTIONS_PER_SECOND_RTA, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Transactions / Second (RTA)", MetricDisplayNames.DTD_SERVER_TRANSACTIONS_PER_SECOND_RTA);
		
		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.DTD_SERVER_PERCENTAGE_PUREPATH_LENGTH_LESS_THAN_10, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Percentage PurePath Length < 10", 
				MetricDisplayNames.DTD_SERVER_PERCENTAGE_PUREPATH_LENGTH_LESS_THAN_10);
		
		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.DTD_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_10_LESS_THAN_100, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Percentage PurePath 10 <= Length < 100", 
				MetricDisplayNames.DTD_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_10_LESS_THAN_100);
		
		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.DTD_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_100_LESS_THAN_1000, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Percentage PurePath 100 <= Length < 1000", 
				MetricDisplayNames.DTD_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_100_LESS_THAN_1000);
		
		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.DTD_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_1000, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Percentage PurePath 100 <= Length", 
				MetricDisplayNames.DTD_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_1000);
				
		// Garbage Collection

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_GC_ACTIVATIONS_MAJOR, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Major GC Activations", MetricDisplayNames.DTD_SERVER_GC_ACTIVATIONS_MAJOR);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_GC_TIME_MAJOR, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Major GC Collection Time", MetricDisplayNames.DTD_SERVER_GC_TIME_MAJOR);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_AVG_GC_TIME_MAJOR, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(true);
		// This one covers the time since the VM started. The next block is the per-interval value.
		// Both aggregate with max and have delta calculation on.
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Average Major GC Collection Time, since start of the VM", MetricDisplayNames.DTD_SERVER_AVG_GC_TIME_MAJOR);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_AVG_GC_TIME_MAJOR_PER_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Average Major GC Collection Time", MetricDisplayNames.DTD_SERVER_AVG_GC_TIME_MAJOR_PER_INTERVAL);

		// Memory
		
		m = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_COMMITTED_VIRTUAL_MEMORY_SIZE, Measure.class, BaselineTestMethod.NONE);
		// Display aggregations 23 is the value used on every memory, queue, thread, buffer and CPU
		// gauge in this method. Only the measurements writing-share block uses 1.
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Virtual Memory Committed to the VM", MetricDisplayNames.DTD_SERVER_COMMITTED_VIRTUAL_MEMORY_SIZE);

		m = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.min, false,
				MetricDescriptions.DTD_SERVER_FREE_PHYSICAL_MEMORY_SIZE, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Free Physical Memory", MetricDisplayNames.DTD_SERVER_FREE_PHYSICAL_MEMORY_SIZE);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_PROCESS_CPU_UTILIZATION, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Process CPU Utilization", MetricDisplayNames.DTD_SERVER_PROCESS_CPU_UTILIZATION);

		m = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_HEAP_MEMORY_USED, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Total Used Heap Memory", MetricDisplayNames.DTD_SERVER_HEAP_MEMORY_USED);

		m = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_HEAP_MEMORY_COMMITTED, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Total Committed Heap Memory", MetricDisplayNames.DTD_SERVER_HEAP_MEMORY_COMMITTED);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_HEAP_MEMORY_UTILIZATION, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Total Heap Memory Utilization", MetricDisplayNames.DTD_SERVER_HEAP_MEMORY_UTILIZATION);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_EXEC_PATH_BUFFER_SIZE, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"PurePath Buffer Size", MetricDisplayNames.DTD_SERVER_EXEC_PATH_BUFFER_SIZE);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_TIMESERIES_BUFFER_SIZE, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		// Marked agent independent, like the percentile and Performance Warehouse metrics that
		// follow. The memory, heap and GC metrics above are not.
		m.setAgentIndependent(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Number of Measures (Time Series)", MetricDisplayNames.DTD_SERVER_TIMESERIES_BUFFER_SIZE);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_TIMESERIES_PATH_BASED, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Number of Transaction Based Measures (Time Series)", MetricDisplayNames.DTD_SERVER_TIMESERIES_PATH_BASED);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_TIMESERIES_NOT_PATH_BASED, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Number of Not Transaction Based Measures (Time Series)", MetricDisplayNames.DTD_SERVER_TIMESERIES_NOT_PATH_BASED);
		
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,  
				MetricDescriptions.DTD_SERVER_PERCENTILES_BUFFER_SIZE, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Number of Measures (Percentiles)", MetricDisplayNames.DTD_SERVER_PERCENTILES_BUFFER_SIZE);
		
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,  
				MetricDescriptions.DTD_SERVER_PERCENTILES_HIGH_QUEUE_SIZE, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Percentiles High Queue Size", MetricDisplayNames.DTD_SERVER_PERCENTILES_HIGH_QUEUE_SIZE);

		// Performance Warehouse
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false, "Performance Warehouse - Writing Measurements Time", Measure.class, BaselineTestMethod.NONE);
		// From this block on, the constructor gets the literal metric text instead of a
		// MetricDescriptions constant, and the description is set afterwards with setDescription.
		// The same literal is repeated as the name argument of the add call, so change both
		// together.
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_WRITING_MEASUREMENTS_TIME);
		// The unit is ms, so 55000.0 is 55 s and 40000.0 is 40 s. The two middle positions are
		// NaN.
		m.setThresholds(new Thresholds(55000.0, Double.NaN, Double.NaN, 40000.0));
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Writing Measurements Time",
				MetricDisplayNames.DTD_REPOSITORY_WRITING_MEASUREMENTS_TIME);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false, "Performance Warehouse - Percentage of time spent writing measurements", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_WRITING_MEASUREMENTS_PERC);
		// The percentages are scaled by 1.5: 60.0 * 1.5 = 90.0 and 40.0 * 1.5 = 60.0, both still
		// below 100.
		m.setThresholds(new Thresholds(60.0 * 1.5, Double.NaN, Double.NaN, 40.0 * 1.5));
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Percentage of time spent writing measurements",
				MetricDisplayNames.DTD_REPOSITORY_WRITING_MEASUREMENTS_PERC);
		

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false, "Performance Warehouse - Writing Baseline Measurements Time", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_WRITING_BASELINE_MEASUREMENTS_TIME);
		// All four positions are NaN, so this metric carries a Thresholds object with no finite
		// value in any position. The dynamic and temporary measure blocks below do the same.
		m.setThresholds(new Thresholds(Double.NaN, Double.NaN, Double.NaN, Double.NaN));
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Writing Baseline Measurements Time",
				MetricDisplayNames.DTD_REPOSITORY_WRITING_BASELINE_MEASUREMENTS_TIME);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false, "Performance Warehouse - Percentage of time spent writing baseline measurements", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_WRITING_BASELINE_MEASUREMENTS_PERC);
		m.setThresholds(new Thresholds(Double.NaN, Double.NaN, Double.NaN, Double.NaN));
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Percentage of time spent writing baseline measurements",
				MetricDisplayNames.DTD_REPOSITORY_WRITING_BASELINE_MEASUREMENTS_PERC);

		// Baselining
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.DTD_SERVER_BASELINE_UPDATE_TIME, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);		
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Overall Baseline Update Time",
				MetricDisplayNames.DTD_SERVER_BASELINE_UPDATE_TIME);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.DTD_SERVER_PROCESS_DELAYED_TIME, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);		
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Baselining Process Delayed",
				MetricDisplayNames.DTD_SERVER_PROCESS_DELAYED_TIME);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.DTD_SERVER_RTBASELINE_UPDATE_TIME, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);		
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Response Baseline Update Time",
				MetricDisplayNames.DTD_SERVER_RTBASELINE_UPDATE_TIME);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.DTD_SERVER_LOADBASELINE_UPDATE_TIME, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);		
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Load Baseline Update Time",
				MetricDisplayNames.DTD_SERVER_LOADBASELINE_UPDATE_TIME);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.DTD_SERVER_ERRORBASELINE_UPDATE_TIME, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);		
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Error Baseline Update Time",
				MetricDisplayNames.DTD_SERVER_ERRORBASELINE_UPDATE_TIME);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.DTD_SERVER_RETEST_MEASUREMENTS_TIME, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);		
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Retest Measurements Time",
				MetricDisplayNames.DTD_SERVER_RETEST_MEASUREMENTS_TIME);
		
		m = new Metric(Unit.count, MetricInterface.Type.runtime, AggrType.count, false, MetricDescriptions.DTD_SERVER_NR_OF_UPDATES_BSUMIS_PER_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);		
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of updated BS UMIs per Interval",
				MetricDisplayNames.DTD_SERVER_NR_OF_UPDATES_BSUMIS_PER_INTERVAL);

		m = new Metric(Unit.count, MetricInterface.Type.runtime, AggrType.count, false, MetricDescriptions.DTD_SERVER_BASELINESBUFFER_SIZE, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);		
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Baselinesbuffer Size",
				MetricDisplayNames.DTD_SERVER_BASELINESBUFFER_SIZE);
		
		m = new Metric(Unit.count, MetricInterface.Type.runtime, AggrType.count, false, MetricDescriptions.DTD_SERVER_NR_IM_PROCESSED_MSMNTS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);		
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of immediately processed events",
				MetricDisplayNames.DTD_SERVER_NR_IM_PROCESSED_MSMNTS);
		
		m = new Metric(Unit.count, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.DTD_SERVER_BASELINE_DELAYED_QUEUE_STATS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);		
		// This block goes through addMetric rather than addNonSplittingMetric. So do the
		// major-plus-minor GC activations, the server-side skipped events, the early discarded
		// PurePaths, and the per-BT and per-topic measure counts.
		addMetric(selfMonitoringMetricMap, mg, m, "Baselining Delayed Queue Size",
				MetricDisplayNames.DTD_SERVER_BASELINE_DELAYED_QUEUE_STATS);

		// Performance Warehouse
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false, "Performance Warehouse - Writing Dynamic Measures Time", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_WRITING_DYNAMIC_MEASURES_TIME);
		m.setThresholds(new Thresholds(Double.NaN, Double.NaN, Double.NaN, Double.NaN));
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Writing Dynamic Measures Time",
				MetricDisplayNames.DTD_REPOSITORY_WRITING_DYNAMIC_MEASURES_TIME);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false, "Performance Warehouse - Percentage of time spent writing dynamic measures", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_WRITING_DYNAMIC_MEASURES_PERC);
		m.setThresholds(new Thresholds(Double.NaN, Double.NaN, Double.NaN, Double.NaN));
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Percentage of time spent writing dynamic measures",
				MetricDisplayNames.DTD_REPOSITORY_WRITING_DYNAMIC_MEASURES_PERC);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false, "Performance Warehouse - Writing Temporary Measurements Time", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_WRITING_TEMPORARY_MEASUREMENTS_TIME);
		m.setThresholds(new Thresholds(Double.NaN, Double.NaN, Double.NaN, Double.NaN));
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Writing Temporary Measurements Time",
				MetricDisplayNames.DTD_REPOSITORY_WRITING_TEMPORARY_MEASUREMENTS_TIME);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false, "Performance Warehouse - Percentage of time spent writing temporary measurements", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_WRITING_TEMPORARY_MEASUREMENTS_PERC);
		m.setThresholds(new Thresholds(Double.NaN, Double.NaN, Double.NaN, Double.NaN));
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Percentage of time spent writing temporary measurements",
				MetricDisplayNames.DTD_REPOSITORY_WRITING_TEMPORARY_MEASUREMENTS_PERC);
		
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				"Performance Warehouse - Writing Percentiles Time", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_WRITING_PERCENTILES_TIME);
		// 10.0 * 60.0 * 1000.0 = 600000 ms (10 minutes) and 5.0 * 60.0 * 1000.0 = 300000 ms (5
		// minutes).
		m.setThresholds(new Thresholds(10.0 * 60.0 * 1000.0, Double.NaN, Double.NaN, 5.0 * 60.0 * 1000.0));
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Writing Percentiles Time",
				MetricDisplayNames.DTD_REPOSITORY_WRITING_PERCENTILES_TIME);
		
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,
				"Performance Warehouse - Writing Measurements Throughput (Inserts per Second)", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_WRITING_INSERTS_PER_SECOND);
		m.setThresholds(new Thresholds(Double.NaN, Double.NaN, Double.NaN, Double.NaN));
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Writing Measurements Throughput (Inserts per Second)",
				MetricDisplayNames.DTD_REPOSITORY_WRITING_INSERTS_PER_SECOND);
		
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				"Performance Warehouse - Writing Incidents Time", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_WRITING_INCIDENTS_TIME);
		// The incident, count, reading and clean-up blocks in this part make no setThresholds call
		// at all, unlike the NaN-filled warehouse blocks before them.
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Writing Incidents Time",
				MetricDisplayNames.DTD_REPOSITORY_WRITING_INCIDENTS_TIME);
		
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,
				"Performance Warehouse - Number of Measurements Written ", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_NR_OF_MEASUREMENTS_WRITTEN);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Number of Measurements Written ",
				MetricDisplayNames.DTD_REPOSITORY_NR_OF_MEASUREMENTS_WRITTEN);		
		
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				"Performance Warehouse - Switching Temp Tables Time", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		// 20.0 * 60.0 * 1000.0 = 1200000 ms (20 minutes) and 15.0 * 60.0 * 1000.0 = 900000 ms (15
		// minutes). Here the thresholds are set before the description, the reverse of the
		// warehouse blocks above.
		m.setThresholds(new Thresholds(20.0 * 60.0 * 1000.0, Double.NaN, Double.NaN, 15.0 * 60.0 * 1000.0));
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_SWITCH_TEMP_TABLES_TIME);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Switching Temp Tables Time",
				MetricDisplayNames.DTD_REPOSITORY_SWITCH_TEMP_TABLES_TIME);		
		
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				"Performance Warehouse - Reading Charting data (Percentiles)", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_READING_PERCENTILES_TIME);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Reading Charting data (Percentiles)",
				MetricDisplayNames.DTD_REPOSITORY_READING_PERCENTILES_TIME);		
		
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				"Performance Warehouse - Reading Incidents", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_READING_INCIDENTS_TIME);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Reading Incidents",
				MetricDisplayNames.DTD_REPOSITORY_READING_INCIDENTS_TIME);		
		
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				"Performance Warehouse - Reading Charting data (Measurements)", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_READING_MEASUREMENTS_TIME);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Reading Charting data (Measurements)",
				MetricDisplayNames.DTD_REPOSITORY_READING_MEASUREMENTS_TIME);
		
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				"Performance Warehouse - Time elapsed by the Clean Up Task", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_AGINGTASK_TIME);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Time elapsed by the Clean Up Task",
				MetricDisplayNames.DTD_REPOSITORY_AGINGTASK_TIME);
		
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				"Performance Warehouse - Reading Baselining Settings Time", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_READ_BASELININGSETTINGS_TIME);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Reading Baselining Settings Time",
				MetricDisplayNames.DTD_READ_BASELININGSETTINGS_TIME);
		
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				"Performance Warehouse - Saving Baselining Settings Time", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_SAVE_BASELININGSETTINGS_TIME);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Saving Baselining Settings Time",
				MetricDisplayNames.DTD_SAVE_BASELININGSETTINGS_TIME);
			
		// Communication		

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_COMMUNICATION_SKIPPED_EXECPATHS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Skipped PurePaths", MetricDisplayNames.DTD_SERVER_COMMUNICATION_SKIPPED_EXECPATHS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_ANALYZED_PATHS_PER_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		// Delta calculation is switched off explicitly here, while the neighbouring
		// skipped-PurePath and skipped-event counters switch it on. Both kinds allow all rates.
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Analyzed PurePaths", MetricDisplayNames.DTD_SERVER_ANALYZED_PATHS_PER_INTERVAL);

		// Purepath Analysis

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_POST_PROCESS_PATH_TIME, Measure.class, BaselineTestMethod.NONE);
		m.setCalculateDelta(true);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Time needed to post-process a PurePath",
				MetricDisplayNames.DTD_SERVER_POST_PROCESS_PATH_TIME);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_ANALYZE_PATH_TIME, Measure.class, BaselineTestMethod.NONE);
		m.setCalculateDelta(true);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Time needed to analyze a PurePath",
				MetricDisplayNames.DTD_SERVER_ANALYZE_PATH_TIME);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_SKIPPED_NOT_ANALYZED_PATHS_PER_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		// Registered through addContextRelevantMetric, as is the unrecorded PurePaths counter. The
		// other PurePath analysis metrics use addNonSplittingMetric.
		addContextRelevantMetric(selfMonitoringMetricMap, mg, m, "Skipped Non-Analyzed PurePaths",
				MetricDisplayNames.DTD_SERVER_SKIPPED_NOT_ANALYZED_PATHS_PER_INTERVAL);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_SKIPPED_EVENTS_PER_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Skipped Events",
				MetricDisplayNames.DTD_SERVER_SKIPPED_EVENTS_PER_INTERVAL);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_SKIPPED_ALIEN_PATHS_PER_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Skipped foreign PurePaths",
				MetricDisplayNames.DTD_SERVER_SKIPPED_ALIEN_PATHS_PER_INTERVAL);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_NONLINKABLE_ROOTPATHS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Non-linkable PurePaths",
				MetricDisplayNames.DTD_SERVER_NONLINKABLE_ROOTPATHS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_NUM_REALTIMEANALYZER_THREADS, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of Realtime Path Analyzer Threads",
				MetricDisplayNames.DTD_SERVER_NUM_REALTIMEANALYZER_THREADS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_NUM_CYCLIC_EVENT_ANALYZER_THREADS, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of Cyclic Event Analyzer Threads",
				MetricDisplayNames.DTD_SERVER_NUM_CYCLIC_EVENT_ANALYZER_THREADS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_REALTIMEANALYZER_QUEUE_SIZE, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Size of Realtime Path Analyzer Queue",
				MetricDisplayNames.DTD_SERVER_REALTIMEANALYZER_QUEUE_SIZE);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_REALTIMEANALYZER_QUEUE_SATURATION, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		// The unit is percent: 90.0 and 80.0 are 90 % and 80 % queue saturation. The two middle
		// positions are NaN.
		m.setThresholds(new Thresholds(90.0, Double.NaN, Double.NaN, 80.0));
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Saturation of the Realtime Path Analyzer Queue",
				MetricDisplayNames.DTD_SERVER_REALTIMEANALYZER_QUEUE_SATURATION);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_CYCLIC_EVENT_QUEUE_SIZE, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Size of Cyclic Event Queue",
				MetricDisplayNames.DTD_SERVER_CYCLIC_EVENT_QUEUE_SIZE);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_HOSTMETRICCENTER_QUEUE_SIZE, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Size of HostMeasureCenter Queue (Percent)",
				MetricDisplayNames.DTD_SERVER_HOSTMETRICCENTER_QUEUE_SIZE);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_HOSTMETRICCENTER_WORKERTHREADS_COUNT, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of HostMeasure Worker Threads",
				MetricDisplayNames.DTD_SERVER_HOSTMETRICCENTER_WORKERTHREADS_COUNT);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_NOT_STORED_PATHS_PER_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addContextRelevantMetric(selfMonitoringMetricMap, mg, m, "Unrecorded PurePaths",
				MetricDisplayNames.DTD_SERVER_NOT_STORED_PATHS_PER_INTERVAL);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_NOT_STORED_VISITS_PER_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Unrecorded Visits",
				MetricDisplayNames.DTD_SERVER_NOT_STORED_VISITS_PER_INTERVAL);

		// Garbage Collection

		m = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_MEMORY_POOL, MemoryPoolMeasure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Memory Pool",
				MetricDisplayNames.DTD_SERVER_MEMORY_POOL);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_MEMORY_POOL_UTILIZATION, MemoryPoolMeasure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Memory Pool Utilization",
				MetricDisplayNames.DTD_SERVER_MEMORY_POOL_UTILIZATION);

		m = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.min, false,
				MetricDescriptions.DTD_SERVER_FREE_DISKSPACE, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Free Disk Space",
				MetricDisplayNames.DTD_SERVER_FREE_DISKSPACE);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_GC_ACTIVATIONS_MINOR, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Minor GC Activations",
				MetricDisplayNames.DTD_SERVER_GC_ACTIVATIONS_MINOR);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_GC_TIME_MINOR, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Minor GC Collection Time",
				MetricDisplayNames.DTD_SERVER_GC_TIME_MINOR);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_GC_ACTIVATIONS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addMetric(selfMonitoringMetricMap, mg, m, "GC Activations (major + minor)",
				MetricDisplayNames.DTD_SERVER_GC_ACTIVATIONS);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_GC_TIME, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "GC Collection Time (major + minor)",
				MetricDisplayNames.DTD_SERVER_GC_TIME);

		m = new Metric(Unit.bytes, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_COMMUNICATION_BYTES_TRANSPORTED, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Communication Bytes Transported", MetricDisplayNames.DTD_SERVER_COMMUNICATION_BYTES_TRANSPORTED);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_COMMUNICATION_COMPRESSIONRATE, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Communication Compression Rate", MetricDisplayNames.DTD_SERVER_COMMUNICATION_COMPRESSIONRATE);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_NUMBER_COLLECTORS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of Collectors",
				MetricDisplayNames.DTD_SERVER_NUMBER_COLLECTORS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_NUMBER_COLLECTOR_REQUESTS, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of Collector Requests",
				MetricDisplayNames.DTD_SERVER_NUMBER_COLLECTOR_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_NUMBER_CLIENTS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of Clients",
				MetricDisplayNames.DTD_SERVER_NUMBER_CLIENTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_NUMBER_CLIENT_REQUESTS, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of Client Requests",
				MetricDisplayNames.DTD_SERVER_NUMBER_CLIENT_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_CLIENT_NUMBER_BROADCAST_REQUESTS, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of Server-Client Broadcasts",
				MetricDisplayNames.DTD_SERVER_CLIENT_NUMBER_BROADCAST_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_FRONTEND_LINK_NUMBER_BROADCAST_REQUESTS, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Number of Server-FrontendLink Broadcasts", MetricDisplayNames.DTD_SERVER_FRONTEND_LINK_NUMBER_BROADCAST_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_CONNECTED_AGENTS, Measure.class, BaselineTestMethod.NONE);
		// Splitting is set to NO_SPLITTING on the metric itself, and the metric is then added
		// through addMetricToGroup with the enabled flag. The .net agents, licensed agents and
		// agent-hours blocks repeat this same pair of calls.
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		SplittingDefaultsUtil.enableSplitting(m, SplittingDefaultsUtil.SPLITTSETTING.NO_SPLITTING);
		addMetricToGroup(selfMonitoringMetricMap, mg, m, "Number of connected Agents",
				MetricDisplayNames.DTD_SERVER_CONNECTED_AGENTS, enabled);
		
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_CONNECTED_DOTNET_AGENTS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		SplittingDefaultsUtil.enableSplitting(m, SplittingDefaultsUtil.SPLITTSETTING.NO_SPLITTING);
		addMetricToGroup(selfMonitoringMetricMap, mg, m, "Number of connected .net Agents",
				MetricDisplayNames.DTD_SERVER_CONNECTED_DOTNET_AGENTS, enabled);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_LICENSED_AGENTS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		SplittingDefaultsUtil.enableSplitting(m, SplittingDefaultsUtil.SPLITTSETTING.NO_SPLITTING);
		addMetricToGroup(selfMonitoringMetricMap, mg, m, "Number of licensed Agents",
				MetricDisplayNames.DTD_SERVER_LICENSED_AGENTS, enabled);
		
		// Creates one metric per map entry, in the map's iteration order. An empty map adds none.
		// The key becomes the metric name. The technology's display name is merged into both the
		// description pattern and the display-name pattern, so two technologies with the same
		// display name would produce identical texts.
		for (final Map.Entry<String, LicenseReservationTechnology> dtd : Constants.DTD_SERVER_AGENT_HOURS_TECHNOLOGIES.entrySet()) {
			final String dtdServerAgentHours = dtd.getKey();
			final LicenseReservationTechnology tech = dtd.getValue();
			m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
										TextUtils.merge(MetricDescriptions.DTD_PATTERN_SERVER_AGENT_HOURS, new Object[]{tech.getDisplayName()}), Measure.class, BaselineTestMethod.NONE);
			m.setRateSupport(RateSupport.none);
			m.setCalculateDelta(false);
			SplittingDefaultsUtil.enableSplitting(m, SplittingDefaultsUtil.SPLITTSETTING.NO_SPLITTING);
			addMetricToGroup(selfMonitoringMetricMap, mg, m, dtdServerAgentHours,
										TextUtils.merge(MetricDisplayNames.DTD_PATTERN_SERVER_AGENT_HOURS, new Object[]{tech.getDisplayName()}), enabled);
		}

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_AGENT_HOURS_AVAILABLE, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		SplittingDefaultsUtil.enableSplitting(m, SplittingDefaultsUtil.SPLITTSETTING.NO_SPLITTING);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Available Agent Hours",
				MetricDisplayNames.DTD_SERVER_AGENT_HOURS_AVAILABLE);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_AGENT_HOURS_USED, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		SplittingDefaultsUtil.enableSplitting(m, SplittingDefaultsUtil.SPLITTSETTING.NO_SPLITTING);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Used Agent Hours",
				MetricDisplayNames.DTD_SERVER_AGENT_HOURS_USED);
		
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_CONNECTIONS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Total number of socket connections",
				MetricDisplayNames.DTD_SERVER_CONNECTIONS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_ANALYSIS_SERVER_CONNECTIONS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of Analysis Server socket connections",
				MetricDisplayNames.DTD_SERVER_ANALYSIS_SERVER_CONNECTIONS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_NUMBER_OF_SESSIONS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of Sessions",
				MetricDisplayNames.DTD_SERVER_NUMBER_OF_SESSIONS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_NUMBER_OF_LOCKED_SESSIONS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of locked Sessions",
				MetricDisplayNames.DTD_SERVER_NUMBER_OF_LOCKED_SESSIONS);
		
		m = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_TOTAL_SESSION_SIZE, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Total Session size", MetricDisplayNames.DTD_SERVER_TOTAL_SESSION_SIZE);
		
		m = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_TOTAL_LOCKED_SESSION_SIZE, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Total locked Session size", MetricDisplayNames.DTD_SERVER_TOTAL_LOCKED_SESSION_SIZE);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_CREATED_INCIDENTS_PER_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Number of Created Incidents", MetricDisplayNames.DTD_SERVER_CREATED_INCIDENTS_PER_INTERVAL);
		
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.last, false,
										MetricDescriptions.DTD_SERVER_GLOBAL_AGENT_TIME, Measure.class, BaselineTestMethod.NONE);
		// The only block here aggregated with AggrType.last. Delta calculation and rates are both
		// off.
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
					"Global Agent Time (Delta)", MetricDisplayNames.DTD_SERVER_GLOBAL_AGENT_TIME);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_EXEC_PATH_BUFFER_NODE_COUNT, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"PurePath Buffer Node Count", MetricDisplayNames.DTD_SERVER_EXEC_PATH_BUFFER_NODE_COUNT);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_SERVERSIDE_SKIPPED_EVENTS_PER_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addMetric(selfMonitoringMetricMap, mg, m,
				"Skipped Events (Server)", MetricDisplayNames.DTD_SERVER_SERVERSIDE_SKIPPED_EVENTS_PER_INTERVAL);
		
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_EARLY_DISCARDED_PUREPATHS_PER_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addMetric(selfMonitoringMetricMap, mg, m,
				"Early Discarded PurePaths (Server)", MetricDisplayNames.DTD_SERVER_EARLY_DISCARDED_PUREPATHS_PER_INTERVAL);
		
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_PUREPATH_LENGTH, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"PurePath Length (Server)", MetricDisplayNames.DTD_SERVER_PUREPATH_LENGTH);


		// UEM - THREADS

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of enqueued partial events",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_ENQUEUED_PARTIAL_EVENTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of enqueued events",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_ENQUEUED_EVENTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of active sessions",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_ACTIVE_SESSIONS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of active actions",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_ACTIVE_ACTIONS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of active web requests",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_ACTIVE_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of dropped events",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_DROPPED_EVENTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed actions (excl. subactions)",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_ROOT_ACTIONS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed actions (incl. subactions)",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_ACTIONS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed action previews",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_ACTION_PREVIEWS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed web requests",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed websocket requests",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_WEBSOCKET_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of linked web requests",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_LINKED_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of unlinked web requests",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_UNLINKED_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of linked mobile web requests",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_LINKED_MOBILE_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of unlinked mobile web requests",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_UNLINKED_MOBILE_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of internal errors",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_INTERNAL_ERRORS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of Streaming Media Event Errors",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_STREAMING_MEDIA_INFO_ERRORS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of active Streaming Media Events",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_ACTIVE_STREAMING_MEDIA_INFOS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed Streaming Media Events",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_STREAMING_MEDIA_INFOS);
		

		// mobile
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,
							"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of enqueued mobile events",
							MetricDisplayNames.DTD_SERVER_UEM_NUM_ENQUEUED_MOBILE_EVENTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,
							"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of active mobile web requests",
							MetricDisplayNames.DTD_SERVER_UEM_NUM_ACTIVE_MOBILE_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
							"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed mobile actions (excl. subactions)",
							MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_ROOT_ACTIONS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
							"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed mobile actions (incl. subactions)",
							MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_ACTIONS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
							"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed mobile lifecycle actions",
							MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_LIFECYCLE_ACTIONS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
							"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed mobile requests",
							MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
							"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed mobile custom values",
							MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_CUSTOM_VALUES);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
							"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed mobile errors",
							MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_ERRORS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
							"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of skipped mobile events",
							MetricDisplayNames.DTD_SERVER_UEM_NUM_SKIPPED_MOBILE_EVENTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
							"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed mobile named events",
							MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_NAMED_EVENTS);

		// UEM - VISITS

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_UEM_NUM_VISITS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of visits",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_VISITS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_UEM_NUM_SPLIT_VISITS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of long lasting visits",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_SPLIT_VISITS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_UEM_NUM_BOUNCES, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of bounce visits",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_BOUNCES);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_UEM_NUM_DYNATRACE_SYNTHETIC, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of Gomez visits",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_DYNATRACE_SYNTHETIC);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_UEM_VISIT_STORE_AGING_LOCK_TIME, Measure.class, BaselineTestMethod.NONE);
		m.setCalculateDelta(true);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - VisitStore aging lock time",
				MetricDisplayNames.DTD_SERVER_UEM_VISIT_STORE_AGING_LOCK_TIME);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_UEM_VISIT_ANALYSIS_TIME, Measure.class, BaselineTestMethod.NONE);
		m.setCalculateDelta(true);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Visit analysis time",
				MetricDisplayNames.DTD_SERVER_UEM_VISIT_ANALYSIS_TIME);

		m = new Metric(Unit.count, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_UEM_NUM_ACTIVE_VISITS, Measure.class, BaselineTestMethod.NONE);
		m.setCalculateDelta(true);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of active visits",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_ACTIVE_VISITS);

		// UEM - CHANNEL/CORRELATION

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_UEM_ACTION_CORRELATION_TIME, Measure.class, BaselineTestMethod.NONE);
		m.setCalculateDelta(true);
		m.setRateSupport(RateSupport.none);
		// The action correlation time, the dropped actions and the server beacons are the only
		// metrics registered through addChannelRelevantMetric.
		addChannelRelevantMetric(selfMonitoringMetricMap, mg, m, "UEM - action correlation time",
				MetricDisplayNames.DTD_SERVER_UEM_ACTION_CORRELATION_TIME);

		m = new Metric(Unit.count, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_UEM_DROPPED_ACTIONS, Measure.class, BaselineTestMethod.NONE);
		m.setCalculateDelta(true);
		m.setRateSupport(RateSupport.none);
		addChannelRelevantMetric(selfMonitoringMetricMap, mg, m, "UEM - dropped actions",
				MetricDisplayNames.DTD_SERVER_UEM_DROPPED_ACTIONS);

		m = new Metric(Unit.bytes, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_UEM_BEACONS_SERVER, Measure.class, BaselineTestMethod.NONE);
		m.setCalculateDelta(false);
		m.setRateSupport(RateSupport.none);
		addChannelRelevantMetric(selfMonitoringMetricMap, mg, m, "UEM - Beacons (server)",
				MetricDisplayNames.DTD_SERVER_UEM_BEACONS_SERVER);

		// UEM - SERVER

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_UEM_LICENSE_VOLUME, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Available License Volume",
				MetricDisplayNames.DTD_SERVER_UEM_LICENSE_VOLUME);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_UEM_LICENSE_VOLUME_PERCENTAGE, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Used License Volume Percentage",
				MetricDisplayNames.DTD_SERVER_UEM_LICENSE_VOLUME_PERCENTAGE);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "CPU Utilization - Event Correlation",
				MetricDisplayNames.DTD_SERVER_CPU_EVENT_CORRELATION);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "CPU Utilization - UEM Correlation",
				MetricDisplayNames.DTD_SERVER_CPU_UEM_CORRELATION);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "CPU Utilization - Realtime Analysis",
				MetricDisplayNames.DTD_SERVER_CPU_REALTIME_ANALYSIS);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "CPU Utilization - Session Storage",
				MetricDisplayNames.DTD_SERVER_CPU_SESSION_STORAGE);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "CPU Utilization - Repository",
				MetricDisplayNames.DTD_SERVER_CPU_REPOSITORY);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "CPU Utilization - Client Requests",
				MetricDisplayNames.DTD_SERVER_CPU_CLIENT_REQUESTS);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_CPU_JVM_GC_YOUNG, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "CPU Utilization - JVM - Young Generation Collections",
				MetricDisplayNames.DTD_SERVER_CPU_JVM_GC_YOUNG);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_CPU_JVM_GC_OLD, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "CPU Utilization - JVM - Old Generation Collections",
				MetricDisplayNames.DTD_SERVER_CPU_JVM_GC_OLD);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_CPU_JVM_GC_INTERNAL, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "CPU Utilization - JVM - Internal",
				MetricDisplayNames.DTD_SERVER_CPU_JVM_GC_INTERNAL);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_SESSION_STORAGE_PUREPATH_WRITING_SHARE, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Session storage - Share of writing PurePaths", 
				MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_PUREPATH_WRITING_SHARE);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_SESSION_STORAGE_TIMESERIES_WRITING_SHARE, Measure.class, BaselineTestMethod.NONE);
		// Uses 1 for display aggregations, where the CPU blocks above use 23. The other
		// session-storage writing-share blocks do not set it.
		m.setDisplayAggregations(1);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Session storage - Share of writing measurements", 
				MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_TIMESERIES_WRITING_SHARE);
		
		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_SESSION_STORAGE_INCIDENT_WRITING_SHARE, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Session storage - Share of writing incidents", 
				MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_INCIDENT_WRITING_SHARE);
		
		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_SESSION_STORAGE_UPDATE_WRITING_SHARE, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Session storage - Share of writing updates", 
				MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_UPDATE_WRITING_SHARE);

		//Dynamic Measures
		m = new Metric(Unit.count, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_DYNAMIC_MEASURE_QUANTITIES_PER_BT, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		// The per-BT and per-topic counts use addMetric. The two total counts after them use
		// addNonSplittingMetric.
		addMetric(selfMonitoringMetricMap, mg, m, "Business Transaction Measure Count", 
				MetricDisplayNames.DTD_SERVER_DYNAMIC_MEASURE_QUANTITIES_PER_BT);
		
		m = new Metric(Unit.count, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_DYNAMIC_MEASURE_QUANTITIES_PER_TOPIC, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		addMetric(selfMonitoringMetricMap, mg, m, "Non Business Transaction Measure Count", 
				MetricDisplayNames.DTD_SERVER_DYNAMIC_MEASURE_QUANTITIES_PER_TOPIC);
		
		m = new Metric(Unit.count, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_TOTAL_MEASURE_QUANTITIES_BT, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Total Business Transaction Measure Count", 
				MetricDisplayNames.DTD_SERVER_TOTAL_MEASURE_QUANTITIES_BT);
		
		m = new Metric(Unit.count, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_TOTAL_MEASURE_QUANTITIES_TOPIC, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Total Non Business Transaction Measure Count", 
				MetricDisplayNames.DTD_SERVER_TOTAL_MEASURE_QUANTITIES_TOPIC);

		// DCRUM
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DCRUM_DATA_RECORDS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		m.setRgbColor(RgbColorFactory.createInstance(50, 205, 50)); /// lime green
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "DC-RUM Records", MetricDisplayNames.DCRUM_DATA_RECORDS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DCRUM_DATA_RECORDS_LIVE_PP, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		// 0, 255, 0 sets only the green channel. Each DC-RUM series gets its own triple, with
		// every channel in 0..255.
		m.setRgbColor(RgbColorFactory.createInstance(0, 255, 0));
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "DC-RUM Records for live PurePath", MetricDisplayNames.DCRUM_DATA_RECORDS_LIVE_PP);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DCRUM_DATA_RECORDS_STORED_PP, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		m.setRgbColor(RgbColorFactory.createInstance(244, 164, 96)); /// Sandy brown
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "DC-RUM Records for stored PurePath", MetricDisplayNames.DCRUM_DATA_RECORDS_STORED_PP);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DCRUM_DATA_RECORDS_WITHOUT_PP, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		m.setRgbColor(RgbColorFactory.createInstance(0, 139, 139)); /// Dark cyan
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "DC-RUM Records without PurePath", MetricDisplayNames.DCRUM_DATA_RECORDS_WITHOUT_PP);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DCRUM_DATA_STORED_PP_LOOKUP_FAILED, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		m.setRgbColor(RgbColorFactory.createInstance(139, 0, 0)); /// Dark red
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "DC-RUM Failed PurePath lookup in Stored Session",
				MetricDisplayNames.DCRUM_DATA_STORED_PP_LOOKUP_FAILED);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.SERVER_RECENT_PP_CACHE_SIZE, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(false);
		m.setRgbColor(RgbColorFactory.createInstance(70, 130, 180)); /// Steel Blue
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Recently stored PurePath cache size",
				MetricDisplayNames.SERVER_RECENT_PP_CACHE_SIZE);

		// The group holds the factory's own server metrics plus every metric added above. The
		// caller's map was filled along the way.
		return mg;
	}

}
