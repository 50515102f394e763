package com.dynatrace.diagnostics.core.realtime.measures;
import com.dynatrace.diagnostics.core.realtime.MetricDescriptions;
import com.dynatrace.diagnostics.core.realtime.MetricDisplayNames;
import com.dynatrace.diagnostics.core.realtime.MetricGroupDisplayNames;
import com.dynatrace.diagnostics.core.realtime.MetricIdentifiers;
import com.dynatrace.diagnostics.global.configuration.LicenseReservationTechnology;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.units.AggrType;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.selfmonitoring.SelfMonitoringInstance;
import com.dynatrace.diagnostics.server.selfmonitoring.SelfMonitoringMeasureFactory;
import com.dynatrace.diagnostics.types.purepath.BaselineTestMethod;
import com.dynatrace.diagnostics.types.purepath.MetricGroup;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.RateSupport;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Static factory for the metric groups in this package. Each create method builds a fresh
 * MetricGroup and its reference, and registers every metric through metricKeys as a side effect.
 * The constants below are self-monitoring references that are built once when the class loads.
 */
public class MetricGroups {

    private static boolean enabled = true;

    private static final Set<String> contextRelevantMetrics = new HashSet<String>();
    private static final Set<String> channelRelevantMetrics = new HashSet<String>();

    /**
     * Saturation is in percent and is aggregated by max, so the highest sample in an interval is
     * kept rather than averaged away. The frontend and backend variants below share the same
     * thresholds.
     */
    public static final MetricReference ANALYSISSTREAM_FRONTEND_QUEUE_SATURATION = SelfMonitoringMeasureFactory.builder(
            SelfMonitoringInstance.FrontendServer,
            "PureLytics Stream Queue Saturation (Frontend)",
            MetricDisplayNames.DTD_SERVER_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_SATURATION)
            .unit(Unit.percent).type(MetricInterface.Type.runtime)
            .thresholds(90D, Double.NaN, Double.NaN, 80D).aggregation(AggrType.max)
            .isSum(false)
            .description(MetricDescriptions.DTD_SERVER_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_SATURATION)
            .rateSupport(RateSupport.none).build();
    public static final MetricReference ANALYSISSTREAM_FRONTEND_QUEUE_WEIGHT = SelfMonitoringMeasureFactory.builder(
            SelfMonitoringInstance.FrontendServer,
            "PureLytics Stream Queue Weight (Frontend)",
            MetricDisplayNames.DTD_SERVER_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_WEIGHT)
            .unit(Unit.count).type(MetricInterface.Type.runtime).aggregation(AggrType.max).isSum(false)
            .description(MetricDescriptions.DTD_SERVER_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_WEIGHT)
            .rateSupport(RateSupport.none).build();
    /**
     * Skipped items use sum aggregation, so the counts from separate samples add up, while
     * saturation and weight keep the maximum.
     */
    public static final MetricReference ANALYSISSTREAM_FRONTEND_QUEUE_SKIPPED_ITEMS = SelfMonitoringMeasureFactory.builder(
            SelfMonitoringInstance.FrontendServer,
            "PureLytics Stream Queue Skipped Items (Frontend)",
            MetricDisplayNames.DTD_SERVER_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_SKIPPED_ITEMS)
            .unit(Unit.number).type(MetricInterface.Type.runtime).aggregation(AggrType.sum).isSum(false)
            .description(MetricDescriptions.DTD_SERVER_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_SKIPPED_ITEMS)
            .rateSupport(RateSupport.none).build();

