/*
 * Holds the one integer metric id of a process performance measure and saves it as a single
 * integer entry of its memento.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Which process performance value (by metric id) a process performance measure reads. Saved as a
 * child named after this class.
 */
public class ProcessPerformanceMeasureConfig extends MeasureConfig {

	private static final long serialVersionUID = 1L;

	private static final String METRIC_ID_KEY = "metricid";

	private int metricId;

	public int getMetricId() {
		return metricId;
	}

	public void setMetricId(int metricId) {
		this.metricId = metricId;
	}

	@Override
	public boolean isAgentDependent() {
		return true;
	}

	@Override
	public MeasureConfigType getMeasureConfigType() {
		return MeasureConfigType.ProcessPerformanceMeasureConfig;
	}

	@Override
	public String getMementoTypeId() {
		// The id is this class's fully qualified name, so moving or renaming the class changes the
		// id this measure reports.
		return ProcessPerformanceMeasureConfig.class.getName();
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putInteger(METRIC_ID_KEY, metricId);
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		metricId = memento.getInteger(METRIC_ID_KEY, metricId);
	}

	@Override
	public ProcessPerformanceMeasureConfig clone() {
		// The superclass clone is enough here, since the only field of this class is an int.
		return (ProcessPerformanceMeasureConfig) super.clone();
	}
}
