package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.core.realtime.measures.Metric;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.sdk.ui.components.filter.KeyFilterInterface;

/**
 * This is the configuration tree node for a {@link MetricGroupReference} object.
 * A child node is added for each metric of the group.
 */
public class MetricGroupConfigTreeNode extends MetricGroupTreeNode implements KeyFilterInterface<Metric.Type> {

	/**
	 * Create a metric group node in the tree. All metrics will be added too.
	 * @param metricGroupReference - metric group object.
	 */
	public MetricGroupConfigTreeNode(MetricGroupReference metricGroupReference) {
		// One child per metric, in values() order. Unlike MetricGroupTreeNode, nothing is filtered
		// against subscriptions.
		super(metricGroupReference);

		for (MetricReference metricReference : metricGroupReference.values()) {
			MeasureConfigTreeNode measureConfigTreeNode = new MeasureConfigTreeNode(metricReference);
			this.addChild(measureConfigTreeNode);
		}
	}

	 @Override
	public Object getData() {
		// Group nodes carry no data object of their own.
		return null;
	}

	 @Override
	public Metric.Type getKey() {
		return Metric.Type.metricsGroup;
	}
}
