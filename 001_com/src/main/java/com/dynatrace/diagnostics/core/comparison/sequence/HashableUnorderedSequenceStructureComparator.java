package com.dynatrace.diagnostics.core.comparison.sequence;

import com.dynatrace.diagnostics.core.comparison.Difference;
import com.dynatrace.diagnostics.core.comparison.DifferenceSet;
import com.dynatrace.diagnostics.core.comparison.ValueComparator;

import java.util.HashMap;
import java.util.Map;

/**
 * Pairs equal values through a HashMap regardless of position, so the values need consistent
 * equals and hashCode.
 */
public abstract class HashableUnorderedSequenceStructureComparator<StructureType extends SequenceStructure<ValueType>, StructureDifferenceType extends DifferenceSet<StructureType, ValueType, ValueDifferenceType>, ValueType, ValueDifferenceType extends Difference<ValueType>>
		implements SequenceStructureComparator<StructureType, StructureDifferenceType> {
	ValueComparator<ValueType, ValueDifferenceType> comp;

	public HashableUnorderedSequenceStructureComparator(ValueComparator<ValueType, ValueDifferenceType> comp) {
		this.comp = comp;
	}

	@Override
	public double distance(StructureType baseStructure, StructureType compareStructure) {
		// A missing side counts every element of the other side as one edit.
		if (baseStructure == null) {
			return compareStructure.size();
		}

		if (compareStructure == null) {
			return baseStructure.size();
		}

		return compare(baseStructure, compareStructure).getDistance();
	}

	@SuppressWarnings("unchecked")
	@Override
	public StructureDifferenceType compare(StructureType baseStructure, StructureType compareStructure) {
		StructureDifferenceType differences = (StructureDifferenceType) createDifferenceTemplate(baseStructure,
				compareStructure);

		if (baseStructure != null && compareStructure != null) {
			// When a base value repeats, only its last position stays in the map, and the earlier
			// copies produce neither a match nor a delete.
			HashMap<ValueType, Integer> map = new HashMap<ValueType, Integer>();

			// Iterating with next() moves the structures' own cursors, which starts from their
			// current state and leaves them at the end.
			while (baseStructure.hasNext()) {
				map.put(baseStructure.next(), baseStructure.getState());
			}

			Integer match;

			while (compareStructure.hasNext()) {
				// Removing the entry means a second equal compare value becomes an Insert.
				if ((match = map.remove(compareStructure.next())) != null) {
					differences.addMatch(match, compareStructure.getState(),
							comp.compare(baseStructure.get(match), compareStructure.current()));
				} else {
					differences.addDifference(-1, compareStructure.getState(), DifferenceSet.DifferenceKind.Insert,
							compareStructure.current());
				}
			}

			// Unmatched base values are reported as deletes in HashMap order, not sequence order.
			for (Map.Entry<ValueType, Integer> e : map.entrySet()) {
				differences.addDifference(e.getValue(), -1, DifferenceSet.DifferenceKind.Delete, e.getKey());
			}
		}

		return differences;
	}
}
