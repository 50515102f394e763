/*
 * Mutable holder of one column's saved index, width, hidden flag and sort direction.
 * TableConfigState fills one per column in getState and reads them back in setState. Until set,
 * the fields keep Java defaults: 0, 0, false and null.
 */
package com.dynatrace.diagnostics.browser.client.views.state;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;

public class TableColumnState {

  private int index;

  private int width;

  private boolean isHidden;

  private SortDirection sortDirection;

  public void setIndex(int index) {
    this.index = index;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public void setHidden(boolean isHidden) {
    this.isHidden = isHidden;
  }

  public void setSortDirection(SortDirection sortDirection) {
    this.sortDirection = sortDirection;
  }
  
  public int getIndex() {
    return index;
  }

  public int getWidth() {
    return width;
  }

  public boolean isHidden() {
    return isHidden;
  }

  public SortDirection getSortDirection() {
    return sortDirection;
  }
}
