package com.dynatrace.diagnostics.sdk.dashboard.reporting.components;

import java.util.List;
import java.util.UUID;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * The data of a table in a report: its columns and cell texts (columns and rows counted from 1),
 * and how it is sorted.
 */
public interface DataTableInterface {

	/** How the table is sorted. */
	enum SortDir {
		none, up, down
	}

	UUID getId();

	String getName();

	/** The column headers. */
	List<String> getColumns();

	int getColCount();

	int getRowCount();

	String getData(int col, int row);

	int getSortColumnIdx();

	SortDir getSortDirection();

	/** The sessions and filter strings the links of the table's cells are made for. */
	void setSessionReferencesForLink(SessionReference sessionReference, SessionReference compareSessionReference, List<String> linkSessionParams);

	/** Shows the columns whose cells are all equal again (instead of merging them). */
	void clearEqualColumns();
}
