package com.dynatrace.diagnostics.server.interfaces.thread.data;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Set;

/**
 *       Representation of a monitor maintained by the JVM, a ThreadMonitorInfo instance denotes an object which is
 *       either locked, unlocked, owned by a thread.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ThreadMonitorInfo {

	/**
	 * number of reentrant locks
	 */
	private int entryCount;
	
	/**
	 * class name of the object
	 */
	private String className;
	
	/**
	 * object id for the object
	 */
	private int objectId;
	
	/**
	 * threads waiting on this object
	 */
	private Set<Integer> waiters;
	
	/**
	 * threads waiting on this object to be notified
	 */
	private Set<Integer> notifyWaiters;

	/**
	 * is this object owned by a thread
	 */
	private boolean owned;

	/**
	 * if owned thread id of the owner
	 */
	private int ownerThreadId;
	
	/**
	 * Stack depth at which this monitor is first touched; also part of equals and hashCode.
	 */
	private int stackDepth;

	/**
	 * Sets the owner thread id.
	 * 
	 * @param ownerThreadId
	 *            owner thread id
	 */
	public void setOwnerThreadId(int ownerThreadId) {
		this.ownerThreadId = ownerThreadId;
	}

	/**
	 * Gets the owner thread id
	 * 
	 * @return owner thread id
	 */
	public int getOwnerThreadId() {
		return ownerThreadId;
	}

	/**
	 * Sets the reentrant entry count.
	 * 
	 * @param entryCount
	 *            entry count
	 */
	public void setEntryCount(int entryCount) {
		this.entryCount = entryCount;
	}

	/**
	 * Gets the reentrant entry count.
	 * 
	 * @return entry count
	 */
	public int getEntryCount() {
		return entryCount;
	}

	/**
	 * Sets the class name of the locked object.
	 * 
	 * @param className
	 *            class name
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * Gets the class name of the locked object.
	 * 
	 * @return class name
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * Sets the object id of the locked object.
	 * 
	 * @param objectId
	 *            object id
	 */
	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}

	/**
	 * Gets the object id of the locked object.
	 * 
	 * @return object id
	 */
	public int getObjectId() {
		return objectId;
	}

	/**
	 * Sets a set of threadIds which waits for the object represented by this
	 * ThreadMonitorInfo instance to be unlocked.
	 * 
	 * @param waiters
	 *            a set of threadIds.
	 */
	public void setWaiters(Set<Integer> waiters) {
		// The set is stored as given, not copied.
		this.waiters = waiters;
	}

	/**
	 * Gets a set of threadIds which waits for the object represented by this
	 * ThreadMonitorInfo instance to be unlocked.
	 * 
	 * @return waiters a set of threadIds.
	 */
	public Set<Integer> getWaiters() {
		// May be null; getWaiterCount treats null as zero.
		return waiters;
	}

	/**
	 * Sets a set of threadIds which will be notified when the object gets
	 * unlocked again.
	 * 
	 * @param notifyWaiters
	 *            a set of threadIds.
	 */
	public void setNotifyWaiters(Set<Integer> notifyWaiters) {
		this.notifyWaiters = notifyWaiters;
	}

	/**
	 * Gets a set of threadIds which will be notified when the object gets
	 * unlocked again.
	 * 
	 * @return notifyWaiters a set of threadIds.
	 */
	public Set<Integer> getNotifyWaiters() {
		// May be null; getNotifyWaiterCount treats null as zero.
		return notifyWaiters;
	}

	/**
	 * Sets a boolean value which indicates if the object
	 * represented by this ThreadMonitorInfo instance is owned by a Thread
	 * (owned = true).
	 * 
	 * @param owned indicates whether the ThreadMonitorInfo instance
	 *            is owned by a thread.
	 */
	public void setOwned(boolean owned) {
		this.owned = owned;
	}

	/**
	 * Gets a boolean value which indicates if the object
	 * represented by this ThreadMonitorInfo instance is owned by a Thread
	 * (owned = true).
	 * 
	 * @return owned indicates whether the ThreadMonitorInfo instance
	 *            is owned by a thread.
	 */
	public boolean isOwned() {
		return owned;
	}

	/**
	 * Assigns the stack depth within a thread stack trace where this monitor
	 * is touched the first time.
	 * 
	 * @param stackDepth the stack depth to set.
	 */
	public void setStackDepth(int stackDepth) {
		this.stackDepth = stackDepth;
	}

	/**
	 * Gets the stack depth within a thread stack trace where this monitor
	 * is touched the first time.
	 * 
	 * @return the stack depth.
	 */
	public int getStackDepth() {
		return stackDepth;
	}

	/**
	 * Gets the number of threads waiting for the lock.
	 * 
	 * @return the number of threads waiting for the lock.
	 */
	public int getWaiterCount() {
		// A null set counts as zero waiters, so callers need no null check.
		return waiters == null ? 0 : waiters.size();
	}

	/**
	 * Gets the number of threads waiting to be notified on the given object.
	 * 
	 * @return the number of threads waiting to be notified.
	 */
	public int getNotifyWaiterCount() {
		return notifyWaiters == null ? 0 : notifyWaiters.size();
	}

	@Override
    public String toString() {
		StringBuffer buffer = new StringBuffer();
		// A null className prints as "null".
		buffer.append(className).append("@").append(objectId);
		return buffer.toString(); 
	}

	@Override
    public int hashCode() {
		// Unlike the count getters, this needs className, waiters and notifyWaiters all non-null,
		// or it throws NullPointerException.
		return ((((((entryCount * 31  + className.hashCode()) * 31 + waiters.hashCode()) * 31 + notifyWaiters.hashCode()) * 31 + Boolean.valueOf(owned).hashCode()) * 31 + ownerThreadId) * 31 + stackDepth) * 31 + objectId;
    }

	@Override
	public boolean equals(Object obj) {

		if (obj == this)
			return true;

		if (obj == null)
			return false;

		if (!(obj instanceof ThreadMonitorInfo))
			return false;			

		ThreadMonitorInfo info = (ThreadMonitorInfo)obj;

		// Primitive fields are compared first; the object fields after them must be non-null on
		// this instance.
		if (this.objectId != info.objectId)
			return false;

		if (this.stackDepth != info.stackDepth)
			return false;
		
		if (this.ownerThreadId != info.ownerThreadId)
			return false;

		if (this.owned != info.owned) 
			return false;

		if (this.entryCount != info.entryCount)
			return false;

		if (!this.className.equals(info.className))
			return false;
		
		// The comparison is by Set equality, so iteration order of the two sets does not matter.
		if (!this.waiters.equals(info.waiters))
			return false;

		if (!this.notifyWaiters.equals(info.notifyWaiters))
			return false;
	
		return true;
	}


}
