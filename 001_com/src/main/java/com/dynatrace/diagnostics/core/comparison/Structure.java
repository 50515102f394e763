/*
 * Empty marker interface that DifferenceSet and StructureComparator use as a type bound.
 */
package com.dynatrace.diagnostics.core.comparison;

public interface Structure<ElementType> {
}
