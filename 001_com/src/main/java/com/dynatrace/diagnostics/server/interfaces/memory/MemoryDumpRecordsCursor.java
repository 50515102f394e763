/*
 * Holds the row window (from, to) and the sort column and direction used to page through
 * memory-dump record tables, serialized through the named factory. A new cursor starts at from 0,
 * to 0, column 0 and no sort direction.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpRecordsCursor {
	private int from = 0;
	private int to = 0;
	private int columnToSort = 0;
	private TableColumnComponent.SortDirection sortDirection = TableColumnComponent.SortDirection.None;
	
	public TableColumnComponent.SortDirection getSortDirection() {
		return sortDirection;
	}
	public void setSortDirection(TableColumnComponent.SortDirection sortDirection) {
		this.sortDirection = sortDirection;
	}
	public int getColumnToSort() {
		return columnToSort;
	}
	public void setColumnToSort(int columnToSort) {
		this.columnToSort = columnToSort;
	}
	public int getFrom() {
		return from;
	}
	public void setFrom(int from) {
		this.from = from;
	}
	public int getTo() {
		return to;
	}
	public void setTo(int to) {
		this.to = to;
	}

	/**
	 * Sets both bounds in one call; neither this method nor the single setters check that from
	 * does not exceed to.
	 */
	public void setFromTo(int from, int to) {
		this.from = from;
		this.to = to;
	}
	
	
}
