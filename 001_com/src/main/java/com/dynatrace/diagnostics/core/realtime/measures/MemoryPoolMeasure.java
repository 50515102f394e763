/*
 * A cyclic measure whose MemoryPoolMeasureConfig picks out a JVM, a memory pool and a pool
 * attribute by byte ids. The id getters return -1 while no config is set, and the setters create a
 * config on first use. getKey turns the three ids into a readable name by indexing the tables in
 * Constants. matchesConfig treats two measures as the same when their class and all three ids
 * agree. saveState and restoreState add an auto-subscribed flag to the state the superclass
 * handles.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.realtime.Constants;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.MemoryPoolMeasureConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryPoolMeasure extends CyclicMeasure<MemoryPoolMeasureConfig> {
	
	private static final String AUTO_SUBSCRIBED_KEY = "autosubscribed";
	
	private boolean autoSubscribed = false;

	public MemoryPoolMeasure(MetricReferenceInterface mref) {
		super(mref, new MemoryPoolMeasureConfig());
	}
	
	public MemoryPoolMeasure(MetricReferenceInterface mref, MemoryPoolMeasureConfig mlcp) {
		this(mref, mlcp, null);
	}
	
	/**
	 * A null config is replaced with a fresh one. The source group is set only when one is given.
	 */
	public MemoryPoolMeasure(MetricReferenceInterface mref, MemoryPoolMeasureConfig mlcp, AgentGroupReference sgid) {
		super(mref, mlcp == null ? new MemoryPoolMeasureConfig() : mlcp);
		if (sgid != null) {
			setFirstSourceGroupId(sgid);
		}
	}
	
	/**
	 * A config is installed here so that the getters return the config's values instead of -1.
	 */
	public MemoryPoolMeasure() {
		setConfig(new MemoryPoolMeasureConfig());
	}
	
	public boolean isAutoSubscribed() {
		return autoSubscribed;
	}

	public void setAutoSubscribed(boolean autoSubscribed) {
		this.autoSubscribed = autoSubscribed;
	}

	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.MemoryPoolMeasure;
	}

	@Override
	public boolean matchesConfig(MeasureInterface<?> other) {
		return isSameConfig(other);
	}
	
	/**
	 * Only the runtime class and the three ids are compared, not any state held by the superclass.
	 * The class check comes first so that the cast cannot fail.
	 */
	private boolean isSameConfig(MeasureInterface<?> other) {
		if (!other.getClass().equals(getClass())) return false;
		MemoryPoolMeasure otherMem = (MemoryPoolMeasure) other;
		
		if (getJvmId()!=otherMem.getJvmId()) return false;
		if (getPoolId()!=otherMem.getPoolId()) return false;
		if (getPoolAttributeId()!=otherMem.getPoolAttributeId()) return false;
		
		return true;
	}
	
	@Override
	public String toString() {
		StringBuilder res=new StringBuilder();
		
		res.append(super.toString()+",jvmId="+getJvmId()+",poolId"+getPoolId()+",poolValueId"+getPoolAttributeId());
		
		return res.toString();
	}
	
	@Override
	public MemoryPoolMeasure clone() {
		return (MemoryPoolMeasure) super.clone();
	}
	
	@Override
	public String getKey() {
		// Every index is bounds-checked before use, including the jvm id against both tables. For
		// jvm 0, pool 1 and attribute 2, the key is JVM_NAMES[0], then the first entry of
		// MEMORY_POOL_DISPLAY_NAMES[0][1], then MEMORY_POOL_ATTRIBUTE[2], joined by spaces.
		if ((getJvmId() >= 0 && getJvmId() < Constants.JVM_NAMES.length) &&
				(getJvmId() < Constants.MEMORY_POOL_DISPLAY_NAMES.length) &&
				(getPoolId() >= 0 && getPoolId() < Constants.MEMORY_POOL_DISPLAY_NAMES[getJvmId()].length) &&
				(getPoolAttributeId() >= 0 && getPoolAttributeId() < Constants.MEMORY_POOL_ATTRIBUTE.length))
			return Constants.JVM_NAMES[getJvmId()] + " " + Constants.MEMORY_POOL_DISPLAY_NAMES[getJvmId()][getPoolId()][0] + " " + Constants.MEMORY_POOL_ATTRIBUTE[getPoolAttributeId()];
		// This covers a -1 id from a missing config and any out-of-range id.
		return "";
	}

	public void setJvmId(byte jvmId) {
		// Creating the config lazily lets the setters work on a measure whose config is null.
		if (getConfig()==null) setConfig(new MemoryPoolMeasureConfig());
		getConfig().setJvmId(jvmId);
	}

	/**
	 * @return {@code -1} if {@link #getConfig()} is null, else {@link MemoryPoolMeasureConfig#getJvmId()}
	 */
	public byte getJvmId() {
		if (getConfig()==null) return -1;
		return getConfig().getJvmId();
	}

	public void setPoolId(byte poolId) {
		if (getConfig()==null) setConfig(new MemoryPoolMeasureConfig());
		getConfig().setPoolId(poolId);
	}

	/**
	 * @return {@code -1} if {@link #getConfig()} is null, else {@link MemoryPoolMeasureConfig#getPoolId()}
	 */
	public byte getPoolId() {
		if (getConfig()==null) return -1;
		return getConfig().getPoolId();
	}

	public void setPoolAttributeId(byte poolAttributeId) {
		if (getConfig()==null) setConfig(new MemoryPoolMeasureConfig());
		getConfig().setPoolAttributeId(poolAttributeId);
	}

	/**
	 * @return {@code -1} if {@link #getConfig()} is null, else {@link MemoryPoolMeasureConfig#getPoolAttributeId()}
	 */
	public byte getPoolAttributeId() {
		if (getConfig()==null) return -1;
		return getConfig().getPoolAttributeId();
	}
	
	@Override
	protected MemoryPoolMeasureConfig restoreMeasureConfig(MementoInterface memento, StatefulObjectCacheInterface cache)
			throws IllegalArgumentException {
		// If the child memento is absent, the config comes back null. The getters then return -1
		// and getKey returns an empty string.
		MementoInterface mc = memento.getChild("memorypoolmeasureconfig");
		if (mc == null)
			return null;
		return cache.restoreObjectState(mc, new MemoryPoolMeasureConfig());
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// The superclass state is written first, then the flag. restoreState follows the same
		// order.
		super.saveState(memento, cache);
		memento.putBoolean(AUTO_SUBSCRIBED_KEY, isAutoSubscribed());
	}
	
	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache)
			throws IllegalArgumentException {
		super.restoreState(memento, cache);
		// false is passed as the default for mementos that lack the key.
		setAutoSubscribed(memento.getBoolean(AUTO_SUBSCRIBED_KEY, false));
	}
}
