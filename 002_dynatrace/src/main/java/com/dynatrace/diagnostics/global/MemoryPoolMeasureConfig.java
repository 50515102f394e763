/*
 * Holds three byte indexes that select the JVM kind, a memory pool of that JVM and an attribute of
 * the pool for a memory pool measure. saveState writes the three bytes under separate keys.
 * restoreState reads each one back with the field's current value as the default.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Which memory pool value a memory pool measure reads: the JVM kind, the pool of that JVM and the
 * attribute of the pool, as indexes into the JVM, pool and collector name tables of the realtime constants.
 */
public class MemoryPoolMeasureConfig extends MeasureConfig {

	private static final long serialVersionUID = 1L;

	public static final String MEMENTO_TYPE_ID = "memorypoolmeasureconfig";

	private static final String JVM_ID_KEY = "jvmid";
	private static final String POOL_ID_KEY = "poolid";
	private static final String POOL_ATTRIBUTE_ID_KEY = "poolattributeid";

	/**
	 * All three are 0 until set or restored. Being bytes, each spans -128 to 127.
	 */
	private byte jvmId;
	private byte poolId;
	private byte poolAttributeId;

	public byte getJvmId() {
		return jvmId;
	}

	public void setJvmId(byte jvmId) {
		this.jvmId = jvmId;
	}

	public byte getPoolId() {
		return poolId;
	}

	public void setPoolId(byte poolId) {
		this.poolId = poolId;
	}

	public byte getPoolAttributeId() {
		return poolAttributeId;
	}

	public void setPoolAttributeId(byte poolAttributeId) {
		this.poolAttributeId = poolAttributeId;
	}

	/**
	 * True: as MeasureConfig defines this flag, the value is read per agent.
	 */
	@Override
	public boolean isAgentDependent() {
		return true;
	}

	@Override
	public MeasureConfigType getMeasureConfigType() {
		return MeasureConfigType.MemoryPoolMeasureConfig;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putByte(JVM_ID_KEY, jvmId);
		memento.putByte(POOL_ID_KEY, poolId);
		memento.putByte(POOL_ATTRIBUTE_ID_KEY, poolAttributeId);
	}

	/**
	 * The keys read here must match the ones saveState writes. Both methods use the same static
	 * constants, so renaming a constant changes both at once.
	 */
	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		jvmId = memento.getByte(JVM_ID_KEY, jvmId);
		poolId = memento.getByte(POOL_ID_KEY, poolId);
		poolAttributeId = memento.getByte(POOL_ATTRIBUTE_ID_KEY, poolAttributeId);
	}

	/**
	 * The fields are all primitives, so the shallow copy is complete.
	 */
	@Override
	public MemoryPoolMeasureConfig clone() {
		return (MemoryPoolMeasureConfig) super.clone();
	}
}
