package com.dynatrace.diagnostics.sdk.filter;

import java.util.Collection;

/**
 * Gives the texts of an element that searching and filtering look at.
 *
 * @param <T> type of the elements
 */
public interface FilterLabelProvider<T> {

	Collection<String> getLabelsForSearchAndFilter(T element);
}
