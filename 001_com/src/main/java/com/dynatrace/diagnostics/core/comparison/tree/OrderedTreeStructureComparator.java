package com.dynatrace.diagnostics.core.comparison.tree;

import com.dynatrace.diagnostics.core.comparison.Difference;
import com.dynatrace.diagnostics.core.comparison.DifferenceSet;

/**
 * Interface to be implemented by all ordered {@link TreeStructure} comparator types.
 * Two of these methods may be used to compare two {@link TreeStructure}s.<br>
 * {@link #compare(TreeStructure, TreeStructure)} will indicate a set of
 * insertions and deletions realizing the comparison.<br>
 * {@link #distance(TreeStructure, TreeStructure)} will try to or simply calculate
 * a minimum amount of modifications.
 *
 * @param <StructureType> the {@link TreeStructure} type to be compared.
 * @param <StructureDifferenceType> the {@link DifferenceSet} type to use.
 * @param <ValueType> the value type in the data structure.
 * @param <ValueDifferenceType> the {@link Difference} type as result of a value comparison.
 */
public interface OrderedTreeStructureComparator<
StructureType extends TreeStructure<ValueType>,
StructureDifferenceType extends DifferenceSet<StructureType, ValueType, ValueDifferenceType>,
ValueType, ValueDifferenceType extends Difference<ValueType>>
extends TreeStructureComparator<StructureType, StructureDifferenceType>{
	
}
