/*
 * Tree node for one metric that also carries the configuration component editing it. getKey
 * exposes the metric's type for key filtering, or null when the node has no metric. getData hands
 * the component to the tree, so it returns null until setMeasureConfigurationComponent is called.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.core.realtime.measures.Metric;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.sdk.ui.components.filter.KeyFilterInterface;

public class MeasureConfigTreeNode extends MeasureTreeNode implements KeyFilterInterface<Metric.Type>{

    private MeasureConfigurationComponent measureConfigurationComponent = null;

    public MeasureConfigTreeNode(MetricReference metricReference) {
    	super(metricReference, null);
	}

	@Override
	public Metric.Type getKey() {
		// Guards nodes built without a metric, which then match no type key.
		if (this.metric == null) {
            return null;
        }
        return this.metric.getType();
	}

	public MeasureConfigurationComponent getMeasureConfigurationComponent() {
		return this.measureConfigurationComponent;
	}
	
	public void setMeasureConfigurationComponent(MeasureConfigurationComponent measureConfigurationComponent) {
		this.measureConfigurationComponent = measureConfigurationComponent;
	}
	
	@Override
	public Object getData() {
		return this.getMeasureConfigurationComponent();
	}
}
