/*
 * Holds one database monitoring sample: a timestamp, the database type, and named metric values
 * that callers fill through getMetricValues.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.global.dbagent.DbMonitoringDatabaseType;

import java.util.HashMap;
import java.util.Map;

public class DbMonitorEventRecord extends MetricEventRecord {

	private long timestamp;
	private Map<String, Double> metricValues = new HashMap<String, Double>();
	private DbMonitoringDatabaseType dbType;
	
	public DbMonitoringDatabaseType getDbType() {
		return dbType;
	}
	public void setDbType(DbMonitoringDatabaseType dbType) {
		this.dbType = dbType;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public long getTimestamp() {
		return timestamp;
	}
	/**
	 * Returns the live map, which is never null, so callers add values to it directly.
	 */
	public Map<String, Double> getMetricValues() {
		return metricValues;
	}
	
	@Override
	public String toString() {
		return "DbMonitorEventRecord [timestamp=" + timestamp
				+ ", metricValues=" + metricValues + ", dbType=" + dbType + "]";
	}
	
}