    /**
     * This is the backend twin of the frontend saturation metric, bound to
     * SelfMonitoringInstance.Server instead of FrontendServer. The two names differ only in their
     * suffix.
     */
    public static final MetricReference ANALYSISSTREAM_BACKEND_QUEUE_SATURATION = SelfMonitoringMeasureFactory.builder(
            SelfMonitoringInstance.Server,
            "PureLytics Stream Queue Saturation (Backend)",
            MetricDisplayNames.DTD_SERVER_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_SATURATION)
            .unit(Unit.percent).type(MetricInterface.Type.runtime)
            .thresholds(90D, Double.NaN, Double.NaN, 80D).aggregation(AggrType.max)
            .isSum(false)
            .description(MetricDescriptions.DTD_SERVER_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_SATURATION)
            .rateSupport(RateSupport.none).build();
    public static final MetricReference ANALYSISSTREAM_BACKEND_QUEUE_SKIPPED_ITEMS = SelfMonitoringMeasureFactory.builder(
            SelfMonitoringInstance.Server,
            "PureLytics Stream Queue Skipped Items (Backend)",
            MetricDisplayNames.DTD_SERVER_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_SKIPPED_ITEMS)
            .unit(Unit.number).type(MetricInterface.Type.runtime).aggregation(AggrType.sum).isSum(false)
            .description(MetricDescriptions.DTD_SERVER_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_SKIPPED_ITEMS)
            .rateSupport(RateSupport.none).build();
    public static final MetricReference ANALYSISSTREAM_BACKEND_QUEUE_WEIGHT = SelfMonitoringMeasureFactory.builder(
            SelfMonitoringInstance.Server,
            "PureLytics Stream Queue Weight (Backend)",
            MetricDisplayNames.DTD_SERVER_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_WEIGHT)
            .unit(Unit.count).type(MetricInterface.Type.runtime).aggregation(AggrType.max).isSum(false)
            .description(MetricDescriptions.DTD_SERVER_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_WEIGHT)
            .rateSupport(RateSupport.none).build();

