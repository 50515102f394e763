package com.dynatrace.diagnostics.core.comparison.tree;

import com.dynatrace.diagnostics.core.comparison.Difference;
import com.dynatrace.diagnostics.core.comparison.DifferenceSet;
import com.dynatrace.diagnostics.core.comparison.ValueComparator;

/**
 * generic Shasha/Zhang tree comparison.
 * @param <TreeType> The Tree class to compare.
 * @param <DifferenceType> The DifferenceSet class for the comparison result.
 * @param <ValueType> The value type within the Tree, which is used in the ValueComparator.
 * @param <ValueDifferenceType> The Difference class of the ValueComparison result.
 */
public abstract class GenericSZTreeComparator<
TreeType extends TreeStructure<ValueType>,
DifferenceType extends DifferenceSet<TreeType, ValueType, ValueDifferenceType>,
ValueType, ValueDifferenceType extends Difference<ValueType>>
extends SZTreeComparator<TreeType, DifferenceType>
implements OrderedTreeStructureComparator<TreeType, DifferenceType, ValueType, ValueDifferenceType> {

	/** Differentiation handler. */
	protected ValueComparator<ValueType, ValueDifferenceType> valueComparator;

	/**
	 * Creates a new {@link GenericSZTreeComparator } with the specified differentiation function.
	 * @param valueComparator the {@link ValueComparator} to use.
	 */
	public GenericSZTreeComparator(ValueComparator<ValueType, ValueDifferenceType> valueComparator) {
		this.valueComparator = valueComparator;
	}
	
	@Override
	public abstract DifferenceType createDifferenceTemplate(TreeType baseTree, TreeType compareTree);
	
	/**
	 * get the weight of a value to be used for deletions and insertions, the so called distance to the void.
	 * as there is no interface provided for that, this is left to be implemented by derivated generic classes.
	 */
	protected abstract int getWeight(ValueType value);
	/**
	 * get the minimum distance between the two values. 
	 * as there is no information about the values themselfs available for the comparison process, 
	 * we need to provide some sort of "best-case" approximation. 
	 * the "worst-case" approximation is given by summing up the weights of both values.
	 * for the approximation to be useful, it should be as close as possible to the worst-case.   
	 */
	protected abstract int getMinDistance(ValueType base, ValueType compare);

	/** number of value comparisons done by the last {@link #compare(TreeStructure, TreeStructure)} call */
	int cnt = 0;
	
	@Override
	public DifferenceType compare(TreeType base, TreeType compare) {
		// The counter is an instance field that is reset on each call. It counts only pairwise
		// distance calls, not weights.
		cnt = 0;
		DifferenceType differences = createDifferenceTemplate(base, compare);
		// Both trees are handed to the superclass before it fills in the differences.
		Setup(base, compare);

		compare(differences);
		
		System.out.println("took " + cnt + " value comparisons.");
		
		return differences;
	}

	@Override
	public double distance(TreeType base, TreeType compare) {
		// No cheaper path exists: the distance always comes from a full comparison.
		return this.compare(base, compare).getDistance();
	}

	@Override
	protected void addDifference(DifferenceType difference, byte op,
			TreeType base, int baseID, TreeType compare, int compareID) {
		// Op codes are 4 = replace, 2 = delete, 1 = insert. Any other value adds nothing.
		switch (op) {
			case 4: // replace
				difference.addMatch(baseID, compareID, 
						valueComparator.compare(
								base.get(baseID), 
								compare.get(compareID)));
				break;
			case 2: // delete
				difference.addDifference(baseID, compareID, 
						DifferenceSet.DifferenceKind.Delete, 
						compare.get(compareID));
				break;
			case 1: // insert
				difference.addDifference(baseID, compareID, 
						DifferenceSet.DifferenceKind.Insert, 
						base.get(baseID));
				break;
		}
	}

	@Override
	protected int distance(TreeType base, int baseID, TreeType compare, int compareID) {
		// A negative ID means the node stands against nothing, so the cost is the other node's
		// weight. Example: compareID -1 costs getWeight of the base node.
		if (compareID < 0)
			return getWeight(base.get(baseID));
		if (baseID < 0)
			return getWeight(compare.get(compareID));
		cnt++;
		// A fraction is rounded up, so a distance of 2.7 counts as 3 and only equal values cost 0.
		return (int)Math.ceil(valueComparator.distance(base.get(baseID), compare.get(compareID)));
	}

	@Override
	protected int depth(TreeType tree, int id) {
		return tree.depth(id);
	}

	@Override
	protected int size(TreeType tree) {
		return tree.size();
	}
	
}
