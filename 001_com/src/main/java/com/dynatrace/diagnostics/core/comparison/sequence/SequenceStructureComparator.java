package com.dynatrace.diagnostics.core.comparison.sequence;

import com.dynatrace.diagnostics.core.comparison.Difference;
import com.dynatrace.diagnostics.core.comparison.StructureComparator;

/**
 * The SequenceStructureComparator interface for comparing SequenceStructures<br>
 * By overriding this interface one can implement one's own special SequenceStructure Comparator which may e.g. use
 * special data as SequenceStructures.
 * 
 * @param <StructureType>
 *            the type of SequenceStructure to compare
 * @param <StructureDifferenceType>
 *            the type of Difference to return
 */
public interface SequenceStructureComparator<StructureType extends SequenceStructure<?>, StructureDifferenceType extends Difference<StructureType>>
		extends StructureComparator<StructureType, StructureDifferenceType> {

}
