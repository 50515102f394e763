package com.dynatrace.diagnostics.sdk.ui.components.tree;

import java.util.List;

/**
 * A text filter over the texts of a record (e.g. its cell texts).
 */
public interface Filter {

	/** Whether a filter text is set; an inactive filter accepts everything. */
	boolean isActive();

	boolean accepts(String text);

	/** Whether the texts of a record, taken together, pass the filter. */
	boolean accepts(List<String> texts);
}
