package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.Metric;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure;
import com.dynatrace.diagnostics.sdk.ui.components.filter.KeyFilterInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode;
import com.dynatrace.diagnostics.server.shared.MeasureSubscription;

import java.util.List;

/**
 * This is tree node implementation for {@link MetricGroupReference} objects.<br/>
 * Its children are the measure nodes of the group's metrics.
 */
public class MetricGroupTreeNode extends TreeNode implements KeyFilterInterface<Metric.Type> {

	/*
	 * Metric group reference object
	 */
	protected MetricGroupReference metricGroupReference = null;

	/**
	 * Create a metric group node in the tree.
	 * @param metricGroupReference - metric group object.
	 */
	protected MetricGroupTreeNode(MetricGroupReference metricGroupReference ) {
		// The node's key is the group's key id.
		super(metricGroupReference.getKeyId());
		this.metricGroupReference = metricGroupReference;
	}

	/**
	 * Create a metric group node in the tree. Filter metrics, and add values of remains
	 * @param systemId - system id.
	 * @param metricGroupReference - metric group object.
	 * @param measureSubscription - subscribed measures.
	 */
	public MetricGroupTreeNode(String systemId, MetricGroupReference metricGroupReference, MeasureSubscription measureSubscription) {

		this(metricGroupReference);

		// Each metric is compared with every subscribed measure. Children are ordered by metric,
		// then by subscription order, and a metric can get several children.
		for (MetricReference metricReference : metricGroupReference.values()) {
			for (MeasureReferenceInterface<?> measureReference : measureSubscription) {

				// skip measures without a metric reference
				Measure<?> m =  (Measure<?>) measureReference.getDataObjectReadOnly();
				// Measures with no data object or no metric reference are skipped.
				if (m != null && m.getMetricReference() != null
						// be sure metrics are the same and they have the same groups
						&& m.getMetricReference().equals(metricReference)
						&& m.getMetricReference().getMetricGroupReference().equals(metricGroupReference)) {

					// skip transaction measures that are not numerical
					if (m instanceof TransactionMeasure) {
						TransactionMeasure lTM = (TransactionMeasure) m;
						if (!lTM.isNumerical()) continue;
					}

					// The identifier pairs the given system id with this subscription entry.
					MeasureTreeNode measureTreeNode = new MeasureTreeNode(metricReference, new UniqueMeasureIdentifier(systemId, measureReference));
					this.addChild(measureTreeNode);
				}
			}
		}
	}

	/**
	 * Create a metric group node in the tree. Filter metrics, and add values of remains
	 * @param metricGroupReference - metric group object.
	 * @param umis - UniqueMeasureIdentifier list.
	 */
	public MetricGroupTreeNode(MetricGroupReference metricGroupReference, List<UniqueMeasureIdentifier> umis) {

		this(metricGroupReference);

		for (MetricReference metricReference : metricGroupReference.values()) {
			for (UniqueMeasureIdentifier umi : umis) {
				// Unlike the subscription constructor, there are no null checks: every umi must
				// have a measure with a metric reference. Non-numerical transaction measures are
				// not filtered out here.
				if (umi.getMeasure().getMetricReference().equals(metricReference)    // be sure metrics are the same
						&& umi.getMeasure().getMetricReference().getMetricGroupReference().equals(metricGroupReference)) { // and they have the same group
					MeasureTreeNode measureTreeNode = new MeasureTreeNode(metricReference, umi);
					this.addChild(measureTreeNode);
				}
			}
		}
	}

	public MetricGroupReference getMetricGroupReference() {
		return metricGroupReference;
	}

	// ********************************************************
	// Implementation of {@link KeyFilterInterface}
	// ********************************************************

	/**
	 * keyword for filtering per metric group type
	 */
	@Override
	public Metric.Type getKey() {
		return Metric.Type.metricsGroup;
	}

	/**
	 * Always true, so every group node passes the key check.
	 */
	public boolean checkKey() {
		return true;
	}
}
