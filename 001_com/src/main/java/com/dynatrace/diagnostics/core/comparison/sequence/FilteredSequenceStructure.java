/*
 * Joins FilteredStructure and SequenceStructure into one type with no added members;
 * FilteredListSequence implements it.
 */
package com.dynatrace.diagnostics.core.comparison.sequence;

import com.dynatrace.diagnostics.core.comparison.filter.FilteredStructure;

public interface FilteredSequenceStructure<ValueType> extends FilteredStructure<ValueType>, SequenceStructure<ValueType> {

}
