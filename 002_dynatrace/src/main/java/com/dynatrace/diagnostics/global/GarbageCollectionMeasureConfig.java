/*
 * Holds the byte indexes that select the JVM kind and its garbage collector for a garbage
 * collection measure, and copies them to and from a memento. saveState writes both bytes under
 * fixed keys, and restoreState reads them back, passing each field's current value as the default.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Which garbage collector a garbage collection measure reads: the JVM kind and the collector of
 * that JVM, as indexes into the JVM, pool and collector name tables of the realtime constants.
 */
public class GarbageCollectionMeasureConfig extends MeasureConfig {

	private static final long serialVersionUID = 1L;

	public static final String MEMENTO_TYPE_ID = "garbagecollection";

	private static final String JVM_ID_KEY = "jvmid";
	private static final String COLLECTOR_ID_KEY = "garbagecollectorid";

	/**
	 * Both indexes are 0 until a setter or restoreState assigns them. Being bytes, each lies in
	 * the range -128 to 127.
	 */
	private byte jvmId;
	private byte garbageCollectorId;

	public byte getJvmId() {
		return jvmId;
	}

	public void setJvmId(byte jvmId) {
		this.jvmId = jvmId;
	}

	public byte getGarbageCollectorId() {
		return garbageCollectorId;
	}

	public void setGarbageCollectorId(byte garbageCollectorId) {
		this.garbageCollectorId = garbageCollectorId;
	}

	/**
	 * Always true, so, as MeasureConfig defines this flag, the configured value is read per agent.
	 */
	@Override
	public boolean isAgentDependent() {
		return true;
	}

	@Override
	public MeasureConfigType getMeasureConfigType() {
		return MeasureConfigType.GarbageCollectionMeasureConfig;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putByte(JVM_ID_KEY, jvmId);
		memento.putByte(COLLECTOR_ID_KEY, garbageCollectorId);
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		jvmId = memento.getByte(JVM_ID_KEY, jvmId);
		garbageCollectorId = memento.getByte(COLLECTOR_ID_KEY, garbageCollectorId);
	}

	/**
	 * Both fields are primitives, so the shallow copy made by MeasureConfig.clone is already an
	 * independent object.
	 */
	@Override
	public GarbageCollectionMeasureConfig clone() {
		return (GarbageCollectionMeasureConfig) super.clone();
	}
}
