/*
 * Carries one monitor run's measurements, keyed by measure key, along with the system profile,
 * schedule, collector and host runtime they belong to. The timestamp given to setTimestamp is the
 * value getTimestampForRta reports. All members are plain get/set pairs with no checks.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.global.CollectorInfoInterface;
import com.dynatrace.diagnostics.sdk.MonitorMeasureKey;
import com.dynatrace.diagnostics.agent.shared.TypedMeasureValue;

import java.util.HashMap;
import java.util.Map;

public final class MonitorMetricEventRecord extends EventRecord {

	/**
	 * Starts as an empty string rather than null, unlike monitorScheduleId and collectorInfo.
	 */
	private String systemProfileId = new String();
	private String monitorScheduleId;
	private CollectorInfoInterface collectorInfo = null;
	private int hostRuntimeId = 0;
	/**
	 * Stays -1 until setTimestamp is called, so getTimestampForRta returns -1 for a record whose
	 * time was never set.
	 */
	private long timestamp = -1;
	/**
	 * Starts as an empty HashMap, but setMeasurements replaces it with the caller's map.
	 */
	private Map<MonitorMeasureKey, TypedMeasureValue> measures = new HashMap<MonitorMeasureKey, TypedMeasureValue>();

	/** {@inheritDoc} */
	@Override
	public long getTimestampForRta() {
		return this.timestamp;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setSystemProfileId(String systemProfileId) {
		this.systemProfileId = systemProfileId;
	}

	public String getSystemProfileId() {
		return this.systemProfileId;
	}

	public void setCollectorInfo(CollectorInfoInterface collectorInfo) {
		this.collectorInfo = collectorInfo;
	}

	public CollectorInfoInterface getCollectorInfo() {
		return collectorInfo;
	}

	public void setHostRuntimeId(int hostRuntimeId) {
		this.hostRuntimeId = hostRuntimeId;
	}

	public int getHostRuntimeId() {
		return hostRuntimeId;
	}

	public String getMonitorScheduleId() {
		return monitorScheduleId;
	}

	public void setMonitorScheduleId(String monitorScheduleId) {
		this.monitorScheduleId = monitorScheduleId;
	}

	/**
	 * Stores the caller's map reference itself, so later changes the caller makes to that map show
	 * up through getMeasures, and passing null leaves the record with no map.
	 */
	public void setMeasurements(Map<MonitorMeasureKey, TypedMeasureValue> measures) {
		this.measures = measures;
	}

	public Map<MonitorMeasureKey, TypedMeasureValue> getMeasures() {
		return this.measures;
	}

}
