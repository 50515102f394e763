package com.dynatrace.diagnostics.report.components;

import java.util.List;
import java.util.UUID;

/**
 * Common interface for data tables
 *
 */
public interface DataTableInterface {
	/**
	 * Constant used by getSortColumnIdx to indicate that no sort column is specified.
	 */
	public static final int SORT_COLUMN_NOT_SPECIFIED = -1;

	/**
	 * Indicates ascending, descending or no specified sort direction.
	 */
	public enum SortDir {up, down, none}
	
	/**
	 * Returns an UUID which may be used to store state information about generated chart images for the table object.
	 * @return the UUID
	 */
	UUID getId();
	
	/**
	 * Returns the name of the table
	 * @return name of the table
	 */
	String getName();
	
	/**
	 * Returns a list of all column headers.
	 * @return List with column headers
	 */
	List<String> getColumns();

	/**
	 * Returns the value of the specified row and column.
	 * Indices start with a value of 0.
	 * @param row row index
	 * @param col column index
	 * @return the String representation of the table element 
	 */
	String getData(int row, int col);
	
	/**
	 * Returns the sort direction for this table.
	 * This is a display hint which can be used to sort the content of the table.
	 * @return one of {@link SortDir#up}, {@link SortDir#down} or {@link SortDir#none}
	 */
	SortDir getSortDirection();
	
	/**
	 * Returns the index of the column which is used for sorting.
	 * This should be used as a hint for the display of this table and does not actually sort any table data.
	 * Indices start with a value of 0.
	 * If no sort column has been specified, this method returns {@value #SORT_COLUMN_NOT_SPECIFIED}.
	 */
	int getSortColumnIdx();
	
	/**
	 * Number of rows in the table.
	 * @return number of rows
	 */
	int getRowCount();
	
	/**
	 * Number of columns in the table.
	 * @return number of columns
	 */
	int getColCount();
}
