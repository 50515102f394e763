package com.dynatrace.diagnostics.server.interfaces.thread.data;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ThreadDump main record: Here we keep all associated data about an dump.
 */
@SerializedBy("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory")
public class ThreadDumpMainRecord extends DumpMainRecord {

    /** statistical data about the thread dump (thread count, blocked thread count, ...) */
    private ThreadStatistics threadStats = new ThreadStatistics();

    /** top hot threads (for faster analysis without parsing all records) */
    private List<ThreadInfo> topThreads;

    /** summary of cpu time of all threads */
    private long summarizedCpuTime;

    /** top waited monitors (for faster analysis without parsing all records) */
    private List<SimpleThreadMonitorInfo> topMonitors;

    /** summary of number of threads waiting on any monitor */
    private int summarizedWaiterCount;
    
    /**
     * Default constructor for a new ThreadDumpMainRecord instance
     * @param vmVersion the VM version
     */
    public ThreadDumpMainRecord(byte vmVersion, AgentInfo agentInfo, long time, Version agentVersion,
    		Version offendingAgentVersion, String vmName, String virtualSystemId) {
    	// Statistics keep their default availability here, unlike the copying constructor below.
    	super((byte) 4, vmVersion, agentInfo, time, agentVersion, offendingAgentVersion,
    			vmName, virtualSystemId);
    }

    /**
     * Special cast from DumpMainRecord to ThreadDumpMainRecord. Simple use case for loading old dump archives.
     * @param dumpMainRecord
     */
    public ThreadDumpMainRecord(DumpMainRecord dumpMainRecord) {
        super(dumpMainRecord);
        //due to older versions of the recording, the incident data wasn't available
        threadStats.setNotAvailable();
    }

    /** {@inheritDoc} */
    @Override
    public ThreadDumpSessionInfo getDumpInfo() {
        // A new session info is built on each call, but stats, top threads and top monitors are
        // handed over by reference. Later changes on either side are seen by both.
        ThreadDumpSessionInfo dumpInfo = new ThreadDumpSessionInfo(this.getArtifactType(),
        		this.getVMVersion(), this.getDirectory(), this.getServerId(), this.getSystemId());
        this.getDumpInfo(dumpInfo);
        dumpInfo.setThreadStatistics(this.threadStats);
        dumpInfo.setTopThreads(this.topThreads);
        dumpInfo.setSummarizedCpuTime(this.summarizedCpuTime);
        dumpInfo.setTopMonitors(this.topMonitors);
        dumpInfo.setSummarizedWaiterCount(this.summarizedWaiterCount);
        return dumpInfo;
    }

    /**
     * Update this main record from dump session info data
     * @param dumpInfo
     */
    public void updateFrom(ThreadDumpSessionInfo dumpInfo) {
        // The session info never returns null top threads, so an absent list becomes an empty
        // copy. Top monitors may be null and are stored as is.
        this.setThreadStats(dumpInfo.getThreadStats());
        this.setTopThreads(dumpInfo.getTopThreads());
        this.setSummarizedCpuTime(dumpInfo.getSummarizedCpuTime());
        this.setTopMonitors(dumpInfo.getTopMonitors());
        this.setSummarizedWaiterCount(dumpInfo.getSummarizedWaiterCount());
    }

    /**
     * @return the threadStats
     */
    public ThreadStatistics getThreadStats() {
        return this.threadStats;
    }

    /**
     * @param threadStats the threadStats to set
     */
    public void setThreadStats(ThreadStatistics threadStats) {
        this.threadStats = threadStats;
    }

    /**
     * @param topHotThreads the topHotThreads to set
     */
    public void setTopThreads(List<ThreadInfo> topHotThreads) {
    	if (topHotThreads != null) {
    		// At most ten entries, checked only when assertions are enabled. A null argument is
    		// ignored and the previous list is kept; otherwise the list is copied.
    		assert topHotThreads.size() <= 10;
    		this.topThreads = new ArrayList<ThreadInfo>(topHotThreads);
    	}
    }

    /**
     * @return the topHotThreads
     */
    public List<ThreadInfo> getTopThreads() {
        if (this.topThreads != null) {
            // Read-only view; a list never set reads as empty rather than null.
            return Collections.unmodifiableList(this.topThreads);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * @param summarizedCpuTime the summarizedCpuTime to set
     */
    public void setSummarizedCpuTime(long summarizedCpuTime) {
        this.summarizedCpuTime = summarizedCpuTime;
    }

    /**
     * @return the summarizedCpuTime
     */
    public long getSummarizedCpuTime() {
        return this.summarizedCpuTime;
    }

    /**
     * @param topMonitors the topMonitors to set
     */
    public void setTopMonitors(List<SimpleThreadMonitorInfo> topMonitors) {
        this.topMonitors = topMonitors;
    }

    /**
     * @return the topMonitors
     */
    public List<SimpleThreadMonitorInfo> getTopMonitors() {
        // Read-only view; null is mapped to an empty list here, unlike in ThreadDumpSessionInfo.
        if (this.topMonitors == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(this.topMonitors);
    }

    public int getSummarizedWaiterCount() {
        return this.summarizedWaiterCount;
    }

    public void setSummarizedWaiterCount(int summarizedWaiterCount) {
        this.summarizedWaiterCount = summarizedWaiterCount;
    }

}
