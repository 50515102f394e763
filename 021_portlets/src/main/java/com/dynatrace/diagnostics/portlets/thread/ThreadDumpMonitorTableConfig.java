package com.dynatrace.diagnostics.portlets.thread;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadMonitorInfo;

import java.util.ArrayList;

/**
 * Represents the table configuration for the thread dump monitor portlet.
 */
public class ThreadDumpMonitorTableConfig extends TableConfiguration<ThreadMonitorInfo> {

	/**
	 * These indices follow the order of the setColumn calls in initializeColumns.
	 * getValueForColumn, compare and createColumnGroups all look columns up by them, so reordering
	 * columns means renumbering here too.
	 */
	private static final int COLUMN_ID = 0;
	private static final int COLUMN_CLASS_NAME = 1;
	private static final int COLUMN_ENTRY_COUNT = 2;
	private static final int COLUMN_WAITER_COUNT = 3;
	private static final int COLUMN_NOTIFY_WAITER_COUNT = 4;
	
	/**
	 * Initializes the common table parameters.
	 */
	@Override
	protected void initializeTable() {
		setTableParameters("Owned Monitors", 0);
	}

	/**
	 * Initializes the table columns.
	 */
	@Override
	protected void initializeColumns() {

		// Registered first so it gets index 0 (COLUMN_ID). It is the only column given a sort
		// direction (Down).
		setColumn("Object",70,TableColumnComponent.ColumnAlign.Right,TableColumnComponent.ColumnFormat.Integer, TableColumnComponent.SortDirection.Down);
		setColumn("Class",400,TableColumnComponent.ColumnFormat.None);
		setColumn("Entry Count",60,TableColumnComponent.ColumnAlign.Right,TableColumnComponent.ColumnFormat.Integer);
		setColumn("Waiter Count",60,TableColumnComponent.ColumnAlign.Right,TableColumnComponent.ColumnFormat.Integer);
		setColumn("Notify Waiter Count",60,TableColumnComponent.ColumnAlign.Right,TableColumnComponent.ColumnFormat.Integer);
	}

	/**
	 * Return value for the specified column of the given data object.
	 * @param threadMonitorRecord ThreadMonitorRecord data object
	 * @param columnIndex column index
	 * @return Value for the specified column
	 */
	@Override
	public Object getValueForColumn(ThreadMonitorInfo threadMonitorRecord, int columnIndex) {
		// Each case must return the value of the same field that compare uses for that index, so
		// the shown value and the sort order agree.
		switch (columnIndex) {
			case COLUMN_ID : return threadMonitorRecord.getObjectId(); 
			case COLUMN_CLASS_NAME : return threadMonitorRecord.getClassName();
			case COLUMN_ENTRY_COUNT : return threadMonitorRecord.getEntryCount();
			case COLUMN_WAITER_COUNT : return threadMonitorRecord.getWaiterCount();
			case COLUMN_NOTIFY_WAITER_COUNT : return threadMonitorRecord.getNotifyWaiterCount();
		}
		return "unknown column";	// this value is unreachable normally
	}
    
	
	/**
	 * Return value for the specified column of the given data object.
	 * @param element to display
	 * @param columnIndex column index
	 * @return Value for the specified column
	 */
	@Override
	public Object getValueForColumnUntyped(Object element, int columnIndex) {
		return getValueForColumn((ThreadMonitorInfo)element, columnIndex);
	}

	
	/**
	 * Compares two elements for sorting.
	 * @param e1 element 1
	 * @param e2 element 2
	 * @param columIndex column index
	 * @return -1 if element 1 should be before element 2<br>
	 * 1 if element 2 should be before element 1<br>
	 * 0 if the elements are equal
	 */
	@Override
	public int compare(ThreadMonitorInfo e1, ThreadMonitorInfo e2, int columIndex) {
		switch (columIndex) {
			case COLUMN_ID : return CompareUtils.compareInt(e1.getObjectId(),e2.getObjectId()); 
			case COLUMN_CLASS_NAME : return CompareUtils.compareString(e1.getClassName(), e2.getClassName()); 
			case COLUMN_ENTRY_COUNT : return CompareUtils.compareInt(e1.getEntryCount(), e2.getEntryCount()); 
			case COLUMN_WAITER_COUNT : return CompareUtils.compareInt(e1.getWaiterCount(), e2.getWaiterCount()); 
			case COLUMN_NOTIFY_WAITER_COUNT : return CompareUtils.compareInt(e1.getNotifyWaiterCount(), e2.getNotifyWaiterCount()); 
		}
		// An index outside 0–4 makes every pair compare as equal, so sorting by it imposes no
		// order.
		return 0;
	}	

	/**
	 * Creates the columngroups for the reports.
	 */
	@Override
	protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
		// add main column group to the list
		TableColumnGroup groupMain = new TableColumnGroup("main", "Thread Monitor Details");
		// columns is filled in setColumn order, so these constants pick the right entry; each
		// column is paired with its description text for the report.
		groupMain.addToList(columns.get(COLUMN_ID),"ID of the Object.");
		groupMain.addToList(columns.get(COLUMN_CLASS_NAME),"Name of the monitor class.");
		groupMain.addToList(columns.get(COLUMN_ENTRY_COUNT),"How many times the monitor was entered in this thread.");
		groupMain.addToList(columns.get(COLUMN_WAITER_COUNT),"Number of threads are waiting to gain this monitor.");
		groupMain.addToList(columns.get(COLUMN_NOTIFY_WAITER_COUNT),"Number of threads waiting to be notified by this monitor.");
		groups.add(groupMain);
	}

}
