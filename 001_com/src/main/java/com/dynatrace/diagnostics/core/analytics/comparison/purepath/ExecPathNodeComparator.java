package com.dynatrace.diagnostics.core.analytics.comparison.purepath;

import com.dynatrace.diagnostics.core.comparison.ValueComparator;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;

/**
 * Class used to compare two ExecPathNodes.
 *
 */
public class ExecPathNodeComparator implements ValueComparator<ExecPathNode, ExecPathNodeDifference> {

	/**
	 * Compares two ExecPathNode objects.
	 *
	 * @param base the first node to compare.
	 * @param compare the second node to compare.
	 * @return a ExecPathNodeDifference that contains the result of comparing the two ExecPathNodes.
	 */
	public ExecPathNodeDifference compare(ExecPathNode base, ExecPathNode compare) {
		// The distance is computed first and stored, so the difference carries either 0 or
		// Double.MAX_VALUE.
		return new ExecPathNodeDifference(base, compare, distance(base, compare));
	}

	/**
	 * Returns the edit distance between two ExecPathNodes. The distance is equal to 0 if the two nodes match perfectly and equal to
	 * Double.MAX_VALUE otherwise.
	 * This is the method used for comparing two ExecPathNodes.
	 *
	 * @param base the first node to compare.
	 * @param compare the second node to compare.
	 * @return a measure of how different the two nodes are.
	 */
	public final double distance(ExecPathNode base, ExecPathNode compare) {
		//error when one of the nodes is null
		if (base == null || compare == null)
			return Double.MAX_VALUE;

		//error if any of the nodes is a link node
		if (base.isLinkNode() || compare.isLinkNode())
			return Double.MAX_VALUE;

		//if the two nodes are in the same class - return 0 if their methods are the same
		if (base.getMetaMethod().getClassName().equals(compare.getMetaMethod().getClassName()))
			if (base.getMetaMethod().equals(compare.getMetaMethod()))
				return 0;
			else
				return Double.MAX_VALUE;
		else
			return Double.MAX_VALUE;
	}
}
