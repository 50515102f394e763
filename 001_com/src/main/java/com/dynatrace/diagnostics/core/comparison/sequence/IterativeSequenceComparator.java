package com.dynatrace.diagnostics.core.comparison.sequence;

import com.dynatrace.diagnostics.core.comparison.Difference;
import com.dynatrace.diagnostics.core.comparison.DifferenceSet;
import com.dynatrace.diagnostics.core.comparison.ValueComparator;

/**
 * Walks both sequences in order. Where two items differ, it looks ahead for the nearest exact twin
 * instead of searching for an optimal alignment.
 */
public abstract class IterativeSequenceComparator<StructureType extends SequenceStructure<ValueType>, StructureDifferenceType extends DifferenceSet<StructureType, ValueType, ValueDifferenceType>, ValueType, ValueDifferenceType extends Difference<ValueType>>
		implements
		OrderedSequenceStructureComparator<StructureType, StructureDifferenceType, ValueType, ValueDifferenceType> {
	protected ValueComparator<ValueType, ValueDifferenceType> comp;

	public IterativeSequenceComparator(ValueComparator<ValueType, ValueDifferenceType> comp) {
		this.comp = comp;
	}

	@Override
	public abstract StructureDifferenceType createDifferenceTemplate(StructureType baseStructure,
			StructureType compareStructure);

	@Override
	public StructureDifferenceType compare(StructureType base, StructureType compare) {
		StructureDifferenceType differences = createDifferenceTemplate(base, compare);

		if (base != null && compare != null) {
			compareWithLookaheadTwin(differences, base, compare);
		}

		return differences;
	}

	@Override
	public double distance(StructureType base, StructureType compare) {
		if (base == null)
			return compare == null ? 0 : compare.size();
		else if (compare == null)
			return base.size();

		return compare(base, compare).getDistance();
	}

	/**
	 * Simple implementation of comparing two lists, taking advantage of the order of items within the list<br/>
	 * If it doesn't find a twin of an iterated base element, it checks at a look-ahead basis (+1,+2,+3 ...) if the
	 * compare element has a twin and vice versa
	 * 
	 * @param differences
	 *            the DifferenceType instance to populate
	 * @param baseList
	 *            the base sequence
	 * @param compareList
	 *            the compare sequence
	 */
	private final void compareWithLookaheadTwin(StructureDifferenceType differences, StructureType baseList,
			StructureType compareList) {
		int baseOffset = 0;
		int compareOffset = 0;
		ValueType base, compare = null, lookaheadCompare = null;
		while (baseOffset < baseList.size() && compareOffset < compareList.size()) {
			base = baseList.get(baseOffset);
			compare = compareList.get(compareOffset);
			// Only a distance of exactly 0.0 counts as the same item.
			if (comp.distance(base, compare) == 0.0) {
				// exactly the same item, go on
				ValueDifferenceType valueDifference = comp.compare(base, compare);
				differences.addMatch(baseOffset, compareOffset, valueDifference);
				baseOffset++;
				compareOffset++;
			} else {
				// now check for any twins with look-ahead
				int compareLAOffset = 1;
				int baseLAOffset = 1;
				boolean success = false;
				while ((compareOffset + compareLAOffset < compareList.size() || (baseOffset + baseLAOffset < baseList
						.size()))) {
					// checking for twins in compareList
					if (compareOffset + compareLAOffset < compareList.size()) {
						lookaheadCompare = compareList.get(compareOffset + compareLAOffset);
						if (comp.distance(base, lookaheadCompare) == 0.0) {
							// twin found
							for (int i = 0; i < compareLAOffset; i++) {
								differences.addDifference(baseOffset, compareOffset,
										DifferenceSet.DifferenceKind.Insert, compareList.get(compareOffset));
								compareOffset++;
							}
							success = true; // tells to process with twin found
							break;
						}
						compareLAOffset++;
					}
					// checking for twins in baseList
					if (baseOffset + baseLAOffset < baseList.size()) {
						ValueType lookaheadBase = baseList.get(baseOffset + baseLAOffset);
						if (comp.distance(lookaheadBase, compare) == 0.0) {
							for (int i = 0; i < baseLAOffset; i++) {
								differences.addDifference(baseOffset, compareOffset,
										DifferenceSet.DifferenceKind.Delete, baseList.get(baseOffset));
								baseOffset++;
							}
							success = true;
							break; // tells to process with twin found
						}
						baseLAOffset++;
					}
				}
				// Both offsets now point at the twin pair found above.
				if (success) {
					ValueDifferenceType valueDifference = comp.compare(baseList.get(baseOffset),
							compareList.get(compareOffset));
					differences.addMatch(baseOffset, compareOffset, valueDifference);
					baseOffset++;
					compareOffset++;
				} else {
					// no twin found, both inserted and deleted
					differences.addDifference(baseOffset, compareOffset, DifferenceSet.DifferenceKind.Insert, compare);
					compareOffset++;
					differences.addDifference(baseOffset, compareOffset, DifferenceSet.DifferenceKind.Delete, base);
					baseOffset++;
				}
			}
		}
		// left-over base items have to be deleted
		while (baseOffset < baseList.size()) {
			differences.addDifference(baseOffset, compareOffset, DifferenceSet.DifferenceKind.Delete,
					baseList.get(baseOffset));
			baseOffset++;
		}
		// left-over compare items have to be inserted
		while (compareOffset < compareList.size()) {
			differences.addDifference(baseOffset, compareOffset, DifferenceSet.DifferenceKind.Insert,
					compareList.get(compareOffset));
			compareOffset++;
		}
	}
}
