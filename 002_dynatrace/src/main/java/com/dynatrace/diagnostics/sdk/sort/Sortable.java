package com.dynatrace.diagnostics.sdk.sort;

/**
 * Data that can be sorted by a column.
 */
public interface Sortable {

	/** Sorts by the column and direction set before. */
	void sort();

	/**
	 * Sorts by the column in the direction (an SWT direction: up, down or none).
	 */
	void sort(int column, int direction);
}
