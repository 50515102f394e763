package com.dynatrace.diagnostics.core.analytics.comparison.purepath;

import com.dynatrace.diagnostics.core.comparison.DifferenceSet;
import com.dynatrace.diagnostics.core.comparison.ValueComparator;
import com.dynatrace.diagnostics.core.comparison.filter.FilterRule;
import com.dynatrace.diagnostics.core.comparison.sequence.IterativeSequenceComparator;
import com.dynatrace.diagnostics.core.comparison.sequence.LCSComparatorSequence;
import com.dynatrace.diagnostics.core.comparison.sequence.ListSequenceData;
import com.dynatrace.diagnostics.core.comparison.sequence.RuleFilteredListSequence;
import com.dynatrace.diagnostics.core.datacenter.ExecPath;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Class that compares two ExecPaths
 *
 */
public class ExecPathComparator implements ValueComparator<ExecPath, ExecPathDifference> {
	///main comparator engine - all node comparisons are done using this instance
	protected ValueComparator<ListSequenceData<ExecPathNode>, DifferenceSet<ListSequenceData<ExecPathNode>, ExecPathNode, ExecPathNodeDifference>> engine;

	///An optional filter of nodes that will not be compared. Filtered nodes will not appear in the resulting differences.
	protected FilterRule<ExecPathNode> filter;

	/**
	 * kinds of comparing engine used to compare ExecPaths.
	 */
	public enum EngineKind {
		iterative, lcs
	}

	/**
	 * LCS engine variant. Its only own job is to create an empty DifferenceSet bound to the two
	 * node sequences being compared.
	 */
	private static final class LCSExecPathComparator extends LCSComparatorSequence<ListSequenceData<ExecPathNode>, DifferenceSet<ListSequenceData<ExecPathNode>, ExecPathNode, ExecPathNodeDifference>, ExecPathNode, ExecPathNodeDifference> {
		public LCSExecPathComparator(ValueComparator<ExecPathNode, ExecPathNodeDifference> comp) {
			super(comp);
		}

		@Override
		public DifferenceSet<ListSequenceData<ExecPathNode>, ExecPathNode, ExecPathNodeDifference> createDifferenceTemplate(ListSequenceData<ExecPathNode> base, ListSequenceData<ExecPathNode> compare) {
			return new DifferenceSet<ListSequenceData<ExecPathNode>, ExecPathNode, ExecPathNodeDifference>(base, compare);
		}
	}

	/**
	 * Iterative engine variant. Like the LCS one, it only supplies the DifferenceSet template.
	 */
	private static final class IterativeExecPathComparator extends IterativeSequenceComparator<ListSequenceData<ExecPathNode>, DifferenceSet<ListSequenceData<ExecPathNode>, ExecPathNode, ExecPathNodeDifference>, ExecPathNode, ExecPathNodeDifference> {
		public IterativeExecPathComparator(ValueComparator<ExecPathNode, ExecPathNodeDifference> comp) {
			super(comp);
		}

		@Override
		public DifferenceSet<ListSequenceData<ExecPathNode>, ExecPathNode, ExecPathNodeDifference> createDifferenceTemplate(ListSequenceData<ExecPathNode> base, ListSequenceData<ExecPathNode> compare) {
			return new DifferenceSet<ListSequenceData<ExecPathNode>, ExecPathNode, ExecPathNodeDifference>(base, compare);
		}
	}

	/**
	 * Constructs the comparator. By default uses the LCS engine.
	 */
	public ExecPathComparator() {
		// Each engine gets its own new ExecPathNodeComparator, so node matching is exact: a
		// distance of 0 or Double.MAX_VALUE.
		setEngine(EngineKind.lcs);
	}

	///Creates a sequence of the active nodes of the path, filtered if a filter is set
	protected ListSequenceData<ExecPathNode> createSequence(ExecPath path) {
		// Inactive nodes are dropped before any filter runs, so the filter only ever sees active
		// nodes. The list capacity uses all nodes as an upper bound.
		List<ExecPathNode> allNodes = path.getAllNodes();
		ArrayList<ExecPathNode> nodes = new ArrayList<ExecPathNode>(allNodes.size());
		for (ExecPathNode n: allNodes)
			if (n.isActive())
				nodes.add(n);

		ListSequenceData<ExecPathNode> list = new ListSequenceData<ExecPathNode>(nodes);
		// The filter is read on every call, so changing it affects only later comparisons.
		if (filter != null)
			return new RuleFilteredListSequence<ExecPathNode>(list, filter);
		else
			return list;
	}

	/**
	 * Compare two ExecPaths and return a description of their differences.
	 *
	 * @param base the first ExecPath to compare.
	 * @param compare the second ExecPath to compare.
	 * @return an ExecPathDifference describing the differences between the two ExecPaths
	 */
	public ExecPathDifference compare(ExecPath base, ExecPath compare) {
		// If either path is null, nodeDifferences is null and no engine runs. Callers must check
		// nodeDifferences before using it.
		if (base == null || compare == null)	return new ExecPathDifference(base, compare, null);

		DifferenceSet<ListSequenceData<ExecPathNode>, ExecPathNode, ExecPathNodeDifference> nodeDifferences
			= engine.compare(
				createSequence(base),
				createSequence(compare)
		);

		return new ExecPathDifference(base, compare, nodeDifferences);
	}

