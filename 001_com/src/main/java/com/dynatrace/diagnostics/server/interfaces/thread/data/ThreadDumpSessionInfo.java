package com.dynatrace.diagnostics.server.interfaces.thread.data;

import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Data container for a thread dump session information
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ThreadDumpSessionInfo extends DumpSessionInfo {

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
     * Default constructor for a new ThreadDumpSessionInfo instance
     * @param artifactType
     */
    public ThreadDumpSessionInfo(SessionMetaDataInterface.StoredSessionType artifactType, byte vmVersion, File directory, String serverId,
    		String sysId) {
        super(artifactType, vmVersion, directory, serverId, sysId);
        // Only threaddump sessions are expected, checked only when assertions are enabled.
        assert artifactType == SessionMetaDataInterface.StoredSessionType.threaddump;
        
        // For older versions of ThreadRecording, the incident data wasn't available,
    	// so the statistics are marked as not available here
        threadStats.setNotAvailable();	
    }

    /**
     * This constructor leaves the statistics at their default, whereas the other marks them not
     * available.
     */
    public ThreadDumpSessionInfo() {
        super();
    }

    /**
     * @param threadStats the threadStats to set
     */
    public void setThreadStatistics(ThreadStatistics threadStats) {
        // Stored by reference; a null argument is kept as null.
        this.threadStats = threadStats;
    }

    /**
     * @return the threadStats
     */
    public ThreadStatistics getThreadStats() {
        return this.threadStats;
    }

    /**
     * @param topHotThreads the topHotThreads to set
     */
    public void setTopThreads(List<ThreadInfo> topHotThreads) {
        // Stored as given and returned directly by the getter, so holder and callers share one
        // mutable list.
        this.topThreads = topHotThreads;
    }

    /**
     * @return the topHotThreads
     */
    public List<ThreadInfo> getTopThreads() {
        if (this.topThreads != null) {
            return this.topThreads;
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
     * @return the topMonitors, may be null
     */
    public List<SimpleThreadMonitorInfo> getTopMonitors() {
        // Unlike getTopThreads, null is passed through, so callers must check for it.
        return this.topMonitors;
    }

    public int getSummarizedWaiterCount() {
        return this.summarizedWaiterCount;
    }

    public void setSummarizedWaiterCount(int summarizedWaiterCount) {
        this.summarizedWaiterCount = summarizedWaiterCount;
    }

    @Override
    public SessionMetaDataInterface.SessionMetaDataDynamicType getSessionMetaDataDynamicType() {
        return SessionMetaDataInterface.SessionMetaDataDynamicType.ThreadDumpMainInfo;
    }

}
