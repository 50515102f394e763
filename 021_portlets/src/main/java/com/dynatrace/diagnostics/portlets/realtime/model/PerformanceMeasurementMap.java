/*
 * Holds performance measurements at three levels (server, collector and agent) as Double arrays,
 * and resolves a metric name to a value. Each level has a static table that maps metric names to
 * array positions. A lookup turns the name into an index, then reads the array for the server or
 * for the collector or agent key. An unknown metric name or a missing key gives null. A per-metric
 * unit map travels with the values.
 */
package com.dynatrace.diagnostics.portlets.realtime.model;

import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.HashMap;
import java.util.Map;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class PerformanceMeasurementMap {

	
	/**
	 * Maps server metric names to indices in serverMeasurements; its size is the expected array
	 * length.
	 */
	private static final Map<String, Integer> SERVER_PERFORMANCE_METRICS_INDICES_MAP;
	private Double[] serverMeasurements;
	/**
	 * key: collector instance name, value: Double[]
	 */
	private Map<String, Double[]> collectorMeasurements;
	/**
	 * key: collector instance name + '@' + agent name, value: Double[]
	 */
	private Map<String, Double[]> agentMeasurements;
	static {
		SERVER_PERFORMANCE_METRICS_INDICES_MAP = new HashMap<String, Integer>();
		SERVER_PERFORMANCE_METRICS_INDICES_MAP.put("TPS (Timeseries per Second)", 0);
		SERVER_PERFORMANCE_METRICS_INDICES_MAP.put("PurePath Buffer Duration", 1);
		SERVER_PERFORMANCE_METRICS_INDICES_MAP.put("Number of Concurrent PurePaths", 2);
	}
	
	/**
	 * Agent metric positions. Several names also appear in the collector table at other indices,
	 * e.g. PurePath Length is 3 here and 7 there, so one name can be both an agent and a collector
	 * metric.
	 */
	private static final Map<String, Integer> AGENT_PERFORMANCE_METRICS_INDICES_MAP;
	static {
		AGENT_PERFORMANCE_METRICS_INDICES_MAP = new HashMap<String, Integer>();
		AGENT_PERFORMANCE_METRICS_INDICES_MAP.put("Completed PurePaths per Interval", 0);
		AGENT_PERFORMANCE_METRICS_INDICES_MAP.put("Estimated CPU-Overhead", 1);
		AGENT_PERFORMANCE_METRICS_INDICES_MAP.put("MPS (Nodes per Second)", 2);
		AGENT_PERFORMANCE_METRICS_INDICES_MAP.put("PurePath Length", 3);
		AGENT_PERFORMANCE_METRICS_INDICES_MAP.put("Skipped Events per Interval", 4);
		AGENT_PERFORMANCE_METRICS_INDICES_MAP.put("Bytes Read from Agent", 5);
	}

	private static final Map<String, Integer> COLLECTOR_PERFORMANCE_METRICS_INDICES_MAP;
	static {
		COLLECTOR_PERFORMANCE_METRICS_INDICES_MAP = new HashMap<String, Integer>();
		COLLECTOR_PERFORMANCE_METRICS_INDICES_MAP.put("Send Buffer Queue Used Size", 0);
		COLLECTOR_PERFORMANCE_METRICS_INDICES_MAP.put("Send Buffer Queue Committed Size", 1);
		COLLECTOR_PERFORMANCE_METRICS_INDICES_MAP.put("Bytes Sent per Interval", 2);
		COLLECTOR_PERFORMANCE_METRICS_INDICES_MAP.put("Bytes Received per Interval", 3);
		COLLECTOR_PERFORMANCE_METRICS_INDICES_MAP.put("Completed PurePaths per Interval", 4);
		COLLECTOR_PERFORMANCE_METRICS_INDICES_MAP.put("Estimated CPU-Overhead", 5);
		COLLECTOR_PERFORMANCE_METRICS_INDICES_MAP.put("MPS (Nodes per Second)", 6);
		COLLECTOR_PERFORMANCE_METRICS_INDICES_MAP.put("PurePath Length", 7);
		COLLECTOR_PERFORMANCE_METRICS_INDICES_MAP.put("Skipped Events per Interval", 8);
		COLLECTOR_PERFORMANCE_METRICS_INDICES_MAP.put("Bytes Read from Agent", 9);
	}

	/**
	 * true if the metric is tracked per agent
	 */
	public static boolean isAgentMetric(String metricKeyId) {
		return getAgentMetricIndex(metricKeyId) != null;
	}
	
	public static Integer getAgentMetricIndex(String metricKeyId) {
		return AGENT_PERFORMANCE_METRICS_INDICES_MAP.get(metricKeyId);
	}
	
	public static boolean isCollectorMetric(String metricKeyId) {
		return getCollectorMetricIndex(metricKeyId) != null;
	}

	public static Integer getCollectorMetricIndex(String metricKeyId) {
		return COLLECTOR_PERFORMANCE_METRICS_INDICES_MAP.get(metricKeyId);
	}
	
	public static boolean isServerMetric(String metricKeyId) {
		return getServerMetricIndex(metricKeyId) != null;
	}

	public static Integer getServerMetricIndex(String metricKeyId) {
		return SERVER_PERFORMANCE_METRICS_INDICES_MAP.get(metricKeyId);
	}
	
	/**
	 * Sizes of the three tables, i.e. how many entries each measurement array is expected to hold.
	 */
	public static int getNrOfAgentMetrics() {
		return AGENT_PERFORMANCE_METRICS_INDICES_MAP.size();
	}

	public static int getNrOfCollectorMetrics() {
		return COLLECTOR_PERFORMANCE_METRICS_INDICES_MAP.size();
	}
	
	public static int getNrOfServerMetrics() {
		return SERVER_PERFORMANCE_METRICS_INDICES_MAP.size();
	}

	/**
	 * Stores the given arrays and maps by reference, without checking their lengths against the
	 * tables.
	 */
	public PerformanceMeasurementMap(Double[] serverMeasurements, Map<String, Double[]> collectorMeasurements, Map<String, Double[]> agentMeasurements, Map<String, Unit> unitMap) {
			this.serverMeasurements = serverMeasurements;
			this.collectorMeasurements = collectorMeasurements;
			this.agentMeasurements = agentMeasurements;
			this.unitMap = unitMap;
		}

	public Double[] getServerMeasurements() {
		return serverMeasurements;
	}
	

	public Map<String, Double[]> getCollectorMeasurements() {
		return collectorMeasurements;
	}
	
	public Map<String, Double[]> getAgentMeasurements() {
		return agentMeasurements;
	}

	/**
	 * Null for a name outside the collector table, even if that name is an agent or server metric.
	 */
	public Double getCollectorMeasurement(String collectorInstanceName, String metricKeyId) {
		Integer index = getCollectorMetricIndex(metricKeyId);
		if (index == null) {
			return null;
		}
		return getMeasurement(index, collectorInstanceName, collectorMeasurements);
	}
	
	public Double getServerMeasurement(String metricKeyId) {
		Integer index = getServerMetricIndex(metricKeyId);
		if (index == null) {
			return null;
		}
		// Indexes the server array directly, so the array must exist and hold at least
		// getNrOfServerMetrics entries.
		return serverMeasurements[index];
	}

	public Double getAgentMeasurement(String agentName, String collectorInstanceName, String metricKeyId) { 
		Integer index = getAgentMetricIndex(metricKeyId);
		if (index == null) {
			return null;
		}
		// Example: agent a on collector c1 with metric PurePath Length resolves to index 3 and key
		// c1@a, returning agentMeasurements.get("c1@a")[3].
		return getMeasurement(index, collectorInstanceName + '@' + agentName, agentMeasurements);
	}

	
	/**
	 * Shared by the collector and agent lookups; null when no array is stored for the key.
	 */
	private Double getMeasurement(int index, String key, Map<String, Double[]> map) {
		Double[] measurements = map.get(key);
		if (measurements == null) {
			return null;
		}
		
		return measurements[index];
	}

	/**
	 * key: Metric ID, value: Unit
	 */

	private Map<String, Unit> unitMap;
	
	
	/**
	 * Replaces the unit map given to the constructor.
	 */
	public void setUnitMap(Map<String, Unit> unitMap) {
		this.unitMap = unitMap;
	}

	/**
	 * @return unitMap
	 */
	public Map<String, Unit> getUnitMap() {
		return unitMap;
	}
}
