package com.dynatrace.diagnostics.core.comparison.sequence;

import com.dynatrace.diagnostics.core.comparison.Difference;
import com.dynatrace.diagnostics.core.comparison.DifferenceSet;
import com.dynatrace.diagnostics.core.comparison.ValueComparator;

import java.util.BitSet;

/**
 * Template implementation of {@link SequenceStructureComparator} that ignores the order of the elements.<br>
 * See documentation there for details.<br>
 * <b>Data structures should be designed as in {@link SequenceStructure} for minimum extra overhead and memory.</b>
 * 
 * @param <StructureType> the {@link SequenceStructure} type to be compared.
 * @param <StructureDifferenceType> the {@link DifferenceSet} type to use.
 * @param <ValueType> the value type in the data structure.
 * @param <ValueDifferenceType> the {@link Difference} type as result of a value comparison.
 */
public abstract class UnorderedSequenceStructureComparator<StructureType extends SequenceStructure<ValueType>, StructureDifferenceType extends DifferenceSet<StructureType, ValueType, ValueDifferenceType>, ValueType, ValueDifferenceType extends Difference<ValueType>>
		implements SequenceStructureComparator<StructureType, StructureDifferenceType> {

	/** value comparison function */
	protected ValueComparator<ValueType, ValueDifferenceType> valueComparator;
	
	/**
	 * Creates a new {@code UnorderedSequenceStructureComparator} using a primitive
	 * {@link ValueComparator} for matching a sequence's elements.
	 * @param valueComparator the {@code ValueComparator} to use.
	 * For greatest output quality and performance, it is recommended to carefully devise a {@code ValueComparator}
	 * (or at least configure one found in this API) to the application logic,
	 * realize the mapping of the value structures to a distance, that is, a number indicating the "difference fraction".
	 */
	public UnorderedSequenceStructureComparator(ValueComparator<ValueType, ValueDifferenceType> valueComparator) {
		this.valueComparator = valueComparator;
	}

	@Override
	public double distance(StructureType baseStructure, StructureType compareStructure) {
		return compare(baseStructure, compareStructure).getDistance();
	}
	
	@Override
	public StructureDifferenceType compare(StructureType baseStructure, StructureType compareStructure) {
		StructureDifferenceType difference = createDifferenceTemplate(baseStructure, compareStructure);
		
		// Each BitSet is indexed by element state. A set bit excludes that element from all later
		// matching, so each element is matched at most once.
		BitSet baseMatched = new BitSet();
		BitSet compareMatched = new BitSet();
		
		// These are the starting states. Every later pass restores them to iterate again from the
		// beginning.
		int baseOffset = baseStructure.getState();
		int compareOffset = compareStructure.getState();
		
		
		// match identical elements right away, remember the distances of all others
		double[][] baseDistances = new double[baseStructure.size()][compareStructure.size()];
		while (baseStructure.hasNext()) {
			ValueType base = baseStructure.next();
			// The state after next() serves as an array index, so it must lie in 0..size()-1 of
			// its structure.
			double[] distances = baseDistances[baseStructure.getState()];
			
			// The compare side is one shared iterator, so it is rewound for every base element.
			compareStructure.restoreState(compareOffset);
			while (compareStructure.hasNext()) {
				ValueType compare = compareStructure.next();

				if (compareMatched.get(compareStructure.getState()))
					continue;

				double d = valueComparator.distance(base, compare);
				// Only an exact 0 counts as identical here. Any positive distance, however small,
				// waits for the greedy pass below.
				if (d == 0.d) {
					ValueDifferenceType valueDifference = valueComparator.compare(base, compare);
					difference.addMatch(baseStructure.getState(), compareStructure.getState(), valueDifference);
					baseMatched.set(baseStructure.getState());
					compareMatched.set(compareStructure.getState());
					// The base element is settled by its first identical partner. Its remaining
					// row entries stay 0.0 but are never read, because matched rows are skipped.
					break;
				}
				else {
					distances[compareStructure.getState()] = d;
				}
			}
		}
		
		int bestBaseID = 0;
		// Each round pairs the single closest unmatched pair. There are at most min(base size,
		// compare size) rounds of a full scan each. Ties go to the first pair found, because the
		// test is a strict "<".
		while (true) {
			// retrieve best known distance value from recent comparisons
			bestBaseID = -1;
			int bestCompareID = -1;
			// A pair whose distance is Double.MAX_VALUE, infinity or NaN never beats this start
			// value. Such elements end up as a deletion and an insertion.
			double bestDist = Double.MAX_VALUE;
			
			baseStructure.restoreState(baseOffset);
			while (baseStructure.hasNext()) {
				baseStructure.next();
				if (baseMatched.get(baseStructure.getState()))
					continue;
				
				compareStructure.restoreState(compareOffset);
				while (compareStructure.hasNext()) {
					compareStructure.next();
					if (!compareMatched.get(compareStructure.getState())
							&& baseDistances[baseStructure.getState()][compareStructure.getState()] < bestDist) {
						bestBaseID = baseStructure.getState();
						bestCompareID = compareStructure.getState();
						bestDist = baseDistances[bestBaseID][bestCompareID];
					}
				}
			}
			
			// break if nothing left to compare
			if (bestBaseID < 0) break;
						
			// Elements are fetched by index because the scan above has already moved both
			// iterators to the end.
			ValueDifferenceType valueDifference = valueComparator.compare(baseStructure.get(bestBaseID), compareStructure.get(bestCompareID));
			difference.addMatch(bestBaseID, bestCompareID, valueDifference);
			baseMatched.set(bestBaseID);
			compareMatched.set(bestCompareID);
		} // while left elements
		
		// no direct path for unmatched elements, thus need to restore state
		baseStructure.restoreState(baseOffset);
		// Example: with base [a, b, c] and compare [a, x], "a" pairs exactly, the closer of b/c
		// pairs with x, and the other one is reported as a deletion.
		while (baseStructure.hasNext()) {
			baseStructure.next();
			if (!baseMatched.get(baseStructure.getState()))
				difference.addDifference(baseStructure.getState(), -1, DifferenceSet.DifferenceKind.Delete, baseStructure.current());
		}
		
		// Unmatched compare elements become insertions, with -1 as the base index.
		compareStructure.restoreState(compareOffset);
		while (compareStructure.hasNext()) {
			compareStructure.next();
			if (!compareMatched.get(compareStructure.getState()))
				difference.addDifference(-1, compareStructure.getState(), DifferenceSet.DifferenceKind.Insert, compareStructure.current());
		}
		
		return difference;
	}
	
}
