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
 * Static factory for the server performance metric group. The class keeps no per-instance state,
 * so callers use it without creating an instance.
 */
public class MetricGroups {
	private static boolean enabled = true;
	
	/**
	 * Builds a new group on every call and registers each metric through addMetric, passing on the
	 * caller's map unchanged. Metrics are added in the order written here, so moving a block
	 * changes the order in which addMetric receives them.
	 */
	public static MetricGroupReferenceInterface createServerPerformanceMetricGroup(final Map<MetricReferenceInterface, MetricReferenceInterface> metricReferenceMap) {
		// The MetricGroup is created inline, so no other caller holds a reference to it when
		// metrics are added.
		final MetricGroupReference metricGroup = new MetricGroupReference("dynaTrace System Performance", MetricGroupDisplayNames.METRICGROUP_SERVER_PERFORMANCE, new MetricGroup());

		// One local is reused for every block. Reassigning it only rebinds the variable, so a
		// Metric already handed to addMetric is not affected. Each block runs all of its setters
		// before calling addMetric, so the object is fully configured when it is passed on.
		Metric metric;

		// Every metric in this group is marked agent-independent. A new block should call
		// setAgentIndependent(true) as well to match the rest of the group.
		metric = new Metric(Unit.bytes, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.SERVER_PERFORMANCE_BYTES_SENT_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Bytes Sent per Interval", MetricDisplayNames.SERVER_PERFORMANCE_BYTES_SENT_INTERVAL);

		metric = new Metric(Unit.bytes, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.SERVER_PERFORMANCE_BYTES_RECEIVED_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Bytes Received per Interval", MetricDisplayNames.SERVER_PERFORMANCE_BYTES_RECEIVED_INTERVAL);

		// Unlike the byte counters above, this one sets RateSupport.none while still enabling
		// delta calculation.
		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.SERVER_PERFORMANCE_MPS, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(true);
		addMetric(metricReferenceMap, metricGroup, metric, "MPS (Nodes per Second)", MetricDisplayNames.SERVER_PERFORMANCE_MPS);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_AGENT_BUFFERS_USED, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(false);
		addMetric(metricReferenceMap, metricGroup, metric, "EventSender Buffers Used", MetricDisplayNames.SERVER_PERFORMANCE_AGENT_BUFFERS_USED);

		metric = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_AGENT_BUFFER_SATURATION, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(false);
		addMetric(metricReferenceMap, metricGroup, metric, "EventSender Buffer Saturation", MetricDisplayNames.SERVER_PERFORMANCE_AGENT_BUFFER_SATURATION);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.SERVER_PERFORMANCE_AGENT_COLLECTOR_NETWORK_SLOW, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(false);
		addMetric(metricReferenceMap, metricGroup, metric, "Agent-Collector Network Slow", MetricDisplayNames.SERVER_PERFORMANCE_AGENT_COLLECTOR_NETWORK_SLOW);

		metric = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_COLLECTORSIDE_RECEIVE_BUFFER_SATURATION, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(false);
		addMetric(metricReferenceMap, metricGroup, metric, "Collectorside Receive Buffer Saturation", MetricDisplayNames.SERVER_PERFORMANCE_COLLECTORSIDE_RECEIVE_BUFFER_SATURATION);

		metric = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_AGENT_WAIT_TIME, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(false);
		addMetric(metricReferenceMap, metricGroup, metric, "Agent Wait Time During Class Transformation", MetricDisplayNames.SERVER_PERFORMANCE_AGENT_WAIT_TIME);

		metric = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_SUD_WAIT_TIME, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(false);
		addMetric(metricReferenceMap, metricGroup, metric, "SUD Wait Time During Class Transformation", MetricDisplayNames.SERVER_PERFORMANCE_SUD_WAIT_TIME);


		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_TPS, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(true);
		addMetric(metricReferenceMap, metricGroup, metric, "TPS (Timeseries per Second)", MetricDisplayNames.SERVER_PERFORMANCE_TPS);

		// Unlike TPS above, this metric and the skipped-measurements metric below never call
		// setCalculateDelta, so they keep the Metric default for that flag.
		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_TMPS, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "TMPS (Timeseries Measurements per Second)", MetricDisplayNames.SERVER_PERFORMANCE_TMPS);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_TSC_SKIPPED_MEASUREMENTS_PER_SEC, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Skipped outdated Timeseries Measurements per Second", MetricDisplayNames.SERVER_PERFORMANCE_TSC_SKIPPED_MEASUREMENTS_PER_SEC);


		// Blocks without a setCalculateDelta call keep the Metric default. Only blocks that call
		// it explicitly can be relied on to have the flag set either way.
		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.SERVER_PERFORMANCE_PUREPATH_LENGTH, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "PurePath Length", MetricDisplayNames.SERVER_PERFORMANCE_PUREPATH_LENGTH);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.SERVER_PERFORMANCE_COMPLETED_PUREPATHS_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Completed PurePaths per Interval", MetricDisplayNames.SERVER_PERFORMANCE_COMPLETED_PUREPATHS_INTERVAL);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.SERVER_PERFORMANCE_SKIPPED_EVENTS_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Skipped Events per Interval", MetricDisplayNames.SERVER_PERFORMANCE_SKIPPED_EVENTS_INTERVAL);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.SERVER_PERFORMANCE_SKIPPED_PATHS_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Skipped PurePaths per Interval", MetricDisplayNames.SERVER_PERFORMANCE_SKIPPED_PATHS_INTERVAL);

