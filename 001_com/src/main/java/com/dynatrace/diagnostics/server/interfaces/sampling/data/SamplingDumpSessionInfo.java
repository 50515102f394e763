/*
 * Holds the session-level summary of a sampling dump and derives the figures shown for it:
 * sampling duration, user CPU time and the maximum possible wait time. Its fields are usually
 * filled once by SamplingDumpMainRecord.getDumpInfo. The hotspot lists are write-once, a rule
 * checked by asserts.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.data;

import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.File;
import java.util.Collections;
import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class SamplingDumpSessionInfo extends DumpSessionInfo {

    private int                      interval;

    private List<SimpleMethodSample> cpuHotspots;

    private List<SimpleMethodSample> waitHotspots;

    // sum over cpu time over all samples and threads
    private long                     sumCpuTime;

    private int                      maxConcurrentThreads;

    private long                     cpuOverhead             = 0;

    /**
     * -1 marks the wait-time sum as not set.
     */
    private long                     sumWaitTime             = -1;

    /**
     * This serializer leaves the count out, so it is not carried over the client-server path.
     */
    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private int                      sampleCount             = -1;

    /**
     * The assert ties this constructor to the sampling session type, but only when assertions are
     * enabled.
     */
    public SamplingDumpSessionInfo(SessionMetaDataInterface.StoredSessionType dumpType,
	    byte vmVersion, File directory, String serverId, String systemId) {
	super(dumpType, vmVersion, directory, serverId, systemId);
	assert SessionMetaDataInterface.StoredSessionType.sampling == dumpType;
    }

    public SamplingDumpSessionInfo() {
	super();
    }

    public void setInterval(int interval) {
	this.interval = interval;
    }

    public int getInterval() {
	return interval;
    }

    /**
     * A null list reads as empty. Otherwise callers get an unmodifiable view, so they cannot
     * change the stored list through it.
     */
    public List<SimpleMethodSample> getCpuHotspots() {
	if (cpuHotspots == null) {
	    return Collections.emptyList();
	}
	return Collections.unmodifiableList(cpuHotspots);
    }

    /**
     * A second call trips the assert when assertions are enabled. Without them, the call replaces
     * the list.
     */
    public void setCpuHotspots(List<SimpleMethodSample> hotspots) {
	// do not overwrite data !
	assert cpuHotspots == null : "not allowed to overwrite";
	this.cpuHotspots = hotspots;
    }

    public long getSumCpuTime() {
	return sumCpuTime;
    }

    public void setSumCpuTime(long sumCpuTime) {
	this.sumCpuTime = sumCpuTime;
    }

    public int getMaxConcurrentThreads() {
	return maxConcurrentThreads;
    }

    public void setMaxConcurrentThreads(int maxConcurrentThreads) {
	this.maxConcurrentThreads = maxConcurrentThreads;
    }

    /**
     * Both timestamps come from the inherited session info. An end of 15000 and a begin of 5000
     * give 10000.
     */
    public long getSamplingDuration() {
	return getEndTimestamp() - getBeginTimestamp();
    }

    public void setWaitHotspots(List<SimpleMethodSample> wh) {
        // do not overwrite data !
        assert waitHotspots == null : "not allowed to overwrite";
        this.waitHotspots = wh;
    }

    /**
     * Unlike getCpuHotspots, this returns the stored list itself, not a read-only view.
     */
    public List<SimpleMethodSample> getWaitHotspots() {
        if (waitHotspots == null) {
            return Collections.emptyList();
        }
        return waitHotspots;
    }

    public void setCpuOverhead(long cpuOverhead) {
	this.cpuOverhead = cpuOverhead;
    }

    public long getCpuOverhead() {
	return this.cpuOverhead;
    }

    /**
     * CPU time minus the sampling overhead: a sum of 900 with an overhead of 100 gives 800.
     */
    public long getUserSumCpuTime() {
	return getSumCpuTime() - getCpuOverhead();
    }

    /**
     * The upper bound of wait time, as if every concurrent thread waited for the whole run: a
     * duration of 10000 and 4 threads give 40000.
     */
    public long getMaxWaitTime() {
	return getSamplingDuration() * getMaxConcurrentThreads();
    }

    @Override
    public SessionMetaDataInterface.SessionMetaDataDynamicType getSessionMetaDataDynamicType() {
	return SessionMetaDataInterface.SessionMetaDataDynamicType.SamplingDumpMainInfo;
    }

    public void setSampleCount(int sampleCount) {
	this.sampleCount = sampleCount;
    }

    public int getSampleCount() {
	return sampleCount;
    }

    public void setSumWaitTime(long sumWaitTime) {
	this.sumWaitTime = sumWaitTime;
    }

    public long getSumWaitTime() {
	return this.sumWaitTime;
    }

}
