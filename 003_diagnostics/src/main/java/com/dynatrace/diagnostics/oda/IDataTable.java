/*
 * Exposes a named, id-keyed table of string cells read by row and column, plus its sort state.
 */
package com.dynatrace.diagnostics.oda;

import java.util.List;
import java.util.UUID;

public interface IDataTable {
	public enum SortDir {
		up, down, none
	}

	public static final int SORT_COLUMN_NOT_SPECIFIED = -1;

	UUID getId();

	String getName();

	List<String> getColumns();

	String getData(int row, int col);

	SortDir getSortDirection();

	int getSortColumnIdx();

	int getRowCount();
	
	int getColCount();
}
