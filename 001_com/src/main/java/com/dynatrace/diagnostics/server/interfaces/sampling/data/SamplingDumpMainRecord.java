/*
 * Carries the sampling-specific summary of a dump's main record: the interval, the end timestamp,
 * the CPU and wait hotspot lists, the CPU and wait time sums, the thread peak, the overhead and
 * the sample count. getDumpInfo projects these fields, together with the inherited ones, into a
 * new SamplingDumpSessionInfo. updateFrom copies them back from an existing session info, leaving
 * endTimestamp untouched. The hotspot lists are stored and handed on by reference, so the record
 * and the session info it produces share the same list objects.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.data;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory")
public class SamplingDumpMainRecord extends DumpMainRecord {

	// sampling interval
	private int	interval;
	
	// the timestamp at which sampling ended
	private long endTimestamp = -1;
	
	private List<SimpleMethodSample> cpuHotspots;

	// see SamplingDumpSessionInfo
	private long sumCpuTime;
	
	private int maxConcurrentThreads;

	private List<SimpleMethodSample> waitHotspots;

	/**
	 * Copied as-is into the session info, where it is subtracted from sumCpuTime to give the user
	 * CPU time.
	 */
	private long cpuOverhead = 0;
	
	/**
	 * -1 means no explicit count has been set, so getSampleCount falls back to the event count.
	 */
	private int sampleCount = -1;
	
	// see SamplingDumpSessionInfo
	private long sumWaitTime = -1;
	
	/**
	 * The assert only runs when assertions are enabled, so a wrong artifact id passes silently
	 * otherwise.
	 */
	public SamplingDumpMainRecord(byte artifactId, byte completionStatus,
			AgentInfo agentInfo, long beginTimestamp, Version clientVersion,
			Version dbVersion, String dbPlatform, String dbPlatformVersion) {
		super(artifactId, completionStatus, agentInfo, beginTimestamp,
				clientVersion, dbVersion, dbPlatform, dbPlatformVersion);
		// 5 is the artifact type of sampling dumps
		assert artifactId == 5;
	}
	
	/**
	 * Fixes the artifact id at 5 and zeroes the event count, so getSampleCount reports 0 until a
	 * count is set or incremented.
	 */
	public SamplingDumpMainRecord(byte completionStatus,
			AgentInfo agentInfo, long beginTimestamp, Version clientVersion,
			Version dbVersion, String dbPlatform, String dbPlatformVersion) {
		super((byte) 5, completionStatus, agentInfo, beginTimestamp, clientVersion, dbVersion, dbPlatform, dbPlatformVersion);
		setEventCount(0);
	}
	
	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public long getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(long endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	/**
	 * The session info is new, so its write-once hotspot setters accept the lists here. The raw
	 * sampleCount field is passed on, not getSampleCount(), so an unset -1 reaches the session
	 * info as -1.
	 */
	@Override
	public SamplingDumpSessionInfo getDumpInfo() {
		SamplingDumpSessionInfo retVal = new SamplingDumpSessionInfo(getArtifactType(), getVMVersion(), getDirectory(), getServerId(), getSystemId());
		super.getDumpInfo(retVal);
		retVal.setInterval(getInterval());
		retVal.setEndTimestamp(endTimestamp);
		retVal.setCpuHotspots(cpuHotspots);
		retVal.setSumCpuTime(sumCpuTime);
		retVal.setMaxConcurrentThreads(maxConcurrentThreads);
		retVal.setWaitHotspots(waitHotspots);
		retVal.setCpuOverhead(cpuOverhead);
		retVal.setSampleCount(sampleCount);
		retVal.setSumWaitTime(sumWaitTime);
		return retVal;
	}

	/**
	 * Meant for a record that is being refreshed from earlier session data. The hotspot lists are
	 * taken from the session info's getters, so the CPU list arrives as an unmodifiable view.
	 */
	public void updateFrom(SamplingDumpSessionInfo oldSessionInfo) {
		this.setCpuHotspots(oldSessionInfo.getCpuHotspots());
		this.setInterval(oldSessionInfo.getInterval());
		this.setSumCpuTime(oldSessionInfo.getSumCpuTime());
		this.setMaxConcurrentThreads(oldSessionInfo.getMaxConcurrentThreads());
		this.setWaitHotspots(oldSessionInfo.getWaitHotspots());
		this.setCpuOverhead(oldSessionInfo.getCpuOverhead());
		this.setSampleCount(oldSessionInfo.getSampleCount());
		this.setSumWaitTime(oldSessionInfo.getSumWaitTime());
	}

	public void setCpuHotspots(List<SimpleMethodSample> topMethods) {
		this.cpuHotspots = topMethods;
	}

	public List<SimpleMethodSample> getCpuHotspots() {
		return cpuHotspots;
	}

	public void setSumCpuTime(long sumCpuTime) {
		this.sumCpuTime = sumCpuTime;
	}

	/** sum of all cpu times we got
	 */
	public long getSumCpuTime() {
		return sumCpuTime;
	}

	public int getMaxConcurrentThreads() {
		return this.maxConcurrentThreads;
	}

	public void setMaxConcurrentThreads(int maxConcurrentThreads) {
		this.maxConcurrentThreads = maxConcurrentThreads;
	}

	public void setWaitHotspots(List<SimpleMethodSample> waitHotspots) {
		this.waitHotspots = waitHotspots;
	}

	public List<SimpleMethodSample> getWaitHotspots() {
	    return waitHotspots;
	}
	
	public void setCpuOverhead(long cpuOverhead) {
		this.cpuOverhead = cpuOverhead;
	}
	
	public long getCpuOverhead() {
		return cpuOverhead;
	}

	/**
	 * With the field still at -1 and an event count of 7, this returns 7. Once the field is 0 or
	 * more, the field itself is returned.
	 */
	public int getSampleCount() {
		if (sampleCount < 0) {
			return getEventCount();
		}
		return sampleCount;
	}

	public void setSampleCount(int sampleCount) {
		this.sampleCount = sampleCount;
	}
	
	/**
	 * Starting from the unset value -1, the first call yields 0. After that, getSampleCount no
	 * longer falls back to the event count.
	 */
	public void increaseSampleCount() {
		sampleCount++;
	}

	/**
	 * sets the summed wait time
	 * @param sumWaitTime
	 */
	public void setSumWaitTime(long sumWaitTime) {
		this.sumWaitTime = sumWaitTime;
	}

	public long getSumWaitTime() {
		return sumWaitTime ;
	}

}
