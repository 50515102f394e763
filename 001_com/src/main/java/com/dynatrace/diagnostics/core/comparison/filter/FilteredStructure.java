/*
 * Adds no members to Structure; FilteredListSequence reaches it through FilteredSequenceStructure.
 */
package com.dynatrace.diagnostics.core.comparison.filter;

import com.dynatrace.diagnostics.core.comparison.Structure;

public interface FilteredStructure<ElementType> extends Structure<ElementType> {

}
