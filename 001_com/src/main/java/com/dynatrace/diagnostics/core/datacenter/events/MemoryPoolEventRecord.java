/*
 * Carries one JVM's memory pool readings as a metric event: a JVM id, a pool count and an array of
 * pool state values, each -1 or null until set.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

public class MemoryPoolEventRecord extends MetricEventRecord {

	private byte jvmId = -1;
	private byte nrOfPools = -1;
	private long[] memoryPoolState = null;

	public long[] getMemoryPoolState() {
		return memoryPoolState;
	}

	public void setMemoryPoolState(long[] memoryPoolState) {
		this.memoryPoolState = memoryPoolState;
	}

	public void setJvmId(byte jvmId) {
		this.jvmId = jvmId;
	}

	public byte getJvmId() {
		return jvmId;
	}

	public void setNrOfPools(byte nrOfPool) {
		this.nrOfPools = nrOfPool;
	}

	public byte getNrOfPools() {
		return nrOfPools;
	}
}
