/*
 * Holds one health snapshot of a frontend process: memory, GC, CPU time, link and per-user I/O
 * statistics, analyzer activity, session reading statistics and generic metric values. Only the
 * timestamp is fixed at construction; every other field is filled through setters and stays 0 or
 * null until set.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.realtime.measures.QualifiedMetric;
import com.dynatrace.diagnostics.core.realtime.measures.TimestampObject;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.io.IoStats;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerActivityStats;

import java.util.Map;

public class FrontendHealthData {

	/**
	 * Shared by all instances and exposed only through the static getCollectionInterval.
	 */
	private static final int collectionInterval = 10000;

	/**
	 * Set only by the constructor; there is no setter, so the snapshot's time cannot change.
	 */
	private long timeStamp;

	private long usedMemory;
	private long maxMemory;

	private long gcCount;
	private long gcTime;

	/**
	 * Process CPU time; the name gives the unit as nanoseconds.
	 */
	private long cpuTimeNanos;

	private IoStats linkStats;
	private FrontendIOStats userSessionCommunicationStats;

	private AnalyzerActivityStats analyzerActivity;

	private Map<AnalyzerType, SessionReadingStats> sessionReadingStats;

	private Map<QualifiedMetric, TimestampObject> genericValues;

	public FrontendHealthData(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public static int getCollectionInterval() {
		return collectionInterval;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setUsedMemory(long usedMemory) {
		this.usedMemory = usedMemory;
	}

	public long getUsedMemory() {
		return usedMemory;
	}

	public void setMaxMemory(long maxMemory) {
		this.maxMemory = maxMemory;
	}

	public long getMaxMemory() {
		return maxMemory;
	}

	/**
	 * The setter is spelled setGCCount while the getter is getGcCount.
	 */
	public void setGCCount(long gcCount) {
		this.gcCount = gcCount;
	}

	public long getGcCount() {
		return gcCount;
	}

	public void setGcTime(long gcTime) {
		this.gcTime = gcTime;
	}

	public long getGcTime() {
		return gcTime;
	}

	public void setCpuTimeNanos(long cpuTimeNanos) {
		this.cpuTimeNanos = cpuTimeNanos;
	}

	public long getCpuTimeNanos() {
		return cpuTimeNanos;
	}

	/**
	 * Stores the reference as given, so changes to the passed object show up here.
	 */
	public void setLinkStats(IoStats linkStats) {
		this.linkStats = linkStats;
	}

	public IoStats getLinkStats() {
		return linkStats;
	}

	public void setUserSessionCommunicationStats(FrontendIOStats userSessionCommunicationStats) {
		this.userSessionCommunicationStats = userSessionCommunicationStats;
	}

	public FrontendIOStats getUserSessionCommunicationStats() {
		return userSessionCommunicationStats;
	}

	public void setAnalyzerActivity(AnalyzerActivityStats analyzerActivity) {
		this.analyzerActivity = analyzerActivity;
	}

	public AnalyzerActivityStats getAnalyzerActivity() {
		return analyzerActivity;
	}

	public void setSessionReadingStats(Map<AnalyzerType, SessionReadingStats> sessionReadingStats) {
		this.sessionReadingStats = sessionReadingStats;
	}

	/**
	 * Declared final so subclasses cannot override it; it returns the stored map itself, not a
	 * copy.
	 */
	public final Map<AnalyzerType, SessionReadingStats> getSessionReadingStats() {
		return sessionReadingStats;
	}

	/**
	 * The map is kept by reference, so the caller and this snapshot share it.
	 */
	public void setGenericValues(Map<QualifiedMetric, TimestampObject> genericValues) {
		this.genericValues = genericValues;
	}

	public Map<QualifiedMetric, TimestampObject> getGenericValues() {
		return genericValues;
	}
}
