package com.dynatrace.diagnostics.core.comparison.tree;

import com.dynatrace.diagnostics.core.comparison.Difference;
import com.dynatrace.diagnostics.core.comparison.StructureComparator;

/**
 * Common interface for any comparator which can compare tree structures.<br />
 * Returns a Difference instance, describing the edits done on the base structure
 * to convert it into the compare structure.
 * 
 * @param <StructureType>
 * 		Underlying structure type.
 * @param <StructureDifferenceType>
 * 		Underlying difference-type which is returned by this comparator.
 */
public interface TreeStructureComparator<StructureType extends TreeStructure<?>, StructureDifferenceType extends Difference<StructureType>> extends StructureComparator<StructureType, StructureDifferenceType> {

}
