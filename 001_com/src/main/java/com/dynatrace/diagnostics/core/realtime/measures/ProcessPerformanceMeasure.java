/*
 * A cyclic measure whose config carries an internal metric id derived from the metric reference.
 * The id is looked up through MetricDescriptor whenever a reference is supplied: at construction,
 * through setMetricReference, and after restoreState. restoreMeasureConfig ignores the memento and
 * returns a fresh config, so the id comes only from the reference and not from any saved config.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.ProcessPerformanceMeasureConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * This measures represents a process performance counter
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ProcessPerformanceMeasure extends CyclicMeasure<ProcessPerformanceMeasureConfig> implements RequiredOnCollector {

	private static final long serialVersionUID = 1;

	public ProcessPerformanceMeasure(MetricReferenceInterface metricReference) {
		super(metricReference, new ProcessPerformanceMeasureConfig());
		updateMetricId(metricReference);
	}

	/**
	 * When MetricDescriptor has no descriptor for the reference, the config's current metric id is
	 * kept unchanged.
	 */
	private void updateMetricId(MetricReferenceInterface metricReference) {
		MetricDescriptor md = MetricDescriptor.get(metricReference);
		if (md != null) {
			getConfig().setMetricId(md.getInternalMetricId());
		}
	}
	
	@Override
	public void setMetricReference(MetricReferenceInterface metricReference) {
		// The id is copied after the superclass stores the new reference, keeping the config in
		// step with it.
		super.setMetricReference(metricReference);
		updateMetricId(metricReference);
	}
	
	@Override
	public void restoreState(MementoInterface loadMemento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		super.restoreState(loadMemento, cache);
		// Runs after super.restoreState so the id reflects the reference as restored. A null
		// reference leaves the id untouched.
		if (metricReference != null) {
			updateMetricId(metricReference);
		}
	}
	
	public ProcessPerformanceMeasure() {
		// With no metric reference, no metric id is derived until setMetricReference is called.
		super(new ProcessPerformanceMeasureConfig());
	}

	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.ProcessPerformanceMeasure;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected ProcessPerformanceMeasureConfig restoreMeasureConfig(MementoInterface loadMemento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		// Always a fresh config regardless of the memento's contents.
		return new ProcessPerformanceMeasureConfig();
	}

	@Override
	public ProcessPerformanceMeasure clone() {
		return (ProcessPerformanceMeasure) super.clone();
	}

}
