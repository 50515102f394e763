/*
 * Tree node for a single metric in the measure tree, keyed by its metric type so the key filter
 * can select nodes by type. It holds the metric reference, the metric object read from it and the
 * unique measure identifier that links the node to its measure.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.Metric;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.sdk.ui.components.filter.KeyFilterInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode;

public class MeasureTreeNode extends TreeNode implements KeyFilterInterface<Metric.Type> {

	protected MetricReference metricReference = null;
	protected Metric metric = null;
	protected UniqueMeasureIdentifier uniqueMeasureIdentifier = null;
	
	public MeasureTreeNode(MetricReference metricReference, UniqueMeasureIdentifier uniqueMeasureIdentifier) {
		// metricReference must be non-null; its key id becomes the node id.
		super(metricReference.getKeyId());
		
		this.metricReference = metricReference;
		this.metric = metricReference.getDataObjectReadOnly();
		this.uniqueMeasureIdentifier = uniqueMeasureIdentifier;
	}
	
	public UniqueMeasureIdentifier getUniqueMeasureIdentifier() {
		return uniqueMeasureIdentifier;
	}
	
	/**
	 * Returns the same value as getMeasureReference; both calls require a non-null identifier.
	 */
	public MeasureReference<?> getMeasure() {
		return this.uniqueMeasureIdentifier.getMeasureReference();
	}

	public MeasureReference<?> getMeasureReference() {
		return this.uniqueMeasureIdentifier.getMeasureReference();
	}

	public MetricReference getMetricReference() {
		return this.metricReference;
	}
	
	public String getKeyId() {
		// Returns an empty string rather than null when the reference field is null.
		return (this.metricReference == null) ? "" : this.metricReference.getKeyId();
	}

	public String getKeyDescription() {
		return (this.metric == null) ? "" : this.metric.getDescription();
	}

	@Override
	public Metric.Type getKey() {
		// A node without a metric has no key and returns null.
		if( this.metric == null ) {
			return null;
		} else {
			return metric.getType();
		}
	}

	/**
	 * Always returns true, whatever the metric.
	 */
	public boolean checkKey() {
		return true;
	}
}
