package com.dynatrace.diagnostics.sdk.filter;

import java.util.Collection;

/**
 * Decides whether an element passes, by the labels it shows.
 */
public interface Filter {

	FilterTaskParams getFilterTaskParams();

	boolean accepts(Collection<String> labels);
}
