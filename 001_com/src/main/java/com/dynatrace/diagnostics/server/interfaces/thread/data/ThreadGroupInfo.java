/*
 * Aggregates many thread infos into one summary row, such as a thread group, a state or a monitor.
 * Each row is built with a group type and a base name, then fed one thread at a time through
 * update. Update adds CPU time, exec time and owned-monitor counts and increments the thread
 * count. For monitorUsage rows it also records ownership and counts blocked or waiting contenders.
 * The comparison overload also sums minimum CPU times and marks the row as a comparison.
 */
package com.dynatrace.diagnostics.server.interfaces.thread.data;

import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;

/**
 * represents a group of thread. The group depends on the type of group
 */
@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
@IgnoredBySerializers("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory")
public class ThreadGroupInfo extends ThreadInfo {
	
    /**
     * Only monitorUsage changes what update does; the other types only add totals and count
     * threads.
     */
    public enum GroupType{threadGroup, threadState, monitorUsage, classes, methods}
    
    private GroupType groupType;
    /**
     * Sum of the per-thread minimum CPU times; only the ThreadCompareInfo overload of update adds
     * to it, so it stays 0 for plain updates.
     */
    private long minCpuTime;
    private int threadCount;
    private int ownedMonitorCount;
    /**
     * The waiting and blocked counters grow only for monitorUsage rows whose monitor a thread
     * contends for.
     */
    private int waitingThreads;
    private int blockedThreads;
    private boolean showOwner;
    private boolean owned;
    /**
     * Taken from the last owned monitor that matched during update.
     */
    private int ownerThreadId;
    private boolean showThreadCount;
    private boolean comparison;
    
    public ThreadGroupInfo(GroupType groupType, String name, boolean showThreadCount, boolean showOwner) {
    	this.groupType = groupType;
    	this.showThreadCount = showThreadCount;
		this.showOwner = showOwner;
		setName(name);
	}
    
    private ThreadGroupInfo(GroupType groupType, String name, boolean showThreadCount){
    	this(groupType, name, showThreadCount, true);
    }
    
    /**
     * Chains through the private constructor, giving showThreadCount false and showOwner true.
     */
    public ThreadGroupInfo(GroupType groupType, String name) {
    	this(groupType, name, false);
	}
    
    @Override
    public String getName() {
    	// The count is read at call time, so the name changes as update runs. For example,
    	// "RUNNABLE" after four updates becomes "RUNNABLE (4)".
    	return super.getName() + (showThreadCount ? " (" + threadCount + ")" : "");
    }
    
    public long getMinCpuTime() {
        return this.minCpuTime;
    }
    
    public double getMinCpuTimeMS() {
        // Divides by one million, so 2,500,000 gives 2.5.
        return this.minCpuTime / 1000000.;
    }
    
    @Override
    public int getOwnedMonitorCount() {
    	return ownedMonitorCount;
    }
    
    public GroupType getGroupType(){
    	return this.groupType;
    }
    
    public int getWaitingThreads(){
    	return this.waitingThreads;
    }
    
    public int getBlockedThreads(){
    	return this.blockedThreads;
    }
    
    public boolean isOwned(){
    	return owned;
    }
    
    public int getOwnerThreadId(){
    	return ownerThreadId;
    }
    
    public void setComparison(boolean comaprison){
    	this.comparison = comaprison;
    }
    
    public boolean isComparison(){
    	return comparison;
    }
    
	public boolean isShowOwner() {
		return showOwner;
	}
	
	public int getThreadCount() {
		return threadCount;
	}
	
	/**
	 * Adds the minimum first, then the ThreadInfo overload adds getCpuTime, which a
	 * ThreadCompareInfo reports as its maximum. The row's CPU time therefore sums maxima while
	 * minCpuTime sums minima.
	 */
	public void update(ThreadCompareInfo info){
        this.minCpuTime += info.getMinCpuTime();
		this.update((ThreadInfo)info);
		this.comparison = true;
	}
	
	public void update(ThreadInfo info){
        this.setCpuTime(this.getCpuTime() + info.getCpuTime());
        this.setExecTime(this.getExecTime() + info.getExecTime());
		this.ownedMonitorCount += info.getOwnedMonitorCount();
		if (this.groupType == GroupType.monitorUsage){
			// The for and if have no braces, so only the two assignments depend on a match between
			// the monitor's toString and the current name.
			if (info.getOwnedMonitorCount() > 0)
				for (ThreadMonitorInfo own : info.getOwnedMonitors())
					if (own.toString().equals(this.getName())){
						this.owned = true;
						this.ownerThreadId = own.getOwnerThreadId();
			}
			// Any state other than 3 counts as waiting.
			if (info.getContendedMonitor() != null && info.getContendedMonitor().toString().equals(this.getName())){
				// state 3: blocked
				if(info.getState() == 3)
					this.blockedThreads++;
				else this.waitingThreads++;
			}
		}
		this.threadCount++;
	}
	
	@Override
    public int hashCode() {
        // Mixes every field that equals compares, including the name with its optional count
        // suffix. The long sums are cast to int at each step.
        return ((((((((((int) ((int) ((int) (this.ownedMonitorCount * 31 + this.getCpuTime()) * 31 + this.minCpuTime)
				* 31 + this.getExecTime()) * 31 + this.waitingThreads) * 31 + this.blockedThreads) * 31
				+ this.ownerThreadId) * 31 + this.threadCount) * 31 + this.getName().hashCode()) * 31
				+ Boolean.valueOf(this.showOwner).hashCode()) * 31 + Boolean.valueOf(this.owned).hashCode()) * 31
				+ Boolean.valueOf(this.showThreadCount).hashCode()) * 31
				+ Boolean.valueOf(this.comparison).hashCode()) * 31 + this.groupType.hashCode();
	}
	
	@Override
	public boolean equals(Object obj){
		if(obj == this) {
            return true;
		}
		
		if (obj == null)
			return false;
		
		if (!(obj instanceof ThreadGroupInfo))
			return false;
		
		ThreadGroupInfo tmpCompObj = (ThreadGroupInfo) obj;
		
		if (groupType != tmpCompObj.groupType)
			return false;
		
		if (ownedMonitorCount != tmpCompObj.ownedMonitorCount)
			return false;
		
		if (getCpuTime() != tmpCompObj.getCpuTime())
			return false;
		
		if (minCpuTime != tmpCompObj.minCpuTime)
			return false;
		
		if (getExecTime() != tmpCompObj.getExecTime())
			return false;
		
		if (waitingThreads != tmpCompObj.waitingThreads)
			return false;
		
		if (blockedThreads != tmpCompObj.blockedThreads)
			return false;
		
		if (ownerThreadId != tmpCompObj.ownerThreadId)
			return false;
		
		if (threadCount != tmpCompObj.threadCount)
			return false;
		
		if (showOwner != tmpCompObj.showOwner)
			return false;
		
		if (owned != tmpCompObj.owned)
			return false;
		
		if (showThreadCount != tmpCompObj.showThreadCount)
			return false;
		
		if (comparison != tmpCompObj.comparison)
			return false;
		
		// Uses getName, so two rows with equal base names but different thread counts differ when
		// the counts are shown.
		return getName().equals(tmpCompObj.getName());
	}
}
