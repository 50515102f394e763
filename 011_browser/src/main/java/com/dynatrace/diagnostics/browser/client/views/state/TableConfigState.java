/*
 * Snapshot of a table's layout: the sort column and direction, the column order array, and one
 * TableColumnState per column. The static getState builds a snapshot from a TableConfiguration.
 * setState writes the order and per-column values back into another configuration, matching
 * columns by position.
 */
package com.dynatrace.diagnostics.browser.client.views.state;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

import java.util.ArrayList;
import java.util.List;

public class TableConfigState {
  private int columnIndexToSort;

  private SortDirection sortDirection;

  private int[] columnOrder;

  /**
   * Position i in this list matches column i of the configuration the snapshot was taken from.
   */
  private List<TableColumnState> columns;

  public TableConfigState() {
    columns = new ArrayList<TableColumnState>();
  }

  public void setColumnIndexToSort(int columnIndexToSort) {
    this.columnIndexToSort = columnIndexToSort;
  }

  public int getColumnIndexToSort() {
    return columnIndexToSort;
  }

  public void setSortDirection(SortDirection sortDirection) {
    this.sortDirection = sortDirection;
  }

  public SortDirection getSortDirection() {
    return sortDirection;
  }

  /**
   * The setter stores the array reference it is given.
   */
  public void setColumnOder(int[] columnOrder) {
    this.columnOrder = columnOrder;
  }

  public int[] getColumnOrder() {
    return columnOrder;
  }

  public TableColumnState getColumnAt(int i) {
    return columns.get(i);
  }

  public void addColumn(TableColumnState columnState) {
    columns.add(columnState);
  }

  public static TableConfigState getState(TableConfiguration<?> tableConfig, int sortIndex, SortDirection sortDirection) {
    TableConfigState tableState = new TableConfigState();
    tableState.setColumnIndexToSort(sortIndex);
    tableState.setSortDirection(sortDirection);
    // The order array is stored exactly as the configuration returns it.
    tableState.setColumnOder(tableConfig.getColumnOrder());

    // Adds one column state per configuration column, in index order. A three-column table
    // therefore yields three entries.
    for (int i = 0; i < tableConfig.getColumnCount(); i++) {
      TableColumnComponent columnConfig = tableConfig.getColumnAt(i);
      TableColumnState columnState = new TableColumnState();
      columnState.setIndex(columnConfig.getIndex());
      columnState.setWidth(columnConfig.getWidth());
      columnState.setHidden(columnConfig.isHidden());
      columnState.setSortDirection(columnConfig.getSortDirection());

      tableState.addColumn(columnState);
    }

    return tableState;
  }

  /**
   * Restores the column order first, then each column by position. The snapshot needs at least as
   * many columns as the target configuration. For example, a three-column snapshot applied to a
   * four-column configuration fails at i = 3 with IndexOutOfBoundsException from List.get.
   */
  public void setState(TableConfiguration<?> tableConfig) {
    tableConfig.setTableColumnOder(getColumnOrder());

    for (int i = 0; i < tableConfig.getColumnCount(); i++) {
      TableColumnComponent columnConfig = tableConfig.getColumnAt(i);
      TableColumnState columnState = getColumnAt(i);

      // Index, width, hidden flag and sort direction are written in the same order getState read
      // them.
      columnConfig.setIndex(columnState.getIndex());
      columnConfig.setWidth(columnState.getWidth());
      columnConfig.setHidden(columnState.isHidden());
      columnConfig.setSortDirection(columnState.getSortDirection());
    }
  }
}