		metric = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.SERVER_PERFORMANCE_SENDBUFFER_QUEUE_USED_SIZE, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Send Buffer Queue Used Size", MetricDisplayNames.SERVER_PERFORMANCE_SENDBUFFER_QUEUE_USED_SIZE);

		metric = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.SERVER_PERFORMANCE_SENDBUFFER_QUEUE_COMMITTED_SIZE, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Send Buffer Queue Committed Size", MetricDisplayNames.SERVER_PERFORMANCE_SENDBUFFER_QUEUE_COMMITTED_SIZE);

		metric = new Metric(Unit.bytes, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.SERVER_PERFORMANCE_BYTES_READ_FROM_AGENT, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Bytes Read from Agent", MetricDisplayNames.SERVER_PERFORMANCE_BYTES_READ_FROM_AGENT);

		// This is one of the few metrics here aggregated with AggrType.min rather than sum, avg or
		// max.
		metric = new Metric(Unit.s, MetricInterface.Type.runtime, AggrType.min, false, MetricDescriptions.SERVER_PERFORMANCE_PUREPATH_LIFETIME, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "PurePath Buffer Duration", MetricDisplayNames.SERVER_PERFORMANCE_PUREPATH_LIFETIME);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.SERVER_PERFORMANCE_CONCURRENT_PUREPATHS, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Number of Concurrent PurePaths", MetricDisplayNames.SERVER_PERFORMANCE_CONCURRENT_PUREPATHS);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.SERVER_PERFORMANCE_CONCURRENT_LINKED_ROOTPATHS, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Number of Concurrent Linked RootPaths", MetricDisplayNames.SERVER_PERFORMANCE_CONCURRENT_LINKED_ROOTPATHS);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.SERVER_PERFORMANCE_PENDING_LINKED_ROOTPATHS, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Number of Pending Linked RootPaths", MetricDisplayNames.SERVER_PERFORMANCE_PENDING_LINKED_ROOTPATHS);

		// The delta and absolute virtual agent time metrics share the same unit and min
		// aggregation. They differ only in the calculateDelta flag, their descriptions and their
		// names, so a change to one usually belongs in the other too.
		metric = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.min, false, MetricDescriptions.SERVER_PERFORMANCE_VIRTUAL_AGENT_TIME_DELTA, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Virtual Agent Time (Delta)", MetricDisplayNames.SERVER_PERFORMANCE_VIRTUAL_AGENT_TIME_DELTA);

		metric = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.min, false, MetricDescriptions.SERVER_PERFORMANCE_VIRTUAL_AGENT_TIME_ABS, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(false);
		addMetric(metricReferenceMap, metricGroup, metric, "Virtual Agent Time", MetricDisplayNames.SERVER_PERFORMANCE_VIRTUAL_AGENT_TIME_ABS);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.SERVER_PERFORMANCE_TRANSACTION_METHOD_RECORDS, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(false);
		addMetric(metricReferenceMap, metricGroup, metric, "Number of Method Records (Auto Sensor)", MetricDisplayNames.SERVER_PERFORMANCE_TRANSACTION_METHOD_RECORDS);

