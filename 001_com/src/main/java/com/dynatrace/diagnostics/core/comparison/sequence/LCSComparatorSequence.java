package com.dynatrace.diagnostics.core.comparison.sequence;

import com.dynatrace.diagnostics.core.comparison.Difference;
import com.dynatrace.diagnostics.core.comparison.DifferenceSet;
import com.dynatrace.diagnostics.core.comparison.ValueComparator;
import com.dynatrace.diagnostics.core.comparison.core.LCSComparator;

/**
 * Implementation of the LCS Algorithm<br/>
 * <br/>
 * This algorithm finds a LCS ( Longest Common Subsequence ) based on matches and not on similarities as normal
 * sequence comparators work.
 * 
 * @param <StructureType>
 *            the type of the Structure this comparator will work with
 * @param <StructureDifferenceType>
 *            the type of the Difference instance this comparator will operate with
 */
public abstract class LCSComparatorSequence<StructureType extends SequenceStructure<ValueType>, StructureDifferenceType extends DifferenceSet<StructureType, ValueType, ValueDifferenceType>, ValueType, ValueDifferenceType extends Difference<ValueType>>
		extends LCSComparator<StructureType, StructureDifferenceType>
		implements
		OrderedSequenceStructureComparator<StructureType, StructureDifferenceType, ValueType, ValueDifferenceType> {
	protected ValueComparator<ValueType, ValueDifferenceType> comp;

	public LCSComparatorSequence(ValueComparator<ValueType, ValueDifferenceType> comp) {
		this.comp = comp;
	}

	@Override
	public abstract StructureDifferenceType createDifferenceTemplate(StructureType baseStructure,
			StructureType compareStructure);

	@Override
	public StructureDifferenceType compare(StructureType base, StructureType compare) {
		StructureDifferenceType differences = createDifferenceTemplate(base, compare);

		// Unlike the other comparators, neither side may be null here.
		lcs(differences, base, 0, base.size(), compare, 0, compare.size());

		return differences;
	}

	@Override
	public double distance(StructureType base, StructureType compare) {
		return findLCSD(base, 0, base.size(), compare, 0, compare.size());
	}

	@Override
	protected void addDifference(StructureDifferenceType difference, LCSComparator.DifferenceKind kind,
			StructureType base, int baseID, StructureType compare, int compareID) {
		switch (kind) {
			case Match:
				difference.addMatch(baseID, compareID, comp.compare(base.get(baseID), compare.get(compareID)));
				break;

			case Insert:
				difference.addDifference(baseID, compareID, DifferenceSet.DifferenceKind.Insert,
						compare.get(compareID));
				break;

			case Delete:
				difference.addDifference(baseID, compareID, DifferenceSet.DifferenceKind.Delete, base.get(baseID));
				break;

			// Unreachable with the three current kinds. It guards against a kind being added
			// later.
			default:
				throw new IllegalArgumentException("Invalid Operation: " + kind.name());
		}
	}

	@Override
	protected boolean match(StructureType base, int baseID, StructureType compare, int compareID) {
		return comp.distance(base.get(baseID), compare.get(compareID)) == 0.0;
	}
}
