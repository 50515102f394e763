/*
 * Routes the tree component's list and single-text checks to the collection check, so
 * implementations write only accepts(Collection).
 */
package com.dynatrace.diagnostics.sdk.filter;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Decides whether an element passes, by the labels it shows.
 */
public interface Filter extends com.dynatrace.diagnostics.sdk.ui.components.tree.Filter {

	FilterTaskParams getFilterTaskParams();

	boolean accepts(Collection<String> labels);

	@Override
	default boolean accepts(List<String> texts) {
		// The cast selects the Collection overload; without it this method would call itself.
		return accepts((Collection<String>) texts);
	}

	@Override
	default boolean accepts(String text) {
		return accepts(Collections.singletonList(text));
	}
}
