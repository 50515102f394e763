package com.dynatrace.diagnostics.core.datacenter.events;

/**
 * Defines the type of a GarbageCollectionDataEvent
 */

public class GarbageCollectionDataEventRecord extends MetricEventRecord {

	/**
	 * Identifies the JVM which reported the information
	 */
	private byte jvmId = -1;
	/**
	 * Number of garbage collectors which reported the information
	 */
	private byte nrOfGCs = -1;
	/**
	 * State values of the garbage collectors within one JVM.
	 */
	private long[] garbageCollectorState = null;

	/**
	 * @return see {@link #garbageCollectorState}
	 */
	public long[] getGarbageCollectorState() {
		// The stored array itself is returned, so changes by the caller reach this record.
		return garbageCollectorState;
	}

	/**
	 * @param garbageCollectorState
	 *            see {@link #garbageCollectorState}
	 */
	public void setGarbageCollectorState(long[] garbageCollectorState) {
		// Keeps the given array without copying. Until set, it is null, and jvmId and nrOfGCs stay
		// -1.
		this.garbageCollectorState = garbageCollectorState;
	}

	/**
	 * Identifies the JVM which reported the information
	 * 
	 * @param jvmId
	 *            jvmId
	 */
	public void setJvmId(byte jvmId) {
		this.jvmId = jvmId;
	}

	/**
	 * Identifies the JVM which reported the information
	 * 
	 * @return jvmId
	 */
	public byte getJvmId() {
		return jvmId;
	}

	/**
	 * Number of garbage collectors which reported the information
	 * 
	 * @param nrOfGCs
	 *            number of garbage collectors
	 */
	public void setNrOfGCs(byte nrOfGCs) {
		// Held as a byte, so only counts up to 127 fit. -1 means not set.
		this.nrOfGCs = nrOfGCs;
	}

	/**
	 * Returns the reported number of garbage collectors.
	 * 
	 * @return number of garbage collectors.
	 */
	public byte getNrOfGCs() {
		return nrOfGCs;
	}
}
