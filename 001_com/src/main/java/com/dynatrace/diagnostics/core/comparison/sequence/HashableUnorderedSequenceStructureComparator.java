/*
 * Compares two sequences as multisets, ignoring order: base values are grouped by hash and equals,
 * and each compare value takes the earliest unused base position holding an equal value. Matched
 * pairs are scored by the ValueComparator, unmatched compare values become Inserts with base
 * position -1, and base positions still left in the map become Deletes. Both structures are read
 * by advancing their own cursors with hasNext and next, so elements before the current cursor are
 * skipped and both cursors are left advanced afterwards.
 */
package com.dynatrace.diagnostics.core.comparison.sequence;

import com.dynatrace.diagnostics.core.comparison.Difference;
import com.dynatrace.diagnostics.core.comparison.DifferenceSet;
import com.dynatrace.diagnostics.core.comparison.ValueComparator;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public abstract class HashableUnorderedSequenceStructureComparator<StructureType extends SequenceStructure<ValueType>, StructureDifferenceType extends DifferenceSet<StructureType, ValueType, ValueDifferenceType>, ValueType, ValueDifferenceType extends Difference<ValueType>>
		implements SequenceStructureComparator<StructureType, StructureDifferenceType> {
	ValueComparator<ValueType, ValueDifferenceType> comp;

	public HashableUnorderedSequenceStructureComparator(ValueComparator<ValueType, ValueDifferenceType> comp) {
		this.comp = comp;
	}

	/**
	 * A null side counts as the full size of the other side, so two nulls give 0; otherwise the
	 * distance is taken from the full compare result.
	 */
	@Override
	public double distance(StructureType baseStructure, StructureType compareStructure) {
		if (baseStructure == null) {
			return compareStructure == null ? 0 : compareStructure.size();
		}

		if (compareStructure == null) {
			return baseStructure.size();
		}

		return compare(baseStructure, compareStructure).getDistance();
	}

	@SuppressWarnings("unchecked")
	@Override
	public StructureDifferenceType compare(StructureType baseStructure, StructureType compareStructure) {
		StructureDifferenceType differences = createDifferenceTemplate(baseStructure,
				compareStructure);

		// If either side is null, the template comes back with nothing added to it.
		if (baseStructure != null && compareStructure != null) {
			// When a base value repeats, all of its positions are kept in the map in sequence order.
			HashMap<ValueType, LinkedList<Integer>> map = new HashMap<ValueType, LinkedList<Integer>>();

			while (baseStructure.hasNext()) {
				ValueType value = baseStructure.next();
				LinkedList<Integer> positions = map.get(value);
				if (positions == null) {
					positions = new LinkedList<Integer>();
					map.put(value, positions);
				}
				positions.add(baseStructure.getState());
			}

			Integer match;
			LinkedList<Integer> positions;

			while (compareStructure.hasNext()) {
				// Each base position matches at most one compare value; once all equal base positions
				// are used, a further equal compare value becomes an Insert.
				if ((positions = map.get(compareStructure.next())) != null && (match = positions.poll()) != null) {
					// match is a base index read back with get, so the base must still allow
					// random access after being iterated to its end.
					differences.addMatch(match, compareStructure.getState(),
							comp.compare(baseStructure.get(match), compareStructure.current()));
				} else {
					differences.addDifference(-1, compareStructure.getState(), DifferenceSet.DifferenceKind.Insert,
							compareStructure.current());
				}
			}

			// Deletes come out in HashMap order rather than base sequence order; only within one
			// value do the remaining positions stay ascending.
			for (Map.Entry<ValueType, LinkedList<Integer>> e : map.entrySet()) {
				for (Integer position : e.getValue()) {
					differences.addDifference(position, -1, DifferenceSet.DifferenceKind.Delete, e.getKey());
				}
			}
		}

		return differences;
	}
}
