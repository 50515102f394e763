package com.dynatrace.diagnostics.server.interfaces.thread.data;

import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Thread Compare Information
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
@ExcludeFromSerializer("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory")
public class ThreadCompareInfo extends ThreadInfo {

    /** Minimum CPU Time */
    private long minCpuTime = Long.MAX_VALUE;
    /** Maximum CPU Time */
    private long maxCpuTime = 0;

    /** Minimum Blocked Count */
    private long minBlockedCount = Long.MAX_VALUE;
    /** Maximum Blocked Count */
    private long maxBlockedCount = 0;
    /** Minimum Blocked Time */
    private long minBlockedTime = Long.MAX_VALUE;
    /** Maximum Blocked Time */
    private long maxBlockedTime = 0;

    /** Minimum Waited Count */
    private long minWaitedCount = Long.MAX_VALUE;
    /** Maximum Waited Count */
    private long maxWaitedCount = 0;
    /** Minimum Waited Time */
    private long minWaitedTime = Long.MAX_VALUE;
    /** Maximum Waited Time */
    private long maxWaitedTime = 0;

    /**
     * allocated Bytes
     */
    private long minAllocatedBytes = Long.MAX_VALUE;
    /**
     * Each minimum starts at Long.MAX_VALUE and each maximum at 0, so the first added info sets
     * both. Until an info is added, every delta getter returns 0 - Long.MAX_VALUE, a large
     * negative value.
     */
    private long maxAllocatedBytes = 0;

    /** Dump records of all dump thread infos */
    private Map<DumpMainIdRecord, ThreadInfo> dumpMap = new HashMap<DumpMainIdRecord, ThreadInfo>((2), 1);


    /**
     * Default constructor
     */
    public ThreadCompareInfo() { }

    /**
     * Copy all information information of the specified thread info instance
     * @param info thread info instance whose information is used
     */
    public ThreadCompareInfo(ThreadInfo info) {
        // Copies identity fields and counters only. State, CPU time and the min/max ranges stay at
        // their initial values until addThreadInfo runs. The counter getters are overridden to
        // return the maxima, so the copied counters are not visible through them.
        this.setName(info.getName());
        this.setGroupName(info.getGroupName());
        this.setStartTime(info.getStartTime());
        this.setThreadId(info.getThreadId());
        this.setBlockedCount(info.getBlockedCount());
        this.setBlockedTime(info.getBlockedTime());
        this.setWaitedCount(info.getWaitedCount());
        this.setWaitedTime(info.getWaitedTime());
        this.setAllocatedBytes(info.getAllocatedBytes());
        this.setDaemon(info.isDaemon());
        this.setSupportsMXBeans(info.isSupportsMXBeans());
    }

    /**
     * Add a new thread info with the specified information
     * @param dumpRec associated dump record
     * @param info thread info instance
     */
    public void addThreadInfo(DumpMainIdRecord dumpRec, ThreadInfo info) {
        // Ranges only ever widen. An info for a dump record already in the map replaces the
        // earlier entry, but the earlier values stay folded into the minima and maxima.
        this.accumulateStats(info);
        this.dumpMap.put(dumpRec, info);
    }

    //
    // Public/Package Protected Methods for computed values
    //

    /**
     * @return cpu time delta in ms
     */
    public double getCpuTimeDeltaMS() {
        // Converts the nanosecond delta to milliseconds, e.g. max 5,000,000 ns and min 2,000,000
        // ns give 3.0 ms.
        return (this.maxCpuTime - this.minCpuTime) / 1000000.;
    }

    /**
     * @return cpu time delta in ns
     */
    public long getCpuTimeDelta() {
        return this.maxCpuTime - this.minCpuTime;
    }

    //
    // Bean Getter for attributes
    //

    /**
     * @return the maxCpuTime
     */
    public long getMaxCpuTime() {
        return this.maxCpuTime;
    }

    /**
     * @return the minCpuTime
     */
    public long getMinCpuTime() {
        return this.minCpuTime;
    }

    //
    // Bean Getter for attributes of ThreadInfo group
    //

    @Override
    public long getCpuTime() {
        // use maximum
        return this.maxCpuTime;
    }

    @Override
    public double getCpuTimeMS() {
        // Uses the maximum, like getCpuTime, e.g. 7,500,000 ns yields 7.5 ms.
        return this.maxCpuTime / 1000000.;
    }

    /**
     * @return the dumpMap
     */
    public Map<DumpMainIdRecord, ThreadInfo> getDumpMap() {
        // Returns the live map, not a copy. Entries put through it skip accumulateStats, so the
        // min/max values no longer describe its contents.
        return this.dumpMap;
    }

