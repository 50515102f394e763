/*
 * Compares two paths of NodeInfo nodes and returns a NodeInfoPathDifference that wraps the
 * per-node DifferenceSet from an LCS-based tree comparator built on NodeInfoComparator. Both
 * compare and distance hand non-null pairs to the same engine, so their figures come from one
 * algorithm. Null inputs are handled before the engine is reached.
 */
package com.dynatrace.diagnostics.core.analytics.comparison.purepath;

import com.dynatrace.diagnostics.core.comparison.DifferenceSet;
import com.dynatrace.diagnostics.core.comparison.ValueComparator;
import com.dynatrace.diagnostics.core.comparison.tree.LCSComparatorTree;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;

public class NodeInfoPathComparator implements ValueComparator<NodeInfoPath, NodeInfoPathDifference> {

	/**
	 * Created once in the constructor and shared by compare and distance; it holds the per-node
	 * comparator that matches individual NodeInfo entries.
	 */
	protected ValueComparator<NodeInfoPath, DifferenceSet<NodeInfoPath, NodeInfo, NodeInfoDifference>> engine;

	
	public NodeInfoPathComparator() {
		engine = new LCSExecPathComparator(new NodeInfoComparator());
	}

	public NodeInfoPathDifference compare(NodeInfoPath base, NodeInfoPath compare) {
		if ((base == null) || (compare == null)) {
			// With either side missing, the distance is Double.MAX_VALUE and no node-level set
			// exists, so callers must check nodeDifferences for null.
			return new NodeInfoPathDifference(base, compare, Double.MAX_VALUE, null);
		}

		DifferenceSet<NodeInfoPath, NodeInfo, NodeInfoDifference> nodeDifferences = engine.compare(base, compare);

		return new NodeInfoPathDifference(base, compare, nodeDifferences.getDistance(), nodeDifferences);
	}

	public double distance(NodeInfoPath base, NodeInfoPath compare) {
		if ((base == null) && (compare == null)) {
			return 0D;
		}
		// One missing path costs its full length, e.g. a null base and a 5-node compare give 5.
		if (base == null) {
			return compare.size();
		}
		if (compare == null) {
			return base.size();
		}

		double d = engine.distance(base, compare);
		// any distance below the combined size of both paths counts as 0
		if ((int) d < (base.size() + compare.size()))
			return 0;
		return d;
	}

	private static final class LCSExecPathComparator extends LCSComparatorTree<NodeInfoPath, DifferenceSet<NodeInfoPath, NodeInfo, NodeInfoDifference>, NodeInfo, NodeInfoDifference> {

		public LCSExecPathComparator(ValueComparator<NodeInfo, NodeInfoDifference> comp) {
			super(comp);
		}

		/**
		 * Supplies the empty DifferenceSet that the LCS engine fills for each base/compare pair.
		 */
		@Override
		public DifferenceSet<NodeInfoPath, NodeInfo, NodeInfoDifference> createDifferenceTemplate(NodeInfoPath base, NodeInfoPath compare) {
			return new DifferenceSet<NodeInfoPath, NodeInfo, NodeInfoDifference>(base, compare);
		}
	}
}
