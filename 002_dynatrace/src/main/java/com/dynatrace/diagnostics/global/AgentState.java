/*
 * Every field has a plain getter and setter that read or overwrite it directly, with no checks,
 * range limits or change notification, so a caller reads back whatever was last set. A new state
 * has every flag false, every count zero, no licence text and an empty instrumentor time counter
 * until the agent record fills it in.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.global.counter.StatCounter;

/**
 * The changing state an agent reports: connection, startup, capture and licence state, event and
 * class load counts and instrumentation statistics. An agent record hands it on to its
 * {@link AgentInfo}.
 */
public class AgentState {

	/**
	 * All flags start false, so a new state reads as disconnected, not started and not licensed
	 * until a setter changes them.
	 */
	private boolean connected;
	private boolean startupCompleted;
	private boolean hotUpdateable;
	private boolean hotUpdateCritical;
	private boolean capture;
	private boolean captureCPUTimes;
	private boolean licenseOk;
	private boolean interactiveLicensed;
	/**
	 * Starts as null, and nothing here puts a default text in its place.
	 */
	private String licenseInformation;
	private int licenseFlags;
	/**
	 * The event count and the total class load count are long, while the current class load count
	 * is an int.
	 */
	private long eventCount;
	private int classLoadCount;
	private long totalClassLoadCount;
	/**
	 * Held as an int here, whereas AgentSettingsConfig keeps its sync threshold as a double, so
	 * this field cannot hold a fractional value.
	 */
	private int syncThreshold;
	/**
	 * Created up front so the getter returns a counter rather than null unless a caller sets null;
	 * the setter keeps the caller's counter object instead of copying its values.
	 */
	private StatCounter instrumentorTimeMillis = new StatCounter();
	/**
	 * Hits and misses are kept as two separate counters; no ratio between them is derived here.
	 */
	private long instrumentationCacheHits;
	private long instrumentationCacheMisses;

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isStartupCompleted() {
		return startupCompleted;
	}

	public void setStartupCompleted(boolean startupCompleted) {
		this.startupCompleted = startupCompleted;
	}

	public boolean isHotUpdateable() {
		return hotUpdateable;
	}

	public void setHotUpdateable(boolean hotUpdateable) {
		this.hotUpdateable = hotUpdateable;
	}

	public boolean isHotUpdateCritical() {
		return hotUpdateCritical;
	}

	public void setHotUpdateCritical(boolean hotUpdateCritical) {
		this.hotUpdateCritical = hotUpdateCritical;
	}

	public boolean isCapture() {
		return capture;
	}

	public void setCapture(boolean capture) {
		this.capture = capture;
	}

	public boolean isCaptureCPUTimes() {
		return captureCPUTimes;
	}

	public void setCaptureCPUTimes(boolean captureCPUTimes) {
		this.captureCPUTimes = captureCPUTimes;
	}

	public boolean isLicenseOk() {
		return licenseOk;
	}

	public void setLicenseOk(boolean licenseOk) {
		this.licenseOk = licenseOk;
	}

	public boolean isInteractiveLicensed() {
		return interactiveLicensed;
	}

	public void setInteractiveLicensed(boolean interactiveLicensed) {
		this.interactiveLicensed = interactiveLicensed;
	}

	public String getLicenseInformation() {
		return licenseInformation;
	}

	public void setLicenseInformation(String licenseInformation) {
		this.licenseInformation = licenseInformation;
	}

	public int getLicenseFlags() {
		return licenseFlags;
	}

	public void setLicenseFlags(int licenseFlags) {
		this.licenseFlags = licenseFlags;
	}

	public long getEventCount() {
		return eventCount;
	}

	public void setEventCount(long eventCount) {
		this.eventCount = eventCount;
	}

	public int getClassLoadCount() {
		return classLoadCount;
	}

	public void setClassLoadCount(int classLoadCount) {
		this.classLoadCount = classLoadCount;
	}

	public long getTotalClassLoadCount() {
		return totalClassLoadCount;
	}

	public void setTotalClassLoadCount(long totalClassLoadCount) {
		this.totalClassLoadCount = totalClassLoadCount;
	}

	public int getSyncThreshold() {
		return syncThreshold;
	}

	public void setSyncThreshold(int syncThreshold) {
		this.syncThreshold = syncThreshold;
	}

	public StatCounter getInstrumentorTimeMillis() {
		return instrumentorTimeMillis;
	}

	public void setInstrumentorTimeMillis(StatCounter instrumentorTimeMillis) {
		this.instrumentorTimeMillis = instrumentorTimeMillis;
	}

	public long getInstrumentationCacheHits() {
		return instrumentationCacheHits;
	}

	public void setInstrumentationCacheHits(long instrumentationCacheHits) {
		this.instrumentationCacheHits = instrumentationCacheHits;
	}

	public long getInstrumentationCacheMisses() {
		return instrumentationCacheMisses;
	}

	public void setInstrumentationCacheMisses(long instrumentationCacheMisses) {
		this.instrumentationCacheMisses = instrumentationCacheMisses;
	}
}
