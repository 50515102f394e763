/*
 * Measure configuration for a tier sub path, told apart from others only by one tech type byte.
 * Two such measures match only when their classes are identical and TechnologyType.isSet accepts
 * both tech types. Source-group matching also needs the inherited group check to pass. The tech
 * type is the key, and it is saved to and restored from the memento after the inherited state.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.TechnologyType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

public class TierSubPathMeasure extends ServerPathBasedMeasure<MeasureConfig> {
	
	/**
	 * Field default is 0. That value stays for the no-argument constructor, while the
	 * parent-reference constructor sets 1.
	 */
	private byte techType;
	private static final String TECH_TYPE_KEY = "techType";

	public TierSubPathMeasure() {
		super();
	}

	public TierSubPathMeasure(MetricReferenceInterface parentMetricRef) {
		// A measure built from only a parent reference gets tech type 1, not the field default 0.
		this(parentMetricRef, (byte) 1);
	}

	public TierSubPathMeasure(MetricReferenceInterface parentMetricRef, byte techType) {
		super(parentMetricRef);
		this.techType = techType;
	}

	public TierSubPathMeasure(MetricReferenceInterface parentMetricRef, byte techType, AgentGroupReference firstSourceGroupId) {
		this(parentMetricRef, techType);

		// A null group leaves whatever first source group the superclass set up.
		if (firstSourceGroupId != null) {
			setFirstSourceGroupId(firstSourceGroupId);
		}
	}

	public TierSubPathMeasure(byte techType) {
		this();
		this.techType = techType;
	}

	public MeasureType getInitialMeasureType() {
		return MeasureType.TierSubPathMeasure;
	}

	public boolean matchesConfig(MeasureInterface<?> measure) {
		// Exact class equality rejects subclasses as well, so the cast inside matches cannot fail
		// when reached from here.
		if (this.getClass() != measure.getClass()) {
			return false;
		}

		return this.matches(measure);
	}

	public boolean matchesSourceGroup(MeasureInterface<?> measure) {
		if (this.getClass() != measure.getClass()) {
			return false;
		}

		// Both the tech type test and the inherited source-group test must pass.
		return this.matches(measure) && super.matchesSourceGroup(measure);
	}

	/**
	 * Matches the tech types of both measures via TechnologyType.isSet.
	 */
	protected boolean matches(MeasureInterface<?> measure) {
		// Precondition: the caller has already checked that the classes are equal, as both public
		// matching methods do.
		TierSubPathMeasure otherMeasure = (TierSubPathMeasure) measure;

		return TechnologyType.isSet(getTechType(), otherMeasure.getTechType());
	}

	public byte getTechType() {
		return techType;
	}

	public void setTechType(byte techType) {
		this.techType = techType;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append(", techType=").append(techType);
		return sb.toString();
	}

	public TierSubPathMeasure clone() {
		return (TierSubPathMeasure) super.clone();
	}

	@Override
	public String getKey() {
		// Measures with the same tech type therefore share a key.
		return TechnologyType.toString(techType);
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface objectCache) throws IllegalArgumentException {
		super.restoreState(memento, objectCache);
		// Passing the current value as the default keeps it when the memento has no entry under
		// this key.
		techType = memento.getByte(TECH_TYPE_KEY, techType);
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		super.saveState(memento, mementoCache);
		// Written under the same key that restoreState reads, after the inherited state.
		memento.putByte(TECH_TYPE_KEY, techType);
	}


}
