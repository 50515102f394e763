package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.realtime.MetricDescriptions;
import com.dynatrace.diagnostics.core.realtime.MetricDisplayNames;
import com.dynatrace.diagnostics.core.realtime.MetricGroupDisplayNames;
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
import com.dynatrace.diagnostics.types.purepath.Thresholds;
import java.util.Map;

public class MetricGroups {

	private static boolean enabled = true;

	/**
	 * Builds the frontend self-monitoring group. It first registers the factory's existing
	 * frontend metrics in the shared map, then extends a copy of that group with frontend process
	 * metrics. The caller's map is changed in place.
	 */
	public static MetricGroupReferenceInterface createDtdFrontendMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metrics) {
		// add a metric group for DTFE
		for (MetricReferenceInterface mri : SelfMonitoringMeasureFactory.getGroup(SelfMonitoringInstance.FrontendServer).values()) {
			metrics.put(mri, mri);
		}
		// Metrics are added to this clone, not to the group returned by getGroup, so the factory's
		// group is left without the entries added below.
		MetricGroupReference dtfeGroup = SelfMonitoringMeasureFactory.getGroup(SelfMonitoringInstance.FrontendServer).clone();
		// CPU usage aggregates with sum, while every other frontend metric uses avg.
		Metric metric = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.DTD_FRONTEND_CPU_USAGE, Measure.class, BaselineTestMethod.NONE);
		metric.setDisplayAggregations(7);
		metric.setRateSupport(RateSupport.none);
		metric.setCalculateDelta(true);
		addNonSplittingMetric(metrics, dtfeGroup, metric, "CPU Utilization", MetricDisplayNames.DTD_FRONTEND_CPU_USAGE);
		metric = new Metric(Unit.bytes, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.DTD_FRONTEND_MEM_USAGE, Measure.class, BaselineTestMethod.NONE);
		metric.setDisplayAggregations(7);
		metric.setRateSupport(RateSupport.none);
		// Memory usage is the only byte metric here without setCalculateDelta(true). Its samples
		// are averaged as they arrive.
		addNonSplittingMetric(metrics, dtfeGroup, metric, "Total Used Memory", MetricDisplayNames.DTD_FRONTEND_MEM_USAGE);
		metric = new Metric(Unit.count, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.DTD_FRONTEND_GC_ACTIVATIONS, Measure.class, BaselineTestMethod.NONE);
		// The GC metrics pass 23 as their display aggregations, where the other frontend metrics
		// pass 7. The same value 23 is used for the collector's memory and cache-size metrics.
		metric.setDisplayAggregations(23);
		metric.setRateSupport(RateSupport.none);
		metric.setCalculateDelta(true);
		addNonSplittingMetric(metrics, dtfeGroup, metric, "Garbage Collection Activations", MetricDisplayNames.DTD_FRONTEND_GC_ACTIVATIONS);
		metric = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.DTD_FRONTEND_GC_TIME, Measure.class, BaselineTestMethod.NONE);
		metric.setDisplayAggregations(23);
		metric.setRateSupport(RateSupport.none);
		metric.setCalculateDelta(true);
		addNonSplittingMetric(metrics, dtfeGroup, metric, "Garbage Collection Time", MetricDisplayNames.DTD_FRONTEND_GC_TIME);
		metric = new Metric(Unit.count, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.DTD_FRONTEND_ANALYZER_ACTIVITY, Measure.class, BaselineTestMethod.NONE);
		metric.setDisplayAggregations(7);
		metric.setRateSupport(RateSupport.none);
		metric.setCalculateDelta(true);
		// Analyzer activity is registered with addMetric rather than addNonSplittingMetric, unlike
		// the process-level metrics around it. Keep that choice if these blocks are reordered or
		// copied.
		addMetric(metrics, dtfeGroup, metric, "Frontend Analyzer Activity", MetricDisplayNames.DTD_FRONTEND_ANALYZER_ACTIVITY);
		metric = new Metric(Unit.bytes, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.DTD_FRONTEND_LINK_BYTES_TRANSPORTED, Measure.class, BaselineTestMethod.NONE);
		metric.setDisplayAggregations(7);
		metric.setRateSupport(RateSupport.none);
		metric.setCalculateDelta(true);
		addNonSplittingMetric(metrics, dtfeGroup, metric, "Frontend Link Bytes Transported", MetricDisplayNames.DTD_FRONTEND_LINK_BYTES_TRANSPORTED);
		metric = new Metric(Unit.bytes, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.DTD_FRONTEND_CLIENT_BYTES_TRANSPORTED, Measure.class, BaselineTestMethod.NONE);
		metric.setDisplayAggregations(7);
		metric.setRateSupport(RateSupport.none);
		metric.setCalculateDelta(true);
		addNonSplittingMetric(metrics, dtfeGroup, metric, "Frontend-Client Bytes Transported", MetricDisplayNames.DTD_FRONTEND_CLIENT_BYTES_TRANSPORTED);
		metric = new Metric(Unit.bytes, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.DTD_FRONTEND_BACKEND_BYTES_TRANSPORTED, Measure.class, BaselineTestMethod.NONE);
		metric.setDisplayAggregations(7);
		metric.setRateSupport(RateSupport.none);
		metric.setCalculateDelta(true);
		addNonSplittingMetric(metrics, dtfeGroup, metric, "Frontend-Backend Bytes Transported", MetricDisplayNames.DTD_FRONTEND_BACKEND_BYTES_TRANSPORTED);
		metric = new Metric(Unit.bytes, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.DTD_FRONTEND_SESSION_BYTES_READ_BY_ANALYZER, Measure.class, BaselineTestMethod.NONE);
		metric.setDisplayAggregations(7);
		metric.setRateSupport(RateSupport.none);
		// Session bytes read also uses addMetric. Unlike the transport byte metrics above, it does
		// not call setCalculateDelta(true).
		addMetric(metrics, dtfeGroup, metric, "Session Bytes Read by Analyzer", MetricDisplayNames.DTD_FRONTEND_SESSION_BYTES_READ_BY_ANALYZER);

		return dtfeGroup;
	}

	/**
	 * Unlike the frontend group, the client group starts from a new, empty MetricGroup, so it
	 * contains only the metrics added here.
	 */
	public static MetricGroupReferenceInterface createDtdClientMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metrics) {
		MetricGroupReference dtcGroup = new MetricGroupReference("dynaTrace Client Statistics", MetricGroupDisplayNames.METRICGROUP_DTD_CLIENT, new MetricGroup());
		{
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.CLIENT_SOCKET_CONNECTIONS, ClientMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			// Socket and thread counts are explicitly marked as not delta-calculated. Each sample
			// is kept as is, and max aggregation reports the peak within an interval.
			metric.setCalculateDelta(false);
			addMetric(metrics, dtcGroup, metric, "Client socket connections", MetricDisplayNames.CLIENT_SOCKET_CONNECTIONS);
		}
		{
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.CLIENT_COMMUNICATION_THREADS, ClientMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			metric.setCalculateDelta(false);
			addMetric(metrics, dtcGroup, metric, "Client communication threads", MetricDisplayNames.CLIENT_COMMUNICATION_THREADS);
		}

		return dtcGroup;
	}

	/**
	 * Builds the collector self-monitoring group from an empty MetricGroup and registers each
	 * metric in the caller's map.
	 */
	public static MetricGroupReferenceInterface createDtdCollectorMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metrics) {
		// add a metric group for DTCO
		MetricGroupReference dtcoGroup = new MetricGroupReference("dynaTrace Collector Statistics", MetricGroupDisplayNames.METRICGROUP_DTD_COLLECTOR, new MetricGroup());
		{
			// Instrumentor time sets no delta calculation and no display aggregations. Both are
			// left at whatever Metric starts with.
			Metric metric = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_INSTRUMENTOR_TIME, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.none);
			addMetric(metrics, dtcoGroup, metric, "Instrumentor Response Time", MetricDisplayNames.COLLECTOR_INSTRUMENTOR_TIME);
		}
		{
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.COLLECTOR_TRANSFORMATION_COUNT, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			metric.setCalculateDelta(true);
			addMetric(metrics, dtcoGroup, metric, "Transformation Count", MetricDisplayNames.COLLECTOR_TRANSFORMATION_COUNT);
		}
		{
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.COLLECTOR_LOADED_CLASSES_COUNT, CollectorMeasure.class, BaselineTestMethod.NONE);
			// Loaded classes combines delta calculation with RateSupport.delta, where the other
			// delta-calculated counters use RateSupport.all.
			metric.setRateSupport(RateSupport.delta);
			metric.setCalculateDelta(true);
			addMetric(metrics, dtcoGroup, metric, "Loaded Classes Count", MetricDisplayNames.COLLECTOR_LOADED_CLASSES_COUNT);
		}
		{
			// Cache size is a level, not a counter: it takes max aggregation and does not call
			// setCalculateDelta.
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_CLASS_CACHE_SIZE, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setDisplayAggregations(23);
			metric.setRateSupport(RateSupport.delta);
			addMetric(metrics, dtcoGroup, metric, "Class Cache Size", MetricDisplayNames.COLLECTOR_CLASS_CACHE_SIZE);
		}
		{
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_CLASS_CACHE_ACCESSES, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			addMetric(metrics, dtcoGroup, metric, "Class Cache Accesses", MetricDisplayNames.COLLECTOR_CLASS_CACHE_ACCESSES);
		}
		{
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.COLLECTOR_CLASS_CACHE_FILE_ADD_COUNT, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			metric.setCalculateDelta(true);
			addMetric(metrics, dtcoGroup, metric, "Class Cache File Add Count", MetricDisplayNames.COLLECTOR_CLASS_CACHE_FILE_ADD_COUNT);
		}
		{
			Metric metric = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_PROCESS_CPU_UTILIZATION, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.none);
			metric.setCalculateDelta(true);
			addMetric(metrics, dtcoGroup, metric, "Process CPU Utilization", MetricDisplayNames.COLLECTOR_PROCESS_CPU_UTILIZATION);
		}
		{
			// Free physical memory is the only collector memory metric that averages instead of
			// taking the max.
			Metric metric = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.COLLECTOR_FREE_PHYSICAL_MEMORY_SIZE, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setDisplayAggregations(23);
			metric.setRateSupport(RateSupport.delta);
			addMetric(metrics, dtcoGroup, metric, "Free Physical Memory", MetricDisplayNames.COLLECTOR_FREE_PHYSICAL_MEMORY_SIZE);
		}
		{
			Metric metric = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_COMMITTED_VIRTUAL_MEMORY_SIZE, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setDisplayAggregations(23);
			metric.setRateSupport(RateSupport.delta);
			addMetric(metrics, dtcoGroup, metric, "Virtual Memory Committed to the VM", MetricDisplayNames.COLLECTOR_COMMITTED_VIRTUAL_MEMORY_SIZE);
		}
		{
			Metric metric = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_HEAP_MEMORY_USED, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setDisplayAggregations(23);
			metric.setRateSupport(RateSupport.delta);
			addMetric(metrics, dtcoGroup, metric, "Total Used Heap Memory", MetricDisplayNames.COLLECTOR_HEAP_MEMORY_USED);
		}
		{
			Metric metric = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_HEAP_MEMORY_COMMITTED, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setDisplayAggregations(23);
			metric.setRateSupport(RateSupport.delta);
			addMetric(metrics, dtcoGroup, metric, "Total Committed Heap Memory", MetricDisplayNames.COLLECTOR_HEAP_MEMORY_COMMITTED);
		}
		{
			// Heap utilization is a percentage, so it gets no rate support. The absolute memory
			// sizes above offer RateSupport.delta.
			Metric metric = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_HEAP_MEMORY_UTILIZATION, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setDisplayAggregations(23);
			metric.setRateSupport(RateSupport.none);
			addMetric(metrics, dtcoGroup, metric, "Total Heap Memory Utilization", MetricDisplayNames.COLLECTOR_HEAP_MEMORY_UTILIZATION);
		}
		{
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.COLLECTOR_MAJOR_GC_ACTIVATIONS, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			metric.setCalculateDelta(true);
			addMetric(metrics, dtcoGroup, metric, "Major Garbage Collection Activations", MetricDisplayNames.COLLECTOR_MAJOR_GC_ACTIVATIONS);
		}
		{
			// GC times are summed deltas with RateSupport.none. The matching activation counts use
			// RateSupport.all.
			Metric metric = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.COLLECTOR_MAJOR_GC_TIME, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.none);
			metric.setCalculateDelta(true);
			addMetric(metrics, dtcoGroup, metric, "Major Garbage Collection Activations Time", MetricDisplayNames.COLLECTOR_MAJOR_GC_TIME);
		}
		{
			Metric metric = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.COLLECTOR_MINOR_GC_TIME, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.none);
			metric.setCalculateDelta(true);
			addMetric(metrics, dtcoGroup, metric, "Minor Garbage Collection Activations Time", MetricDisplayNames.COLLECTOR_MINOR_GC_TIME);
		}
		{
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.COLLECTOR_MINOR_GC_ACTIVATIONS, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			metric.setCalculateDelta(true);
			addMetric(metrics, dtcoGroup, metric, "Minor Garbage Collection Activations", MetricDisplayNames.COLLECTOR_MINOR_GC_ACTIVATIONS);
		}
		{
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_CONNECTED_AGENTS, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			metric.setCalculateDelta(true);
			addMetric(metrics, dtcoGroup, metric, "Number of Agents", MetricDisplayNames.COLLECTOR_CONNECTED_AGENTS);
		}
		{
			Metric metric = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_SERVERSIDE_RECEIVE_BUFFER_SATURATION, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			// Saturation is sampled as a current percentage, so delta calculation is explicitly
			// off and max keeps the worst sample.
			metric.setCalculateDelta(false);
			addMetric(metrics, dtcoGroup, metric, "Serverside Receive Buffer Saturation", MetricDisplayNames.COLLECTOR_SERVERSIDE_RECEIVE_BUFFER_SATURATION);
		}
		{
			Metric metric = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_SEND_QUEUE_SATURATION, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			metric.setCalculateDelta(false);
			// Send queue saturation is the only metric here with thresholds. The values 90 and 80
			// are in the metric's percent unit, and the two NaN positions carry no value.
			metric.setThresholds(new Thresholds(90, Double.NaN, Double.NaN, 80));
			addMetric(metrics, dtcoGroup, metric, "Send Queue Saturation", MetricDisplayNames.COLLECTOR_SEND_QUEUE_SATURATION);
		}
		{
			// Network slowness is reported as a number with max aggregation and no delta
			// calculation, so any nonzero sample shows up in its interval.
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_NETWORK_SLOW, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			metric.setCalculateDelta(false);
			addMetric(metrics, dtcoGroup, metric, "Collector-Server Network Slow", MetricDisplayNames.COLLECTOR_NETWORK_SLOW);
		}
		{
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_SOCKET_CONNECTIONS, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			metric.setCalculateDelta(false);
			addMetric(metrics, dtcoGroup, metric, "Collector socket connections", MetricDisplayNames.COLLECTOR_SOCKET_CONNECTIONS);
		}
		{
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_COMMUNICATION_THREADS, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			metric.setCalculateDelta(false);
			addMetric(metrics, dtcoGroup, metric, "Collector communication threads", MetricDisplayNames.COLLECTOR_COMMUNICATION_THREADS);
		}

		return dtcoGroup;
	}

}