    /**
     * @return the dumpRecords
     */
    public Set<DumpMainIdRecord> getDumpRecords() {
        // Key set view backed by dumpMap; its size is the number of dumps this thread appeared in.
        // ThreadDumpContentFilter uses it to tell new and terminated threads apart.
        return this.dumpMap.keySet();
    }

    //
    // Bean Getter for attributes of ThreadInfo group
    //

    /**
     * @return the blockedCountDelta
     */
    public long getBlockedCountDelta() {
        // Spread across the added dumps, e.g. blocked counts 4, 9 and 6 give 9 - 4 = 5.
        return this.maxBlockedCount - this.minBlockedCount;
    }
    
    /**
     * @return the maxBlockedCount
     */
    public long getMaxBlockedCount() {
        return this.maxBlockedCount;
    }

    /**
     * @return the minBlockedCount
     */
    public long getMinBlockedCount() {
        return this.minBlockedCount;
    }

    @Override
    public long getBlockedCount() {
        // use maximum
        return this.maxBlockedCount;
    }

    /**
     * @return the blockedTimeDelta
     */
    public long getBlockedTimeDelta() {
        return this.maxBlockedTime - this.minBlockedTime;
    }

    /**
     * @return the maxBlockedTime
     */
    public long getMaxBlockedTime() {
        return this.maxBlockedTime;
    }

    /**
     * @return the minBlockedTime
     */
    public long getMinBlockedTime() {
        return this.minBlockedTime;
    }

    @Override
    public long getBlockedTime() {
        // use maximum
        return this.maxBlockedTime;
    }

    /**
     * @return the waitedCountDelta
     */
    public long getWaitedCountDelta() {
        return this.maxWaitedCount - this.minWaitedCount;
    }
    
    /**
     * @return the maxWaitedCount
     */
    public long getMaxWaitedCount() {
        return this.maxWaitedCount;
    }

    /**
     * @return the minWaitedCount
     */
    public long getMinWaitedCount() {
        return this.minWaitedCount;
    }

    @Override
    public long getWaitedCount() {
        // use maximum
        return this.maxWaitedCount;
    }

    /**
     * @return the waitedTimeDelta
     */
    public long getWaitedTimeDelta() {
        return this.maxWaitedTime - this.minWaitedTime;
    }

    /**
     * @return the maxWaitedTime
     */
    public long getMaxWaitedTime() {
        return this.maxWaitedTime;
    }

    /**
     * @return the minWaitedTime
     */
    public long getMinWaitedTime() {
        return this.minWaitedTime;
    }

    @Override
    public long getWaitedTime() {
        // use maximum
        return this.maxWaitedTime;
    }

    /**
     * @return the allocated Bytes delta
     */
    public long getAllocatedBytesDelta() {
        return this.maxAllocatedBytes - this.minAllocatedBytes;
    }

    /**
     * @return the maxAllocatedBytes
     */
    public long getMaxAllocatedBytes() {
        return this.maxAllocatedBytes;
    }

    /**
     * @return the minAllocatedBytes
     */
    public long getMinAllocatedBytes() {
        return this.minAllocatedBytes;
    }

    @Override
    public long getAllocatedBytes() {
        // use maximum
        return this.maxAllocatedBytes;
    }

    /**
     * Updates the minimum and maximum values with the values of the given thread info
     * @param info
     */
    private void accumulateStats(ThreadInfo info) {
        // the state of the last added thread info is taken
        this.setState(info.getState());

        // No pair is ever reset here; only the setters below can shrink a range.
        this.minCpuTime = Math.min(this.minCpuTime, info.getCpuTime());
        this.maxCpuTime = Math.max(this.maxCpuTime, info.getCpuTime());

        this.minBlockedCount = Math.min(this.minBlockedCount, info.getBlockedCount());
        this.maxBlockedCount = Math.max(this.maxBlockedCount, info.getBlockedCount());
        this.minBlockedTime = Math.min(this.minBlockedTime, info.getBlockedTime());
        this.maxBlockedTime = Math.max(this.maxBlockedTime, info.getBlockedTime());

        this.minWaitedCount = Math.min(this.minWaitedCount, info.getWaitedCount());
        this.maxWaitedCount = Math.max(this.maxWaitedCount, info.getWaitedCount());
        this.minWaitedTime = Math.min(this.minWaitedTime, info.getWaitedTime());
        this.maxWaitedTime = Math.max(this.maxWaitedTime, info.getWaitedTime());
        
        this.minAllocatedBytes = Math.min(this.minAllocatedBytes, info.getAllocatedBytes());
        this.maxAllocatedBytes = Math.max(this.maxAllocatedBytes, info.getAllocatedBytes());
    }

    //
    // Bean Setter for attributes that are no update values
    //

    /**
     * @param dumpMap the dumpMap to set
     */
    public void setDumpMap(Map<DumpMainIdRecord, ThreadInfo> dumpMap) {
        // The new map is taken as is; no minimum or maximum is recomputed from its entries.
        this.dumpMap = dumpMap;
    }

