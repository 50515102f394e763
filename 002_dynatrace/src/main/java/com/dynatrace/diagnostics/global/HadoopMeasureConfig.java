/*
 * Holds the int id of the Hadoop metric a measure reads. It writes this id to a memento under a
 * single key and reads it back with the current id as the default.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Which Hadoop metric a Hadoop measure reads: the internal id of its metric descriptor.
 */
public class HadoopMeasureConfig extends MeasureConfig {

	private static final long serialVersionUID = 1L;

	public static final String MEMENTO_TYPE_ID = "hadoopmeasure";

	private static final String METRIC_ID_KEY = "metricid";

	/**
	 * 0 until set or restored.
	 */
	private int metricId;

	public int getMetricId() {
		return metricId;
	}

	public void setMetricId(int metricId) {
		this.metricId = metricId;
	}

	/**
	 * True: as MeasureConfig defines this flag, the metric is read per agent.
	 */
	@Override
	public boolean isAgentDependent() {
		return true;
	}

	@Override
	public MeasureConfigType getMeasureConfigType() {
		return MeasureConfigType.HadoopMeasureConfig;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putInteger(METRIC_ID_KEY, metricId);
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		metricId = memento.getInteger(METRIC_ID_KEY, metricId);
	}

	/**
	 * The only field is an int, so the shallow MeasureConfig.clone copy is complete.
	 */
	@Override
	public HadoopMeasureConfig clone() {
		return (HadoopMeasureConfig) super.clone();
	}
}