    /**
     * This builds the "License" group with one visit count metric plus one agent-hours metric per
     * entry in METRIC_AGENT_HOURS_TECHNOLOGIES.
     */
    public static MetricGroupReferenceInterface createLicenseMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricKeys) {
        MetricGroup metricGroup = new MetricGroup();
        MetricGroupReference metricGroupReference = new MetricGroupReference("License",
                MetricGroupDisplayNames.METRICGROUP_LICENSE, metricGroup);
        Metric metric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, true,
                MetricDescriptions.ENDUSER_VISIT_LICENSE_COUNT, Measure.class, BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        // License metrics are registered through addNonSplittingMetric, unlike every other group
        // in this class, which uses addMetric.
        addNonSplittingMetric(metricKeys, metricGroupReference, metric,
                "License Visit Count",
                MetricDisplayNames.ENDUSER_VISIT_LICENSE_COUNT);
        // The metric name is the map key, and the technology display name fills both the
        // description pattern and the display name pattern. The metrics follow the map's iteration
        // order, with one metric per technology and none if the map is empty.
        for (Map.Entry<String, LicenseReservationTechnology> entry : MetricIdentifiers.METRIC_AGENT_HOURS_TECHNOLOGIES.entrySet()) {
            metric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, true,
                    TextUtils.merge(MetricDescriptions.METRIC_PATTERN_AGENT_HOURS, new Object[]{entry.getValue().getDisplayName()}),
                    Measure.class, BaselineTestMethod.NONE);
            metric.setRateSupport(RateSupport.none);
            addNonSplittingMetric(metricKeys, metricGroupReference, metric,
                    entry.getKey(),
                    TextUtils.merge(MetricDisplayNames.METRIC_PATTERN_AGENT_HOURS, new Object[]{entry.getValue().getDisplayName()}));
        }

        return metricGroupReference;
    }

    /**
     * This builds the group from MetricDescriptor.processPerformanceMetrics, with every metric
     * measured by ProcessPerformanceMeasure.
     */
    public static MetricGroupReferenceInterface createProcessPerformanceMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricKeys) {
        MetricGroup metricGroup = new MetricGroup();
        MetricGroupReference metricGroupReference = new MetricGroupReference("Process Performance",
                MetricGroupDisplayNames.METRICGROUP_PROC_PERFORMANCE, metricGroup);
        addDescriptorMetrics(metricKeys, metricGroupReference, MetricDescriptor.processPerformanceMetrics,
                ProcessPerformanceMeasure.class);
        return metricGroupReference;
    }

    /**
     * This builds the group from MetricDescriptor.hostPerformanceMetrics, with every metric
     * measured by HostPerformanceMeasure.
     */
    public static MetricGroupReferenceInterface createHostPerformanceMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricKeys) {
        MetricGroup metricGroup = new MetricGroup();
        MetricGroupReference metricGroupReference = new MetricGroupReference("Host Performance",
                MetricGroupDisplayNames.METRICGROUP_HOST_PERFORMANCE, metricGroup);
        addDescriptorMetrics(metricKeys, metricGroupReference, MetricDescriptor.hostPerformanceMetrics,
                HostPerformanceMeasure.class);
        return metricGroupReference;
    }

    // Adds one metric per non-null descriptor, all measured by the given measure class.
    private static void addDescriptorMetrics(
    Map<MetricReferenceInterface, MetricReferenceInterface> metricKeys,
	MetricGroupReference metricGroupReference, MetricDescriptor[] descriptors,
	Class<? extends Measure<?>> measureClass)
    {
	// The method walks descriptors in array order, so the metrics are added in that same order.
	// Null slots are skipped without leaving a gap. An empty array adds nothing and leaves the
	// group empty.
	final int length = descriptors.length;
	for( int i = 0 ; i < length ; ++i )
	{
	    MetricDescriptor descriptor = descriptors[i];
	    if( descriptor != null )
	    {
		Metric metric = new Metric(
			descriptor.getUnit(),
			descriptor.getType(),
			descriptor.getAggregationType(),
			false,
			descriptor.getDescription(),
			measureClass,
			BaselineTestMethod.NONE );
		// The delta flag is set only when the descriptor asks for it; it is never cleared here.
		if( descriptor.isDelta() )
		    metric.setCalculateDelta(true);
		// All descriptor-driven metrics get the same rate support, whatever the descriptor holds.
		metric.setRateSupport(RateSupport.none);
		addMetric(
			metricKeys,
			metricGroupReference, metric,
			descriptor.getKeyId(),
			descriptor.getDisplayName() );
	    }
	}
    }

    /**
     * This builds the group from MetricDescriptor.webServerMetrics, with every metric measured by
     * WebserverMeasure.
     */
    public static MetricGroupReferenceInterface createWebserverMetricsGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricKeys) {
        MetricGroup metricGroup = new MetricGroup();
        MetricGroupReference metricGroupReference = new MetricGroupReference("Web Server", MetricGroupDisplayNames.METRICGROUP_WEBSERVER, metricGroup);
        addDescriptorMetrics(metricKeys, metricGroupReference, MetricDescriptor.webServerMetrics, WebserverMeasure.class);
        return metricGroupReference;

    }

    /**
     * Suspension metrics here are keyed "Suspension Count" and "Suspension Time". The JVM group
     * uses "GC Caused Suspension Count" and "GC Caused Suspension Time", which keeps the two sets
     * of names apart.
     */
    public static MetricGroupReferenceInterface createVmMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricKeys) {
        MetricGroupReference metricGroupReference = new MetricGroupReference("Virtual Machine", MetricGroupDisplayNames.METRICGROUP_VM, new MetricGroup());

        Metric metric = new Metric(Unit.number, MetricInterface.Type.jvm, AggrType.sum, false, MetricDescriptions.METRIC_VM_SUSPENSION_COUNT, Measure.class, BaselineTestMethod.NONE);
        // With delta calculation on, each interval reports the difference between successive
        // readings. For example, readings of 120 and then 135 report 15. The sum aggregation then
        // adds these differences over longer periods.
        metric.setCalculateDelta(true);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Suspension Count", MetricDisplayNames.METRIC_VM_SUSPENSION_COUNT);
        metric = new Metric(Unit.ms, MetricInterface.Type.jvm, AggrType.sum, false, MetricDescriptions.METRIC_VM_SUSPENSION_TIME, Measure.class, BaselineTestMethod.NONE);
        metric.setCalculateDelta(true);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Suspension Time", MetricDisplayNames.METRIC_VM_SUSPENSION_TIME);

        return metricGroupReference;
    }

    /**
     * This builds the "Java Virtual Machine" group in a fixed order: CPU, threads, memory,
     * classes, per-collector GC, memory pools, GC totals, then GC suspensions.
     */
    public static MetricGroupReferenceInterface createJvmMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricKeys) {
        MetricGroupReference metricGroupReference = new MetricGroupReference("Java Virtual Machine", MetricGroupDisplayNames.METRICGROUP_JVM, new MetricGroup());

        // CPU time is a delta summed over the interval, while the utilization metric after it is a
        // percent that keeps the maximum.
        Metric metric = new Metric(Unit.ms, MetricInterface.Type.jvm, AggrType.sum, false, MetricDescriptions.METRIC_CPU_PROCESS_TIME, Measure.class, BaselineTestMethod.NONE);
        metric.setCalculateDelta(true);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "CPU Process Time", MetricDisplayNames.METRIC_CPU_PROCESS_TIME);

        metric = new Metric(Unit.percent, MetricInterface.Type.jvm, AggrType.max, false, MetricDescriptions.METRIC_CPU_PROCESS_UTILIZATION, Measure.class, BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "CPU Process Utilization", MetricDisplayNames.METRIC_CPU_PROCESS_UTILIZATION);

        metric = new Metric(Unit.number, MetricInterface.Type.jvm, AggrType.avg, false, MetricDescriptions.METRIC_THREAD_COUNT, Measure.class, BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        // The display aggregation value 23 is shared by every averaged metric and by the class and
        // pool metrics in this group. Keep it identical across them when changing one.
        metric.setDisplayAggregations(23);
        addMetric(metricKeys, metricGroupReference, metric, "Thread Count", MetricDisplayNames.METRIC_THREAD_COUNT);

        metric = new Metric(Unit.megabytes, MetricInterface.Type.jvm, AggrType.avg, false, MetricDescriptions.METRIC_COMMITTED_MEMORY, Measure.class, BaselineTestMethod.NONE);
        metric.setDisplayAggregations(23);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Committed Memory", MetricDisplayNames.METRIC_COMMITTED_MEMORY);

        metric = new Metric(Unit.megabytes, MetricInterface.Type.jvm, AggrType.max, false, MetricDescriptions.METRIC_USED_MEMORY, Measure.class, BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Used Memory", MetricDisplayNames.METRIC_USED_MEMORY);

        metric = new Metric(Unit.megabytes, MetricInterface.Type.jvm, AggrType.max, false, MetricDescriptions.METRIC_FREE_MEMORY, Measure.class, BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Free Memory", MetricDisplayNames.METRIC_FREE_MEMORY);

        metric = new Metric(Unit.percent, MetricInterface.Type.jvm, AggrType.max, false, MetricDescriptions.METRIC_MEMORY_UTILIZATION, Measure.class, BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Memory Utilization", MetricDisplayNames.METRIC_MEMORY_UTILIZATION);

        metric = new Metric(Unit.megabytes, MetricInterface.Type.jvm, AggrType.avg, false, MetricDescriptions.METRIC_MAX_MEMORY, Measure.class, BaselineTestMethod.NONE);
        metric.setDisplayAggregations(23);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Max Memory", MetricDisplayNames.METRIC_MAX_MEMORY);

        // Loaded and unloaded classes use max aggregation with no delta, so the highest reading in
        // an interval is kept as it is.
        metric = new Metric(Unit.number, MetricInterface.Type.jvm, AggrType.max, true, MetricDescriptions.METRIC_LOADED_CLASSES, Measure.class, BaselineTestMethod.NONE);
        metric.setDisplayAggregations(23);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Loaded Classes", MetricDisplayNames.METRIC_LOADED_CLASSES);

        metric = new Metric(Unit.number, MetricInterface.Type.jvm, AggrType.max, true, MetricDescriptions.METRIC_UNLOADED_CLASSES, Measure.class, BaselineTestMethod.NONE);
        metric.setDisplayAggregations(23);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Unloaded Classes", MetricDisplayNames.METRIC_UNLOADED_CLASSES);

        // Only the two GC activation counts use RateSupport.all. Every other metric in this class
        // uses RateSupport.none, so rates can be requested for these two counts alone.
        metric = new Metric(Unit.number, MetricInterface.Type.jvm, AggrType.sum, true, MetricDescriptions.METRIC_SPECIFIC_GARBAGE_COLLECTION_ACTIVATIONS, GarbageCollectionMeasure.class, BaselineTestMethod.NONE);
        metric.setCalculateDelta(true);
        metric.setRateSupport(RateSupport.all);
        addMetric(metricKeys, metricGroupReference, metric, "Specific GC Activations", MetricDisplayNames.METRIC_SPECIFIC_GARBAGE_COLLECTION_ACTIVATIONS);

        metric = new Metric(Unit.ms, MetricInterface.Type.jvm, AggrType.sum, true, MetricDescriptions.METRIC_SPECIFIC_GARBAGE_COLLECTION_TIME, GarbageCollectionMeasure.class, BaselineTestMethod.NONE);
        metric.setCalculateDelta(true);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Specific GC Collection Time", MetricDisplayNames.METRIC_SPECIFIC_GARBAGE_COLLECTION_TIME);

        // The pool size is in kilobytes, while the pool usage metrics below are in megabytes.
        // Values from the two cannot be compared without conversion.
        metric = new Metric(Unit.kilobytes, MetricInterface.Type.jvm, AggrType.avg, true, MetricDescriptions.METRIC_MEMORY_POOL, MemoryPoolMeasure.class, BaselineTestMethod.NONE);
        metric.setDisplayAggregations(23);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Memory Pool", MetricDisplayNames.METRIC_MEMORY_POOL);

        metric = new Metric(Unit.percent, MetricInterface.Type.jvm, AggrType.max, true, MetricDescriptions.METRIC_MEMORY_POOL_UTILIZATION, MemoryPoolMeasure.class, BaselineTestMethod.NONE);
        metric.setDisplayAggregations(23);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Memory Pool Utilization", MetricDisplayNames.METRIC_MEMORY_POOL_UTILIZATION);

        metric = new Metric(Unit.megabytes, MetricInterface.Type.jvm, AggrType.avg, false, MetricDescriptions.METRIC_MEMORY_POOL_USAGE_USED, MemoryPoolMeasure.class, BaselineTestMethod.NONE);
        metric.setDisplayAggregations(23);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Memory Pool Usage Used", MetricDisplayNames.METRIC_MEMORY_POOL_USAGE_USED);

        metric = new Metric(Unit.megabytes, MetricInterface.Type.jvm, AggrType.avg, false, MetricDescriptions.METRIC_MEMORY_POOL_USAGE_COMMITTED, MemoryPoolMeasure.class, BaselineTestMethod.NONE);
        metric.setDisplayAggregations(23);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Memory Pool Usage Committed", MetricDisplayNames.METRIC_MEMORY_POOL_USAGE_COMMITTED);

        // Young gen, old gen and total GC time are all deltas in milliseconds summed per interval,
        // in the same way as the per-collector time.
        metric = new Metric(Unit.ms, MetricInterface.Type.jvm, AggrType.sum, true, MetricDescriptions.METRIC_GARBAGE_COLLECTION_YOUNG_GEN_TIME, Measure.class, BaselineTestMethod.NONE);
        metric.setCalculateDelta(true);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "GC Collection Young Gen Time", MetricDisplayNames.METRIC_GARBAGE_COLLECTION_YOUNG_GEN_TIME);

        metric = new Metric(Unit.ms, MetricInterface.Type.jvm, AggrType.sum, true, MetricDescriptions.METRIC_GARBAGE_COLLECTION_OLD_GEN_TIME, Measure.class, BaselineTestMethod.NONE);
        metric.setCalculateDelta(true);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "GC Collection Old Gen Time", MetricDisplayNames.METRIC_GARBAGE_COLLECTION_OLD_GEN_TIME);

        metric = new Metric(Unit.ms, MetricInterface.Type.jvm, AggrType.sum, true, MetricDescriptions.METRIC_TOTAL_GC_COLLECTION_TIME, Measure.class, BaselineTestMethod.NONE);
        metric.setCalculateDelta(true);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Total GC Collection Time", MetricDisplayNames.METRIC_TOTAL_GC_COLLECTION_TIME);

        metric = new Metric(Unit.number, MetricInterface.Type.jvm, AggrType.sum, true, MetricDescriptions.METRIC_TOTAL_GC_ACTIVATIONS, Measure.class, BaselineTestMethod.NONE);
        metric.setCalculateDelta(true);
        metric.setRateSupport(RateSupport.all);
        addMetric(metricKeys, metricGroupReference, metric, "Total GC Activations", MetricDisplayNames.METRIC_TOTAL_GC_ACTIVATIONS);

        metric = new Metric(Unit.percent, MetricInterface.Type.jvm, AggrType.max, true, MetricDescriptions.METRIC_TOTAL_GC_UTILIZATION, Measure.class, BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Total GC Utilization", MetricDisplayNames.METRIC_TOTAL_GC_UTILIZATION);

        // These suspension counts sit in the JVM group, separate from the VM group's suspension
        // metrics, and use their own descriptions.
        metric = new Metric(Unit.number, MetricInterface.Type.jvm, AggrType.sum, true, MetricDescriptions.METRIC_SUSPENSION_COUNT, Measure.class, BaselineTestMethod.NONE);
        metric.setCalculateDelta(true);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "GC Caused Suspension Count", MetricDisplayNames.METRIC_SUSPENSION_COUNT);

        metric = new Metric(Unit.ms, MetricInterface.Type.jvm, AggrType.sum, true, MetricDescriptions.METRIC_SUSPENSION_TIME, Measure.class, BaselineTestMethod.NONE);
        metric.setCalculateDelta(true);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "GC Caused Suspension Time", MetricDisplayNames.METRIC_SUSPENSION_TIME);

        return metricGroupReference;
    }

}