    //
    // Bean Setter for ThreadInfo attributes that are other than update values
    //

    /**
     * @param minCpuTime the minCpuTime to set
     */
    public void setMinCpuTime(long minCpuTime) {
        // Direct setters do not keep min <= max; if a pair crosses, its delta turns negative.
        this.minCpuTime = minCpuTime;
    }

    /**
     * @param maxCpuTime the maxCpuTime to set
     */
    public void setMaxCpuTime(long maxCpuTime) {
        this.maxCpuTime = maxCpuTime;
    }

    /**
     * @param minBlockedCount the minBlockedCount to set
     */
    public void setMinBlockedCount(long minBlockedCount) {
        this.minBlockedCount = minBlockedCount;
    }

    /**
     * @param maxBlockedCount the maxBlockedCount to set
     */
    public void setMaxBlockedCount(long maxBlockedCount) {
        this.maxBlockedCount = maxBlockedCount;
    }

    /**
     * @param minBlockedTime the minBlockedTime to set
     */
    public void setMinBlockedTime(long minBlockedTime) {
        this.minBlockedTime = minBlockedTime;
    }

    /**
     * @param maxBlockedTime the maxBlockedTime to set
     */
    public void setMaxBlockedTime(long maxBlockedTime) {
        this.maxBlockedTime = maxBlockedTime;
    }

    /**
     * @param minWaitedCount the minWaitedCount to set
     */
    public void setMinWaitedCount(long minWaitedCount) {
        this.minWaitedCount = minWaitedCount;
    }

    /**
     * @param maxWaitedCount the maxWaitedCount to set
     */
    public void setMaxWaitedCount(long maxWaitedCount) {
        this.maxWaitedCount = maxWaitedCount;
    }

    /**
     * @param minWaitedTime the minWaitedTime to set
     */
    public void setMinWaitedTime(long minWaitedTime) {
        this.minWaitedTime = minWaitedTime;
    }

    /**
     * @param maxWaitedTime the maxWaitedTime to set
     */
    public void setMaxWaitedTime(long maxWaitedTime) {
        this.maxWaitedTime = maxWaitedTime;
    }

    /**
     * @param minAllocatedBytes the minAllocatedBytes to set
     */
    public void setMinAllocBytes(long minAllocatedBytes) {
        this.minAllocatedBytes = minAllocatedBytes;
    }

    /**
     * @param maxAllocatedBytes the maxAllocatedBytes to set
     */
    public void setMaxAllocBytes(long maxAllocatedBytes) {
        this.maxAllocatedBytes = maxAllocatedBytes;
    }

    @Override
    public int hashCode() {
        // The long sum is cast to int before the outer multiply, so only the low 32 bits of
        // maxCpuTime affect the hash.
        return 31 * (int)(31 * super.hashCode() + this.maxCpuTime)
                + this.dumpMap.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }

        if(obj == null) {
            return false;
        }

        // instanceof also accepts subclasses. super.equals must agree on the inherited fields
        // before any range is compared.
        if(!(obj instanceof ThreadCompareInfo)) {
            return false;
        }
        else if(super.equals(obj) == false) {
            return false;
        }
        else {
            ThreadCompareInfo tmpCompObj = (ThreadCompareInfo)obj;

            if(this.maxCpuTime != tmpCompObj.maxCpuTime) {
                return false;
            }
            if(this.minCpuTime != tmpCompObj.minCpuTime) {
                return false;
            }
            
            if(this.maxBlockedCount != tmpCompObj.maxBlockedCount) {
                return false;
            }
            if(this.minBlockedCount != tmpCompObj.minBlockedCount) {
                return false;
            }

            if(this.maxBlockedTime != tmpCompObj.maxBlockedTime) {
                return false;
            }
            if(this.minBlockedTime != tmpCompObj.minBlockedTime) {
                return false;
            }
            
            if(this.maxWaitedCount != tmpCompObj.maxWaitedCount) {
                return false;
            }
            if(this.minWaitedCount != tmpCompObj.minWaitedCount) {
                return false;
            }

            if(this.maxWaitedTime != tmpCompObj.maxWaitedTime) {
                return false;
            }
            if(this.minWaitedTime != tmpCompObj.minWaitedTime) {
                return false;
            }
            
            if(this.maxAllocatedBytes != tmpCompObj.maxAllocatedBytes) {
                return false;
            }
            if(this.minAllocatedBytes != tmpCompObj.minAllocatedBytes) {
                return false;
            }

            // Map equality needs the same dump records on both sides, each mapped to an equal
            // thread info.
            return this.dumpMap.equals(tmpCompObj.dumpMap);
        }
    }
}