	/**
	 * Processes the result of comparing ExecPath objects to update match information of the result differences
	 *
	 * @param difference a difference object created by comparing two ExecPath objects
	 * @param pathMatches a list of matches that has to be included in the result
	 */
	public static void update(ExecPathDifference difference, ArrayList<ExecPathDifference> pathMatches) {
		ArrayList<Integer> removedDifferences = new ArrayList<Integer>();
		ArrayList<Integer> removedMatches = new ArrayList<Integer>();
		//find all link nodes contained in differences sorted by paths they point to
		HashMap<ExecPath,Integer> baseDifferenceIDs = new HashMap<ExecPath,Integer>(), compDifferenceIDs = new HashMap<ExecPath,Integer>();
		ExecPathNode node;
		// First pass: index every link node that is left unmatched by the child paths it points
		// to. Deleted ones go to the base map, all other kinds to the compare map.
		for (int i = 0; i < difference.nodeDifferences.differenceCount; i++) {

			node = difference.nodeDifferences.getUnmatchedElemementForDifference(i);
			boolean base = difference.nodeDifferences.getDifferenceKind(i) == DifferenceSet.DifferenceKind.Delete;

			// If several link nodes point to the same child path, the last difference index wins.
			if (node.isLinkNode())
				for (ExecPath path: node.getChildPaths()) {
					if (base)
						baseDifferenceIDs.put(path, i);
					else
						compDifferenceIDs.put(path, i);
				}
		}

		//foreach precomputed match between paths pointed to by link nodes...
		for (ExecPathDifference match: pathMatches) {
			//checks if the match can be applied to the current difference
			if (baseDifferenceIDs.containsKey(match.getBaseElement()) && compDifferenceIDs.containsKey(match.getCompareElement())) {
				//retrieves difference IDs of link nodes from two paths
				int baseDifferenceID = baseDifferenceIDs.get(match.getBaseElement()), compDifferenceID = compDifferenceIDs.get(match.getCompareElement());
				if (removedDifferences.contains(baseDifferenceID) || removedDifferences.contains(compDifferenceID))
					continue;
				// getDifferencePos packs two positions into a long: the base side in the high 32
				// bits and the compare side in the low 32 bits. For example, (3L << 32) | 7 gives
				// baseID 3 and compID 7.
				ExecPathDifference d = difference;

				//retrieves IDs of last matches before current link differences
				int baseID = (int)(d.nodeDifferences.getDifferencePos(baseDifferenceID) >>> 32);
				int compID = (int)d.nodeDifferences.getDifferencePos(compDifferenceID);

				//removes link differences
				removedDifferences.add(baseDifferenceID);
				// Removal is deferred until after the loop so the indexes held in the maps stay
				// valid while matches are added.
				removedDifferences.add(compDifferenceID);

				//add information about match of link differences
				d.nodeDifferences.addMatch(baseID, compID, new ExecPathNodeComparator().compare(d.nodeDifferences.getUnmatchedElemementForDifference(baseDifferenceID),
								d.nodeDifferences.getUnmatchedElemementForDifference(compDifferenceID)));
			}
		}

		//removes all compared elements
		Collections.sort(removedMatches);
		for (int id = removedMatches.size() - 1; id >= 0; id--)
			difference.nodeDifferences.removeMatch(removedMatches.get(id));

		// Differences are removed from the highest index down, so removing one does not shift the
		// indexes still waiting to be removed.
		Collections.sort(removedDifferences);
		for (int id = removedDifferences.size() - 1; id >= 0; id--)
			difference.nodeDifferences.removeDifference(removedDifferences.get(id));
	}

	/**
	 * Returns the distance between two ExecPaths. If one path is null, the total node count of the other one is returned;
	 * a distance below the combined node count of both paths gives 0.
	 *
	 * @param base the first ExecPath to compare.
	 * @param compare the second ExecPath to compare.
	 * @return a measure of how different the two paths are.
	 */
	public double distance(ExecPath base, ExecPath compare) {
		if (base == null)	return compare.getTotalNodeCount();
		if (compare == null)	return base.getTotalNodeCount();
		double d = engine.distance(createSequence(base), createSequence(compare));
		// The distance is truncated to int before the comparison. With totals 10 and 12, d = 21.9
		// gives 0, while d = 22 is returned unchanged.
		if ((int)d < base.getTotalNodeCount() + compare.getTotalNodeCount())
			return 0;
		return d;
	}

	/**
	 * Set the engine used for comparing
	 *
	 * @param kind the kind of engine to use
	 */
	public void setEngine(EngineKind kind) {
		// A null kind throws NullPointerException from the enum switch, and the current engine
		// stays unchanged.
		switch (kind) {
			case lcs: engine = new LCSExecPathComparator(new ExecPathNodeComparator()); break;
			case iterative: engine = new IterativeExecPathComparator(new ExecPathNodeComparator()); break;
		}
	}

	/**
	 * Determines which engine is currently used for comparing ExecPaths
	 *
	 * @return the used engine kind
	 */
	public EngineKind getEngineKind() {
		// This returns null when a subclass has put some other comparator into the protected
		// engine field.
		if (engine instanceof LCSExecPathComparator) return EngineKind.lcs;
		if (engine instanceof IterativeExecPathComparator) return EngineKind.iterative;
		return null;
	}


	/**
	 * Get the filter used to exclude some nodes from comparison.
	 *
	 * @return the current FilterRule
	 */
	public FilterRule<ExecPathNode> getFilter() {
		return filter;
	}

	/**
	 * Set a new filter to exclude some nodes from comparison.
	 *
	 * @param filter a FilterRule that specifies the nodes to exclude
	 */
	public void setFilter(FilterRule<ExecPathNode> filter) {
		this.filter = filter;
	}
}
