package com.dynatrace.diagnostics.portlets.thread;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadStackFrameInfo;

import java.util.ArrayList;

/**
 * Represents the table configuration for the thread dump stack trace portlet.
 */
public class ThreadDumpStackTableConfig extends TableConfiguration<ThreadStackFrameInfo> {

	/**
	 * These indices follow the order of the setColumn calls in initializeColumns. Value lookup,
	 * compare and the column groups all depend on them.
	 */
	private static final int COLUMN_ID = 0;
	private static final int COLUMN_CLASS_NAME = 1;
	private static final int COLUMN_METHOD_NAME = 2;
	private static final int COLUMN_LINE_NUMBER = 3;
	private static final int COLUMN_FILE_NAME = 4;

	/**
	 * Initializes the common table parameters.
	 */
	@Override
	protected void initializeTable() {
		setTableParameters("Stack Trace", 0);
	}

	/**
	 * Initializes the table columns.
	 */
	@Override
	protected void initializeColumns() {
		// The "#" column sits at index 0 and is the only column given a sort direction (Up),
		// ascending by frame id.
		setColumn("#",30,TableColumnComponent.ColumnAlign.Right,TableColumnComponent.ColumnFormat.Integer, TableColumnComponent.SortDirection.Up);
		setColumn("Class",400,TableColumnComponent.ColumnFormat.None);
		setColumn("Method",100,TableColumnComponent.ColumnFormat.None);
		setColumn("Line",40,TableColumnComponent.ColumnAlign.Right,TableColumnComponent.ColumnFormat.Integer);
		setColumn("Source File",100,TableColumnComponent.ColumnFormat.None);
	}

	/**
	 * Return value for the specified column of the given data object.
	 * @param threadStackTraceRecord ThreadStackFrameInfo data object
	 * @param columnIndex column index
	 * @return Value for the specified column
	 */
	@Override
	public Object getValueForColumn(ThreadStackFrameInfo threadStackTraceRecord, int columnIndex) {
		switch (columnIndex) {
			// The "#" column shows this value, and compare orders it as an int.
			case COLUMN_ID : return threadStackTraceRecord.getId(); 
			case COLUMN_CLASS_NAME : return threadStackTraceRecord.getClassName();
			case COLUMN_METHOD_NAME : return threadStackTraceRecord.getMethodName();
			case COLUMN_LINE_NUMBER : return threadStackTraceRecord.getLineNumber();
			case COLUMN_FILE_NAME : return threadStackTraceRecord.getFileName();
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
		return getValueForColumn((ThreadStackFrameInfo)element, columnIndex);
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
	public int compare(ThreadStackFrameInfo e1, ThreadStackFrameInfo e2, int columIndex) {
		switch (columIndex) {
			case COLUMN_ID : return CompareUtils.compareInt(e1.getId(),e2.getId()); 
			case COLUMN_CLASS_NAME : return CompareUtils.compareString(e1.getClassName(), e2.getClassName()); 
			case COLUMN_METHOD_NAME : return CompareUtils.compareString(e1.getMethodName(), e2.getMethodName()); 
			// Line numbers compare as ints, so 9 sorts before 10; class, method and file columns
			// compare as strings.
			case COLUMN_LINE_NUMBER : return CompareUtils.compareInt(e1.getLineNumber(), e2.getLineNumber()); 
			case COLUMN_FILE_NAME : return CompareUtils.compareString(e1.getFileName(), e2.getFileName());
		}
		// An index outside 0–4 makes every pair compare as equal.
		return 0;
	}	


	/**
	 * Returns the name of the table for the scripts.
	 * @return name of the table for the scripts
	 */
	@Override
	public String getTableName() {
		// Same text as the title passed in initializeTable.
		return "Stack Trace";
	}
	
	/**
	 * Creates the columngroups for the reports.
	 */
	@Override
	protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
		// add main column group to the list
		TableColumnGroup groupMain = new TableColumnGroup("main", "Thread Stack Trace Details");
		// Each constant picks its column from columns in setColumn order and pairs it with its
		// description text.
		groupMain.addToList(columns.get(COLUMN_ID),"Number of the stack trace elements.");
		groupMain.addToList(columns.get(COLUMN_CLASS_NAME),"Fully-qualified name of the class which contains the method that produced the stack trace element.");
		groupMain.addToList(columns.get(COLUMN_METHOD_NAME),"Name of the method.");
		groupMain.addToList(columns.get(COLUMN_LINE_NUMBER),"Line number of the source file which is currently executed.");
		groupMain.addToList(columns.get(COLUMN_FILE_NAME),"Name of the source file of the executed method.");
		groups.add(groupMain);
	}

}
