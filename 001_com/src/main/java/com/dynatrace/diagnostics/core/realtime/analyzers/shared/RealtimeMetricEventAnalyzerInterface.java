/*
 * Event-fed side of the realtime analyzers. On top of the subscription and configuration methods
 * it inherits, it takes single event records through its add methods and batches of measurements
 * through its process methods. In those batches each measurement is keyed by a qualified metric
 * and paired with a timestamp object. RealtimeMetricAnalyzer.createEventMetricAnalyzer returns a
 * RealtimeMetricEventDispatcher as this type.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

import com.dynatrace.diagnostics.core.datacenter.events.AgentConnectionEventRecord;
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
import com.dynatrace.diagnostics.core.realtime.measures.QualifiedMetric;
import com.dynatrace.diagnostics.core.realtime.measures.TimestampObject;

import java.util.Map;

/**
 * This interface defines the methods which are needed by the measurecenter for realtime analysis functionality.
 *
 */
public interface RealtimeMetricEventAnalyzerInterface extends RealtimeMetricAnalyzerInterface {

	/**
	 * Each add method takes exactly one record of one concrete event type. Adding a new record
	 * kind therefore means adding a method here and in every implementation.
	 */
	public void addJvmMetricRecord(JvmMetricEventRecord jvmMetricEventRecord);

	public void addProcessPerformanceRecord(ProcessPerformanceEventRecord processPerformanceEventRecord);

	public void addProcessMetricsRecord(ProcessMetricsEventRecord processMetricsEventRecord);

	public void addWebserverEventRecord(WebserverMetricsEventRecord webserverMetricsEventRecord);

	public void addAgentConnectionEvent(AgentConnectionEventRecord agentConnectionEventRecord);

	public void addMemoryPoolRecord(MemoryPoolEventRecord memoryPoolEventRecord);

	public void addGarbageCollectionDataRecord(GarbageCollectionDataEventRecord garbageCollectionDataEventRecord);

	public void addRuntimeSuspensionStatisticsRecord(RuntimeSuspensionStatisticsEventRecord runtimeSuspensionStatisticsEventRecord);

	/**
	 * The JMX entry point takes the general measure-UUID-based record type rather than a type of
	 * its own.
	 */
	public void addJmxMetricRecord(MeasureUuidBasedMetricEventRecord measureUuidBasedMetricEventRecord);

	public void addMonitorMetricRecord(MonitorMetricEventRecord monitorMetricEventRecord);

	/**
	 * License events come in through the same single-record add pattern as the metric records
	 * above.
	 */
	public void addLicenseEventRecord(LicenseEventRecord licenseEventRecord);

	/**
	 * Processes metrics created by DTD server analyzers
	 */
	public void processDtdServerAnalyzerBackend(Map<QualifiedMetric, TimestampObject> measurements);

	/**
	 * Processes metrics created by DTD collector analyzers
	 */
	public void processDtdCollectorAnalyzerBackend(Map<QualifiedMetric, TimestampObject> measurements);

	/**
	 * Processes metrics created by DTD client analyzers
	 */
	public void processDtdClientAnalyzerBackend(Map<QualifiedMetric, TimestampObject> measurements);

	/**
	 * Processes metrics created by DTD collector job centers
	 */
	public void processDtdCollectorJobCenterAnalyzerBackend(Map<QualifiedMetric, TimestampObject> measurements);

	/**
	 * Processes metrics from performance timeseries.
	 */
	public void processServerPerformanceAnalyzerBackend(Map<QualifiedMetric, TimestampObject> measurements);

	/**
	 * Processes latest samples for realtime metric alerting
	 */
	public void processLatestSamplesForIncidents(TimestampMeasurements latestSamples);

	/**
	 * Unlike the map-based process methods, frontend health arrives as a single FrontendHealthData
	 * object.
	 */
	public void processDtdFrontendHealthData(FrontendHealthData frontendHealthData);

}
