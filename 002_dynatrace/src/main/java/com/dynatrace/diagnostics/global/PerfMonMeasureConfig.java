/*
 * Holds the three names that pick a performance counter for a measure, and writes them to and
 * reads them back from a memento under fixed keys. saveState and restoreState use the same three
 * keys, so each saved value returns to the same field. On restore, a key missing from the memento
 * leaves its field as it was. The class reports itself as agent dependent and as the
 * PerfMonMeasureConfig measure type.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Which performance counter a performance monitor measure reads: the performance object, the
 * counter and, optionally, the instance. Saved as the measure's "perfmonperformancecounter" child.
 */
public class PerfMonMeasureConfig extends MeasureConfig {

	private static final long serialVersionUID = 1L;

	public static final String MEMENTO_TYPE_ID = "perfmonperformancecounter";

	private static final String PERFORMANCE_OBJECT_KEY = "performanceobject";
	private static final String PERFORMANCE_COUNTER_KEY = "performancecounter";
	private static final String INSTANCE_KEY = "instance";

	private String performanceObject;
	private String performanceCounter;
	private String instance;

	public String getPerformanceObject() {
		return performanceObject;
	}

	public void setPerformanceObject(String performanceObject) {
		this.performanceObject = performanceObject;
	}

	public String getPerformanceCounter() {
		return performanceCounter;
	}

	public void setPerformanceCounter(String performanceCounter) {
		this.performanceCounter = performanceCounter;
	}

	public String getInstance() {
		return instance;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}

	@Override
	public boolean isAgentDependent() {
		return true;
	}

	@Override
	public MeasureConfigType getMeasureConfigType() {
		return MeasureConfigType.PerfMonMeasureConfig;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(PERFORMANCE_OBJECT_KEY, performanceObject);
		memento.putString(PERFORMANCE_COUNTER_KEY, performanceCounter);
		memento.putString(INSTANCE_KEY, instance);
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		// Each read passes the current field as the default. Restoring into a fresh object
		// therefore leaves an absent key null, while restoring into a configured one keeps its
		// value.
		performanceObject = memento.getString(PERFORMANCE_OBJECT_KEY, performanceObject);
		performanceCounter = memento.getString(PERFORMANCE_COUNTER_KEY, performanceCounter);
		instance = memento.getString(INSTANCE_KEY, instance);
	}

	@Override
	public PerfMonMeasureConfig clone() {
		// All three own fields are immutable Strings, so the superclass clone leaves nothing here
		// that needs a separate copy.
		return (PerfMonMeasureConfig) super.clone();
	}
}