		// This block and the next few never call setRateSupport, so they keep the Metric default
		// for rate support instead of an explicit all or none.
		metric = new Metric(Unit.ns, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.SERVER_PERFORMANCE_TRANSACTION_SAMPLING_TIME, Measure.class, BaselineTestMethod.NONE);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Auto Sensor Run Duration", MetricDisplayNames.SERVER_PERFORMANCE_TRANSACTION_SAMPLING_TIME);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.SERVER_PERFORMANCE_TRANSACTION_SAMPLING_THREADS, Measure.class, BaselineTestMethod.NONE);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Transactions per Auto Sensor Run", MetricDisplayNames.SERVER_PERFORMANCE_TRANSACTION_SAMPLING_THREADS);

		// This is the only metric in the group built with AggrType.last and with true as the
		// fourth constructor argument. It also enables delta calculation.
		metric = new Metric(Unit.ns, MetricInterface.Type.runtime, AggrType.last, true, MetricDescriptions.SERVER_PERFORMANCE_SAMPLING_THREAD_CPU_TIME, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Auto Sensor CPU Time", MetricDisplayNames.SERVER_PERFORMANCE_SAMPLING_THREAD_CPU_TIME);

		metric = new Metric(Unit.ns, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.SERVER_PERFORMANCE_SAMPLING_THREAD_SUSPENSION_TIME, Measure.class, BaselineTestMethod.NONE);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Auto Sensor Suspension Duration", MetricDisplayNames.SERVER_PERFORMANCE_SAMPLING_THREAD_SUSPENSION_TIME);

		// The four string cache hit ratios use MetricInterface.Type.metric, while every other
		// metric in the group uses the runtime type. They set neither rate support nor delta
		// calculation.
		metric = new Metric(Unit.percent, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_JDBCADO_STRINGCACHE_HITRATIO, Measure.class, BaselineTestMethod.NONE);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "String Cache Hit Ratio (JDBC/ADO.NET SQL Statements)", MetricDisplayNames.SERVER_PERFORMANCE_JDBCADO_STRINGCACHE_HITRATIO);

		metric = new Metric(Unit.percent, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_LOGGERNAME_STRINGCACHE_HITRATIO, Measure.class, BaselineTestMethod.NONE);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "String Cache Hit Ratio (Logger Names)", MetricDisplayNames.SERVER_PERFORMANCE_LOGGERNAME_STRINGCACHE_HITRATIO);

		metric = new Metric(Unit.percent, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_LOGMESSAGE_STRINGCACHE_HITRATIO, Measure.class, BaselineTestMethod.NONE);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "String Cache Hit Ratio (Log Messages)", MetricDisplayNames.SERVER_PERFORMANCE_LOGMESSAGE_STRINGCACHE_HITRATIO);

		metric = new Metric(Unit.percent, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_WEBREQUEST_STRINGCACHE_HITRATIO, Measure.class, BaselineTestMethod.NONE);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "String Cache Hit Ratio (Web Request)", MetricDisplayNames.SERVER_PERFORMANCE_WEBREQUEST_STRINGCACHE_HITRATIO);

		// Unlike the other buffer saturation metrics, this one uses Unit.number instead of
		// Unit.percent, so its values are not tied to a percent scale.
		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_AGENT_ZDC_BUFFER_SATURATION, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(false);
		addMetric(metricReferenceMap, metricGroup, metric, "ZDC Event Buffer Saturation", MetricDisplayNames.SERVER_PERFORMANCE_AGENT_ZDC_BUFFER_SATURATION);

		// Only the two instrumentation cache counters call setIncludeFirstDelta(true). Both also
		// enable delta calculation and full rate support, so hits and misses are configured
		// identically.
		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.SERVER_PERFORMANCE_INSTRUMENTATION_CACHE_HITS, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(true);
		metric.setIncludeFirstDelta(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Instrumentation Cache Hits", MetricDisplayNames.SERVER_PERFORMANCE_INSTRUMENTATION_CACHE_HITS);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.SERVER_PERFORMANCE_INSTRUMENTATION_CACHE_MISSES, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(true);
		metric.setIncludeFirstDelta(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Instrumentation Cache Misses", MetricDisplayNames.SERVER_PERFORMANCE_INSTRUMENTATION_CACHE_MISSES);

		// Returns the newly built group typed as its interface. Each call yields a separate group,
		// while the metric references go into whatever map the caller supplied.
		return metricGroup;
	}

}
