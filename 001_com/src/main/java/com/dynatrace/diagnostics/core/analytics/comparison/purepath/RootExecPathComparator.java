/*
 * Compares two RootExecPaths by turning each into a tree of ExecPaths, with the root first and its
 * sub paths after it, arranged by the root's sub path hierarchy. The two trees are matched with a
 * multipass tree comparator built on ExecPathComparator. Each matched ExecPathDifference is then
 * updated against the full list of matches, and the set is wrapped in a RootExecPathDifference. A
 * sequence comparator is also built, but compare uses only the tree engine; getExecPathComparator
 * returns the sequence engine's comparator.
 */
package com.dynatrace.diagnostics.core.analytics.comparison.purepath;

import com.dynatrace.diagnostics.core.comparison.DifferenceSet;
import com.dynatrace.diagnostics.core.comparison.ValueComparator;
import com.dynatrace.diagnostics.core.comparison.sequence.IterativeSequenceComparator;
import com.dynatrace.diagnostics.core.comparison.sequence.ListSequenceData;
import com.dynatrace.diagnostics.core.comparison.tree.ListTreeData;
import com.dynatrace.diagnostics.core.comparison.tree.MultipassTreeComparator;
import com.dynatrace.diagnostics.core.comparison.tree.TreeStructure;
import com.dynatrace.diagnostics.core.datacenter.ExecPath;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;

import java.util.ArrayList;

public class RootExecPathComparator implements ValueComparator<RootExecPath, RootExecPathDifference> {

	protected RootExecPathSequenceStructureComparator sequenceEngine;
	protected RootExecPathTreeStructureComparator treeEngine;

	/**
	 * Each engine gets its own ExecPathComparator instance, so the one returned by
	 * getExecPathComparator is not the instance the tree engine uses in compare.
	 */
	public RootExecPathComparator() {
		sequenceEngine = new RootExecPathSequenceStructureComparator(new ExecPathComparator());
		treeEngine = new RootExecPathTreeStructureComparator(new ExecPathComparator());
	}

	public RootExecPathDifference compare(RootExecPath base, RootExecPath compare) {
		if ((base == null) || (compare == null)) {
			// With a side missing, no difference set is built, so the result's pathDifferences is
			// null.
			return new RootExecPathDifference(base, compare, null);
		}

		// use a tree comparator
		
		ArrayList<ExecPath> basePaths = base.getSubPaths();
		// Prepending the root puts the root itself at index 0 with its sub paths after it; this
		// list and getSubPathHierarchy together form the ListTreeData for each side.
		basePaths.add(0, base);
		ArrayList<ExecPath> comparePaths = compare.getSubPaths();
		comparePaths.add(0, compare);
		
		DifferenceSet<TreeStructure<ExecPath>, ExecPath, ExecPathDifference> execPathDifferences 
			= treeEngine.compare(
					new ListTreeData( basePaths, base.getSubPathHierarchy()), 
					new ListTreeData( comparePaths, compare.getSubPathHierarchy())  );

		
		// Runs only after matching is complete, because ExecPathComparator.update receives the
		// whole matchDifferences list along with each single difference.
		for (ExecPathDifference d : execPathDifferences.matchDifferences) {
			ExecPathComparator.update(d, execPathDifferences.matchDifferences);
		}
		return new RootExecPathDifference(base, compare, execPathDifferences);
	}

	public double distance(RootExecPath base, RootExecPath compare) {
		throw new UnsupportedOperationException("not implemented yet.");
	}

	
	
	/**
	 * The cast holds because the sequence engine was built with an ExecPathComparator in the
	 * constructor.
	 */
	public ExecPathComparator getExecPathComparator() {
		return (ExecPathComparator) this.sequenceEngine.getValueComparator();
	}

	/**
	 * A sequence comparator over ExecPath lists; in this class it serves only to expose its value
	 * comparator.
	 */
	private static class RootExecPathSequenceStructureComparator extends IterativeSequenceComparator<ListSequenceData<ExecPath>, DifferenceSet<ListSequenceData<ExecPath>, ExecPath, ExecPathDifference>, ExecPath, ExecPathDifference> {

		public RootExecPathSequenceStructureComparator(
				ValueComparator<ExecPath, ExecPathDifference> comp) {
			super(comp);
		}

		@Override
		public DifferenceSet<ListSequenceData<ExecPath>, ExecPath, ExecPathDifference> createDifferenceTemplate(
				ListSequenceData<ExecPath> base, ListSequenceData<ExecPath> compare) {
			return new DifferenceSet<ListSequenceData<ExecPath>, ExecPath, ExecPathDifference>(base, compare);
		}

		public ValueComparator<ExecPath, ExecPathDifference> getValueComparator() {
			return comp;
		}
	}
	
	
	private static class RootExecPathTreeStructureComparator extends
			MultipassTreeComparator<TreeStructure<ExecPath>, DifferenceSet<TreeStructure<ExecPath>, ExecPath, ExecPathDifference>, ExecPath, ExecPathDifference> {

		public RootExecPathTreeStructureComparator(ValueComparator<ExecPath, ExecPathDifference> comp) {
			super(comp);
		}

		@Override
		public DifferenceSet<TreeStructure<ExecPath>, ExecPath, ExecPathDifference> createDifferenceTemplate(TreeStructure<ExecPath> base,
				TreeStructure<ExecPath> compare) {
			return new DifferenceSet<TreeStructure<ExecPath>, ExecPath, ExecPathDifference>(base, compare);
		}

		/**
		 * Gives the absolute node-count difference of two ExecPaths, e.g. 10 and 6 nodes give 4;
		 * getWeight uses the same node count.
		 */
		@Override
		protected int getMinDistance(ExecPath base, ExecPath compare) {
			return Math.abs(base.getNodeCount() - compare.getNodeCount());
		}

		@Override
		protected int getWeight(ExecPath value) {
			return value.getNodeCount();
		}

		public ValueComparator<ExecPath, ExecPathDifference> getValueComparator() {
			return valueComparator;
		}
	}
}
