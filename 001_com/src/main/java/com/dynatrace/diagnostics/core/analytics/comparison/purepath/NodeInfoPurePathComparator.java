/*
 * Compares two NodeInfoPurePaths, each a tree of NodeInfoPaths, with a multipass tree comparator
 * whose per-element comparator is NodeInfoPathComparator. compare builds the path-level
 * DifferenceSet and passes it through fixup. It then wraps the set and its distance in a
 * NodeInfoPurePathDifference.
 */
package com.dynatrace.diagnostics.core.analytics.comparison.purepath;

import com.dynatrace.diagnostics.core.comparison.DifferenceSet;
import com.dynatrace.diagnostics.core.comparison.ValueComparator;
import com.dynatrace.diagnostics.core.comparison.tree.MultipassTreeComparator;

public class NodeInfoPurePathComparator implements ValueComparator<NodeInfoPurePath, NodeInfoPurePathDifference> {

	protected NodeInfoPurePathTreeStructureComparator engine;

	public NodeInfoPurePathComparator() {
		engine = new NodeInfoPurePathTreeStructureComparator(new NodeInfoPathComparator());
	}

	public NodeInfoPurePathDifference compare(NodeInfoPurePath base, NodeInfoPurePath compare) {
		if ((base == null) || (compare == null)) {
			// A missing side yields distance Double.MAX_VALUE and a null pathDifferences set.
			return new NodeInfoPurePathDifference(base, compare, Double.MAX_VALUE, null);
		}

		DifferenceSet<NodeInfoPurePath, NodeInfoPath, NodeInfoPathDifference> execPathDifferences = engine.compare(base, compare);
		// Runs before the distance is read, so any change an overriding fixup makes to the set
		// shows up in the reported distance.
		fixup(execPathDifferences);
		return new NodeInfoPurePathDifference(base, compare, execPathDifferences.getDistance(), execPathDifferences);
	}

	public void fixup(DifferenceSet<NodeInfoPurePath, NodeInfoPath, NodeInfoPathDifference> execPathDifferences) {
	}

	public double distance(NodeInfoPurePath base, NodeInfoPurePath compare) {
		throw new UnsupportedOperationException("not implemented yet.");
	}

	private static class NodeInfoPurePathTreeStructureComparator extends
			MultipassTreeComparator<NodeInfoPurePath, DifferenceSet<NodeInfoPurePath, NodeInfoPath, NodeInfoPathDifference>, NodeInfoPath, NodeInfoPathDifference> {

		public NodeInfoPurePathTreeStructureComparator(ValueComparator<NodeInfoPath, NodeInfoPathDifference> comp) {
			super(comp);
		}

		@Override
		public DifferenceSet<NodeInfoPurePath, NodeInfoPath, NodeInfoPathDifference> createDifferenceTemplate(NodeInfoPurePath base,
				NodeInfoPurePath compare) {
			return new DifferenceSet<NodeInfoPurePath, NodeInfoPath, NodeInfoPathDifference>(base, compare);
		}

		/**
		 * Gives the absolute node-count difference of two paths, e.g. 7 and 4 nodes give 3; it
		 * uses the same measure as getWeight.
		 */
		@Override
		protected int getMinDistance(NodeInfoPath base, NodeInfoPath compare) {
			return Math.abs(base.size() - compare.size());
		}

		/**
		 * A path's weight is its node count.
		 */
		@Override
		protected int getWeight(NodeInfoPath value) {
			return value.size();
		}

		/**
		 * Exposes the NodeInfoPathComparator passed in by the outer constructor.
		 */
		public ValueComparator<NodeInfoPath, NodeInfoPathDifference> getValueComparator() {
			return valueComparator;
		}
	}
}
