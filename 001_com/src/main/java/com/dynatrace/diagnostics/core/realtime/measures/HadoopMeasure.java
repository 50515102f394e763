/*
 * A cyclic measure whose config is a HadoopMeasureConfig, kept in step with the metric reference.
 * The reference constructor, restoreState and setMetricReference all end by calling syncMetricId.
 * That call copies the descriptor's internal metric id into the config. clone gives the copy the
 * result of the config's own clone method instead of the original config object.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.HadoopMeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

public class HadoopMeasure extends CyclicMeasure<HadoopMeasureConfig> {

    @SuppressWarnings("deprecation")
	public HadoopMeasure() {
        super(new HadoopMeasureConfig());
    }

    @SuppressWarnings("deprecation")
	public HadoopMeasure(MetricReferenceInterface metricReference) {
        super(metricReference, new HadoopMeasureConfig());

        syncMetricId();
    }

    /**
     * When MetricDescriptor.get finds no descriptor for the current reference, the config's metric
     * id is left as it was.
     */
    private void syncMetricId() {
        MetricDescriptor descr = MetricDescriptor.get(metricReference);
        if (descr != null) {
            getConfig().setMetricId(descr.getInternalMetricId());
        }
    }

    @Override
    public MeasureType getInitialMeasureType() {
        return MeasureType.HadoopMeasure;
    }

    @Override
    public HadoopMeasure clone() {
        HadoopMeasure clone = (HadoopMeasure) super.clone();
        if (getConfig() != null) {
            clone.setConfig(getConfig().clone());
        }
        return clone;
    }

    @Override
    protected HadoopMeasureConfig restoreMeasureConfig(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
        // The config lives in a child named hadoopmeasure; a memento without that child yields
        // null rather than a fresh config.
        MementoInterface cfgMem = memento.getChild("hadoopmeasure");
        if (cfgMem == null) {
            return null;
        } else {
            return cache.restoreObjectState(cfgMem, new HadoopMeasureConfig());
        }
    }

    @Override
    public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
        // Syncing runs after the superclass restore so the metric id matches whatever reference
        // and config that restore leaves in place.
        super.restoreState(memento, cache);
        syncMetricId();
    }

    @Override
    public void setMetricReference(MetricReferenceInterface metricReference) {
        super.setMetricReference(metricReference);
        syncMetricId();
    }

}
