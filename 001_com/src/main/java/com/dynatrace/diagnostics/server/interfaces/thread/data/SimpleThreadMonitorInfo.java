package com.dynatrace.diagnostics.server.interfaces.thread.data;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Simplified Monitor Information
 */
@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory","com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory"})
public class SimpleThreadMonitorInfo {
	
	/** monitor object id */
	private int objectId;
	/** monitor class name */
	private String className;
	/** waiting threads counter */
	private int waitCount;
	
	/**
	 * Default constructor
	 */
	public SimpleThreadMonitorInfo() {}
	
	/**
	 * Constructor that sets initial values of thread monitor information
	 * @param objectId
	 * @param className
	 * @param waitCount
	 */
	public SimpleThreadMonitorInfo(int objectId, String className, int waitCount) {
		this.objectId = objectId;
		this.className = className;
		this.waitCount = waitCount;
	}

	/**
	 * @return the objectId
	 */
	public int getObjectId() {
		return objectId;
	}

	/**
	 * @param objectId the objectId to set
	 */
	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}

	/**
	 * @return the className
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * @param className the className to set
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * @return the waitCount
	 */
	public int getWaitCount() {
		return waitCount;
	}

	/**
	 * @param waitCount the waitCount to set
	 */
	public void setWaitCount(int waitCount) {
		this.waitCount = waitCount;
	}
	
	@Override
	public String toString() {
		// The text is the class name, '@', then the object id, e.g. "java.lang.Object@42"; a null
		// class name prints as "null". waitCount is not part of it, so monitors differing only in
		// waiter count print the same.
		return this.className + '@' + this.objectId;
	}

}
