/*
 * Adds no methods to SequenceStructureComparator; it ties the difference type to a DifferenceSet
 * over the structure's value type, and IterativeSequenceComparator and LCSComparatorSequence
 * implement it.
 */
package com.dynatrace.diagnostics.core.comparison.sequence;

import com.dynatrace.diagnostics.core.comparison.Difference;
import com.dynatrace.diagnostics.core.comparison.DifferenceSet;

public interface OrderedSequenceStructureComparator<StructureType extends SequenceStructure<ValueType>, StructureDifferenceType extends DifferenceSet<StructureType, ValueType, ValueDifferenceType>, ValueType, ValueDifferenceType extends Difference<ValueType>>
		extends SequenceStructureComparator<StructureType, StructureDifferenceType> {

}
