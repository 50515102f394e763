/*
 * Builds a picker tree that groups measure references under one node per metric group, with each
 * dynamic measure nested under the measure it derives from. build walks the filtered items and
 * skips any whose read-only data object or metric reference is missing. For a dynamic measure, it
 * searches the full collection through getParentMeasureReference and attaches the measure under
 * that parent's node. Group and measure nodes are cached in maps that live for one build call, so
 * each group and each measure gets at most one node per build. The other members supply the label,
 * icon, filter labels and hidden columns that the tree view asks for.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker;

import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeasurePickerMetricsTreeStructureBuilder extends AbstractTreeStructureBuilder<Object> {

	/**
	 * Fallback group for measures whose metric group cannot be resolved; because this is one
	 * shared instance, all such measures collect under a single "Unknown metric group" node.
	 */
	private static final MetricGroupReference NOT_FOUND_METRIC_GROUP_REF = new MetricGroupReference("Unknown metric group", null);
	/**
	 * Returned as is, not copied, by getColumnIndicesToHide.
	 */
	private final int[] columnIndicesToHide = new int[] {1, 2};

	public String getLabel() {
		return "Hierarchical by Metrics";
	}

	public ImageReference getImage() {
		return ImageManager.instance().getImageReference("hierarchy.gif");
	}

	@Override
	public List<String> getLabelsForFilter(Object data, String[] filterPatterns) {
		// Adds the metric key id and metric group key id to the base labels, so a filter pattern
		// can match a measure by its metric or group; data must be a MeasureReference or the cast
		// throws.
		List<String> labelsForFilter = super.getLabelsForFilter(data, filterPatterns);
		MeasureReference<?> measure = (MeasureReference<?>)data;
		labelsForFilter.add(measure.getMetricKeyId());
		labelsForFilter.add(measure.getMetricGroupKeyId());
		return labelsForFilter;
	}

	/**
	 * Linear scan that returns the first MeasureReference in all that isParentReference accepts,
	 * or null; build calls it once per dynamic measure, so building costs about filtered times all
	 * comparisons.
	 */
	public MeasureReference<?> getParentMeasureReference(Collection<Object> all, MeasureReference<?> child) {
		for (Object object : all) {
			if (object instanceof MeasureReference) {
				MeasureReference<?> m = (MeasureReference<?>)object;
				if (isParentReference(child, m)) {
					return m;
				}
			}
		}
		return null;
	}

	/**
	 * A candidate is the parent only if it is a dynamic config, its key id equals the child's
	 * parent key id, and its metric group and metric key ids equal the child's; equals is called
	 * on the candidate's ids, so those must be non-null.
	 */
	private boolean isParentReference(MeasureReference<?> child, MeasureReference<?> expectedParent) {
		if (!expectedParent.isDynamicConfig()) {
			//parent is not a config
			return false;
		}

		if (!expectedParent.getKeyId().equals(child.getParentKeyId())) {
			//base key id do not match
			return false;
		}

		if (!expectedParent.getMetricGroupKeyId().equals(child.getMetricGroupKeyId())) {
			//metric group key id do not match
			return false;
		}

		if (!expectedParent.getMetricKeyId().equals(child.getMetricKeyId())) {
			//metric key id do not match
			return false;
		}

		return true;
	}

	@Override
	public void build(Collection<Object> all, Collection<Object> filtered, TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory) {

		//spanning the tree

		Map<MetricGroupReference, TreeNodeInterface> metricGroupTreeNodes = new HashMap<MetricGroupReference, TreeNodeInterface>();
		Map<MeasureReference<?>, TreeNodeInterface> concreteMeasureTreeNodes = new HashMap<MeasureReference<?>, TreeNodeInterface>();

		// Items that are not MeasureReference instances are not placed in the tree.
		for (Object o : filtered) {
			if (o instanceof MeasureReference) {
				MeasureReference<?> measure = (MeasureReference<?>) o;
				Measure<?> dataObject = (Measure<?>) measure.getDataObjectReadOnly();
				// A measure with no data object or metric reference is dropped entirely, not even
				// put under the unknown group.
				if ((dataObject == null) || (dataObject.getMetricReference() == null)) {
					continue;
				}
				if (measure.isDynamic()) {
					TreeNodeInterface concreteMeasureTreeNode = null;
					// The parent is searched in all, not in filtered, so a dynamic measure that
					// matches the filter still finds a parent that was filtered out.
					MeasureReference<?> parent = getParentMeasureReference(all, measure);
					if (parent == null) {
						//ignore the dynamic measure, we cannot find it's static parent
						continue;
					}

					// The parent's node is created on demand, which pulls the parent and its group
					// into the tree even when the parent itself did not match the filter.
					concreteMeasureTreeNode = addConcreteMeasureToTree(root, treeNodeFactory, metricGroupTreeNodes, concreteMeasureTreeNodes, parent);

					if (concreteMeasureTreeNode == null) {
						root.addChild(treeNodeFactory.createNode(measure));
						continue;
					}

					concreteMeasureTreeNode.addChild(treeNodeFactory.createNode(measure));
				} else {
					// If this measure already got a node as the parent of an earlier dynamic
					// measure, the cached node is reused, so it does not appear twice.
					addConcreteMeasureToTree(root, treeNodeFactory, metricGroupTreeNodes, concreteMeasureTreeNodes, measure);
				}
			}
		}
	}

	/**
	 * Returns the node for measure, creating its group node and then its own node on first
	 * request; lookup depends on MeasureReference and MetricGroupReference equality and hash
	 * codes.
	 */
	private TreeNodeInterface addConcreteMeasureToTree(TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory,
	                                                   Map<MetricGroupReference, TreeNodeInterface> metricGroupTreeNodes,
	                                                   Map<MeasureReference<?>, TreeNodeInterface> concreteMeasureTreeNodes,
	                                                   MeasureReference<?> measure)
	{
		// A measure gets one node, so a measure already in the tree keeps the node it has.
		TreeNodeInterface existingTreeNode = concreteMeasureTreeNodes.get(measure);
		if (existingTreeNode != null) {
			return existingTreeNode;
		}

		Measure<?> dataObjectReadOnly = (Measure<?>) measure.getDataObjectReadOnly();
		MetricGroupReference metricGroupReference = null;

		if (dataObjectReadOnly != null) {
			MetricReference metricReference = dataObjectReadOnly.getMetricReference();
			if (metricReference != null) {
				metricGroupReference = metricReference.getMetricGroupReference();
			}
		}

		if (metricGroupReference == null) {
			metricGroupReference = NOT_FOUND_METRIC_GROUP_REF;
		}

		TreeNodeInterface metricGroupTreeNode = metricGroupTreeNodes.get(metricGroupReference);

		// A new group node starts checked and is added to root only once per build.
		if (metricGroupTreeNode == null) {
			metricGroupTreeNode = treeNodeFactory.createNode(metricGroupReference);
			metricGroupTreeNode.setChecked(true);
			metricGroupTreeNodes.put(metricGroupReference, metricGroupTreeNode);
			root.addChild(metricGroupTreeNode);
		}

		TreeNodeInterface concreteMeasureTreeNode = treeNodeFactory.createNode(measure);
		concreteMeasureTreeNodes.put(measure, concreteMeasureTreeNode);
		// The group stays checked only while every measure node created under it comes out
		// checked; for example, children created checked, unchecked, checked leave the group
		// unchecked, because a later checked child never sets it back.
		if (!concreteMeasureTreeNode.isChecked()) {
			metricGroupTreeNode.setChecked(false);
		}
		metricGroupTreeNode.addChild(concreteMeasureTreeNode);
		return concreteMeasureTreeNode;
	}

	public int[] getColumnIndicesToHide() {
		return columnIndicesToHide;
	}
}
