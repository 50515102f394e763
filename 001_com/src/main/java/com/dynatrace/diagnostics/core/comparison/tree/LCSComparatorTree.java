package com.dynatrace.diagnostics.core.comparison.tree;

import com.dynatrace.diagnostics.core.comparison.Difference;
import com.dynatrace.diagnostics.core.comparison.DifferenceSet;
import com.dynatrace.diagnostics.core.comparison.ValueComparator;
import com.dynatrace.diagnostics.core.comparison.core.LCSComparator;

/**
 * Abstract implementation of {@link OrderedTreeStructureComparator} interface.
 * @param <StructureType> the {@link TreeStructure} type to be compared.
 * @param <StructureDifferenceType> the {@link DifferenceSet} type to use.
 * @param <ValueType> the value type in the data structure.
 * @param <ValueDifferenceType> the {@link Difference} type as result of a value comparison. 
 */
public abstract class LCSComparatorTree<StructureType extends TreeStructure<ValueType>,
	StructureDifferenceType extends DifferenceSet<StructureType, ValueType, ValueDifferenceType>,
	ValueType, ValueDifferenceType extends Difference<ValueType>>

extends LCSComparator<StructureType, StructureDifferenceType>
implements OrderedTreeStructureComparator
<StructureType, StructureDifferenceType, ValueType, ValueDifferenceType> {

	/** the value comparator to use */
	protected ValueComparator<ValueType, ValueDifferenceType> comp;
	
	/**
	 * Creates a new {@code LCSComparatorTree} using a {@link ValueComparator}.
	 * @param comp the {@code ValueComparator} to use.
	 * For greatest output quality and performance, it is recommended to carefully devise a {@code ValueComparator}
	 * (or at least configure one found in this API) to the application logic.
	 */
	public LCSComparatorTree(ValueComparator<ValueType, ValueDifferenceType> comp) {
		this.comp = comp;
	}

	/**
	 * Creates an empty {@link DifferenceSet} for collecting the differences of the given structures.
	 * @param base the base structure
	 * @param compare the compare structure
	 * @return an empty difference set for the two structures
	 */
	@Override
	public abstract StructureDifferenceType createDifferenceTemplate(StructureType base, StructureType compare);
	
	@Override
	public StructureDifferenceType compare(StructureType base, StructureType compare) {
		StructureDifferenceType differences = createDifferenceTemplate(base, compare);
		// The full ranges [0, size()) of both structures are compared.
		lcs(differences, base, 0, base.size(), compare, 0, compare.size());
		return differences;
	}

	@Override
	public double distance(StructureType base, StructureType compare) {
		// This computes the distance directly, without building a difference set or running any
		// value comparison for matches.
		return findLCSD(base, 0, base.size(), compare, 0, compare.size());
	}

	@Override
	protected void addDifference(StructureDifferenceType difference, LCSComparator.DifferenceKind kind,
			StructureType base, int baseID, StructureType compare, int compareID) {
		// LCS kinds map onto DifferenceSet kinds. An Insert carries the compare value, a Delete
		// carries the base value, and any other kind throws.
		switch (kind) {
		case Match:
			// The full value comparison runs only for pairs that the LCS has already accepted as
			// matches.
			difference.addMatch(baseID, compareID, comp.compare(base.get(baseID), compare.get(compareID)));
			break;
		case Insert:
			difference.addDifference(baseID, compareID, DifferenceSet.DifferenceKind.Insert, compare.get(compareID));
			break;
		case Delete:
			difference.addDifference(baseID, compareID, DifferenceSet.DifferenceKind.Delete, base.get(baseID));
			break;
		default:
			throw new IllegalArgumentException("Invalid Operation: " + kind.name());
		}
	}

	@Override
	protected boolean match(StructureType base, int baseID, StructureType compare, int compareID) {
		// Only a distance of exactly 0 is a match. Any other pair is handled as a deletion plus an
		// insertion.
		return comp.distance(base.get(baseID), compare.get(compareID)) == 0.d;
	}
}
