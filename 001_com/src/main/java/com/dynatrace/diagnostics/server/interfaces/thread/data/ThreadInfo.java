package com.dynatrace.diagnostics.server.interfaces.thread.data;

import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * This class represents a snapshot of a specific thread. Additionally, it may contain
 * information about held monitors (see also ThreadMonitorInfo) and the stack trace content.
 * 
 * Thread state codes: 0 to 2 runnable (1 = new), 3 blocked, 4 waiting, 5 timed waiting,
 * 6 terminated, 7 deadlocked.
 */
@SerializedBy({"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory", "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
public class ThreadInfo {

	/**
	 * Is this thread object constructed from JMX mxbeans data (true) or from threaddumps (false)
	 */
	private boolean supportsMXBeans = false;

	/**
	 * Threadgroup name this thread belongs to
	 */
	private String groupName;

	/**
	 * name of this thread
	 */
	private String name;

	/**
	 * CPU time in nanoseconds
	 */
	private long cpuTime;

	/**
	 * execution time in nanoseconds
	 */
	private long execTime;

	/**
	 * start time of this thread
	 */
	private long startTime;

	/**
	 * the thread state code which is valid at the time the thread info is retrieved.
	 */
	private int state;

	/**
	 * the thread id
	 */
	private int threadId;
	
	/**
	 * the thread priority
	 */
	private int priority;
	
	/**
	 * the number of times the thread is blocked
	 */
	private long blockedCount;
	
	/**
	 * the amount of time the thread is blocked
	 */
	private long blockedTime;

	/**
	 * the number of times the thread is waiting
	 */
	private long waitedCount;
	
	/**
	 * the amount of time the thread is waiting
	 */
	private long waitedTime;
	
	/**
	 * amount of bytes allocated by this thread
	 */
	private long allocatedBytes;
	
	/**
	 * is this a daemon thread
	 */
	private boolean daemon;
	
	/**
	 * optional thread stack trace
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory")
	private List<ThreadStackFrameInfo> stackTrace = null;

	/**
	 * contended monitor for this thread
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory")
	private ThreadMonitorInfo contendedMonitor = null;

	/**
	 * deadlock id for this thread (-1 if not deadlocked)
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory")
	private int deadLockId = -1;

	/**
	 * the dump session info; never serialized
	 */
	@ExcludeFromSerializer("ANY")
	private DumpSessionInfo dumpSessionInfo;

	/**
	 * Set of MonitorInfo objects owned by this thread.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory")
	private Set<ThreadMonitorInfo> ownedMonitors = new LinkedHashSet<ThreadMonitorInfo>(0);

	/**
	 * Gets the CPU time in nanoseconds.
	 * 
	 * @return CPU time
	 */
	public long getCpuTime() {
		// Raw nanoseconds; getCpuTimeMS gives the same value in milliseconds.
		return cpuTime;
	}
	
	/**
	 * Gets the CPU time in milliseconds.
	 * 
	 * @return CPU time
	 */
	public double getCpuTimeMS() {
		// Divides by a double so fractions survive, e.g. 2,500,000 ns gives 2.5 ms, not 2.
		return cpuTime/1000000d;
	}

	/**
	 * Sets the CPU time.
	 * 
	 * @param cpuTime
	 *            the CPU time.
	 */
	public void setCpuTime(long cpuTime) {
		this.cpuTime = cpuTime;
	}

	/**
	 * Gets the threadgroup the thread belongs to.
	 * 
	 * @return threadgroup name
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * Sets the threadgroup name.
	 * 
	 * @param groupName
	 *            the threadgroup name.
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Gets the thread name
	 * 
	 * @return thread name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the thread name.
	 * 
	 * @param name
	 *            the thread name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the thread execution time in milliseconds.
	 * 
	 * @return execution time
	 */
	public double getExecTimeMS() {
		// Same conversion as getCpuTimeMS, e.g. 1,000,000 ns gives 1.0 ms.
		return execTime/1000000d;
	}
	
	/**
	 * Gets the thread execution time.
	 * 
	 * @return execution time
	 */
	public long getExecTime() {
		return execTime;
	}

	/**
	 * Sets the execution time.
	 * 
	 * @param execTime
	 *            the execution time.
	 */
	public void setExecTime(long execTime) {
		this.execTime = execTime;
	}

	/**
	 * @return the startTime
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Gets the thread state code for this thread info.
	 *        
	 * @return thread state
	 */
	public int getState() {
		return state;
	}

	/**
	 *        
	 * @return true if the thread state is runnable.
	 */
	public boolean isRunnable(){
		// Codes 0, 1 and 2 all count as runnable, so a new thread (1) is runnable too.
		return state == 0 || state == 1 || state == 2;
	}

	/**
	 *        
	 * @return true if the thread state is waiting.
	 */
	public boolean isWaiting(){
		// Blocked (3) also counts as waiting, so a blocked thread is both isWaiting and isBlocked.
		return state == 4 || state == 5 || state == 3;
	}
	
	/**
	 *        
	 * @return true if the thread state is blocked.
	 */
	public boolean isBlocked(){
		return state == 3;
	}
	
	/**
	 *        
	 * @return true if the thread state is terminated.
	 */
	public boolean isTerminated(){
		return state == 6;
	}

	/**
	 *        
	 * @return true if the thread state is deadlocked.
	 */
	public boolean isDeadlocked(){
		// Checks only the state code; isDeadLocked checks the deadlock id instead, and the two are
		// set independently.
		return state == 7;
	}
	
	/**
	 * Sets the thread state code for this thread info.
	 * 
	 * @param state
	 *            the thread state
	 */
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * @return the name of the thread state code, as the JVM names thread states (runnable for 0
	 *         and 2), or deadlocked for 7
	 */
	public String getStringState() {
		switch (state) {
		case 0:
		case 2:
			return "RUNNABLE";
		case 1:
			return "NEW";
		case 3:
			return "BLOCKED";
		case 4:
			return "WAITING";
		case 5:
			return "TIMED_WAITING";
		case 6:
			return "TERMINATED";
		case 7:
			return "DEADLOCKED";
		default:
			return "UNKNOWN";
		}
	}

	/**
	 * Gets the thread priority
	 * 
	 * @return The thread priority
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * Sets the thread priority.
	 * 
	 * @param priority
	 *            the thread priority.
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Gets the thread id
	 * 
	 * @return The thread id
	 */
	public int getThreadId() {
		return threadId;
	}

	/**
	 * Sets the thread id.
	 * 
	 * @param threadId
	 *            the thread id.
	 */
	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	/**
	 * Returns a collection of owned monitors.
	 * 
	 * @return a collection of owned monitors.
	 */
	public Collection<ThreadMonitorInfo> getOwnedMonitors() {
		// Returns the live set, so changes made through the returned collection change this
		// object.
		return ownedMonitors;
	}

	/**
	 * Adds a owned monitor.
	 * 
	 * @param owned
	 *            monitor
	 */
	public void addOwnedMonitor(ThreadMonitorInfo owned) {
		// The LinkedHashSet keeps insertion order and drops a monitor equal to one already held.
		ownedMonitors.add(owned);
	}

	/**
	 * Gets the number of owned monitors
	 * 
	 * @return the number of owned monitors
	 */
	public int getOwnedMonitorCount() {
		return ownedMonitors.size();
	}

	/**
	 * Sets the stack trace.
	 * 
	 * @param stackTrace
	 *            the stack trace
	 */
	public void setStackTrace(List<ThreadStackFrameInfo> stackTrace) {
		this.stackTrace = stackTrace;
	}

	/**
	 * Gets the stack trace.
	 * 
	 * @return the stack trace
	 */
	public List<ThreadStackFrameInfo> getStackTrace() {
		// May be null when no stack trace was set.
		return stackTrace;
	}

	/**
	 * Gets the contended monitor for this thread.
	 * 
	 * @return a contended monitor
	 */
	public ThreadMonitorInfo getContendedMonitor() {
		return contendedMonitor;
	}

	/**
	 * Sets the contended monitor for this thread.
	 * 
	 * @param contendedMonitor
	 *            the contended monitor
	 */
	public void setContendedMonitor(ThreadMonitorInfo contendedMonitor) {
		this.contendedMonitor = contendedMonitor;
	}

	/**
	 * Sets the deadlock id. A value != -1 indicates that this thread is
	 * deadlocked; -1 indicates that this thread is not deadlocked.
	 * 
	 * @param deadLockId
	 *            the deadlock id.
	 */
	public void setDeadLockId(int deadLockId) {
		this.deadLockId = deadLockId;
	}

	/**
	 * Gets the deadlock id.
	 * 
	 * @return the deadlock id.
	 */
	public int getDeadLockId() {
		return deadLockId;
	}

	/**
	 * Gets whether this thread is part of a deadlocked structure.
	 * 
	 * @return true if this thread is part of a deadlocked structure.
	 */
	public boolean isDeadLocked() {
		// Any id other than -1, including 0 and negative ids, counts as deadlocked.
		return deadLockId != -1;
	}

	@Override
    public String toString() {
		// Prints "null" for a missing name or group rather than failing.
		return getName() + "@" + getGroupName();
	}

	@Override
    public int hashCode() {
		// Requires non-null name and groupName. The cast keeps only the low 32 bits of cpuTime, so
		// CPU times differing only in higher bits hash alike.
		return (((((getName().hashCode() * 31 + getGroupName().hashCode()) * 31 + getThreadId()) * 31 + (int)getCpuTime()) * 31 + getState()) * 31 + getPriority());
    }

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;

		if (obj == null)
			return false;

		if (!(obj instanceof ThreadInfo))
			return false;			

		ThreadInfo info = (ThreadInfo)obj;

		// Cheap primitive fields are compared before the string fields.
		if (this.threadId != info.threadId)
			return false;

		if (this.priority != info.priority)
			return false;
		
		if (this.cpuTime != info.cpuTime) 
			return false;
		
		// groupName and name must be non-null here, or a NullPointerException is thrown.
		if (!this.groupName.equals(info.groupName))
			return false;

		if (this.daemon != info.daemon)
			return false;
		
		if (!this.name.equals(info.name))
			return false;
		
		if (this.blockedCount != info.blockedCount)
			return false;

		if (this.blockedTime != info.blockedTime)
			return false;

		if (this.waitedCount != info.waitedCount)
			return false;

		if (this.waitedTime != info.waitedTime)
			return false;
		
		if (this.state != info.state)
			return false;
		
		return true;
	}

	/**
	 * Use this getter only for code which needs to deliver a string for ordering.
	 * @return the thread name
	 */
	public String getNameSerializer(){
		// Returns the raw field, so it may be null.
		return this.name;
	}
	// Copies only the identity, timing, state and priority fields. Stack trace, monitors,
	// contended monitor, counters, daemon, allocated bytes, dump session and the MXBean flag keep
	// their defaults, and the copy owns a new, empty monitor set.
	public ThreadInfo shallowClone(){
		ThreadInfo info = new ThreadInfo();
		info.cpuTime = this.cpuTime;
		info.deadLockId = this.deadLockId;
		info.threadId = this.threadId;
		info.groupName = this.groupName;
		info.name = this.name;
		info.execTime = this.execTime;
		info.startTime = this.startTime;
		info.state = this.state;
		info.priority = this.priority;
		return info;
	}
	
	/**
	 * 
	 * @return the dump session info
	 */
	public DumpSessionInfo getDumpSessionInfo() {
		return dumpSessionInfo;
	}
	/**
	 * set the dump session info which can be retrieved with {@link #getDumpSessionInfo()}
	 * @param dumpSessionInfo the dump session info to set
	 */
	public void setDumpSessionInfo(DumpSessionInfo dumpSessionInfo) {
		this.dumpSessionInfo = dumpSessionInfo;
	}

	/** 
	 * 
	 * @return the blockedCount
	 */
	public long getBlockedCount() {
		return blockedCount;
	}

	/** 
	 * @param blockedCount the blockedCount to set
	 */
	public void setBlockedCount(long blockedCount) {
		this.blockedCount = blockedCount;
	}

	/** 
	 * @return the blockedTime
	 */
	public long getBlockedTime() {
		return blockedTime;
	}

	/** 
	 * @param blockedTime the blockedTime to set
	 */
	public void setBlockedTime(long blockedTime) {
		this.blockedTime = blockedTime;
	}

	/** 
	 * @return the waitedCount
	 */
	public long getWaitedCount() {
		return waitedCount;
	}

	/** 
	 * @param waitedCount the waitedCount to set
	 */
	public void setWaitedCount(long waitedCount) {
		this.waitedCount = waitedCount;
	}

	/** 
	 * @return the waitedTime
	 */
	public long getWaitedTime() {
		return waitedTime;
	}

	/** 
	 * @param waitedTime the waitedTime to set
	 */
	public void setWaitedTime(long waitedTime) {
		this.waitedTime = waitedTime;
	}

	/** 
	 * 
	 * @return the allocatedBytes
	 */
	public long getAllocatedBytes() {
		return allocatedBytes;
	}

	/**
	 * 
	 * @param allocatedBytes the allocatedBytes to set
	 */
	public void setAllocatedBytes(long allocatedBytes) {
		this.allocatedBytes = allocatedBytes;
	}

	/** 
	 * @return the daemon
	 */
	public boolean isDaemon() {
		return daemon;
	}

	/** 
	 * @param daemon the daemon to set
	 */
	public void setDaemon(boolean daemon) {
		this.daemon = daemon;
	}

	/**
	 * Is this thread object constructed from JMX mxbeans data (true) or from threaddumps (false)
	 */
	public final boolean isSupportsMXBeans() {
	    return supportsMXBeans;
    }

	/**
	 * Is this thread object constructed from JMX mxbeans data (true) or from threaddumps (false)
	 * @param supportsMXBeans the supportsMXBeans to set
	 */
	public final void setSupportsMXBeans(boolean supportsMXBeans) {
	    this.supportsMXBeans = supportsMXBeans;
    }
}
