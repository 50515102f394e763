/*
 * Configures the six-column Exceptions table over ExceptionRecord rows. The column definitions,
 * header groups, cell values, comparisons and message-hiding code all address columns through the
 * COLUMN_ index constants. The Message column's visibility follows the exception grouping type:
 * the default grouping sets it when columns are styled, and configuration change events update it
 * later. The Throwing Class and Throwing Method cells come from the first stack trace entry of
 * each record.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.exception;

import com.dynatrace.diagnostics.core.analytics.ExceptionAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.ExceptionAnalyzerParameters.GroupingType;
import com.dynatrace.diagnostics.core.analytics.ExceptionRecord;
import com.dynatrace.diagnostics.portlets.diagnostics.DiagnosticsTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

public class ExceptionTableConfig extends DiagnosticsTableConfiguration<ExceptionRecord> {
	protected void initializeTable() {
		setTableParameters("Exceptions", 3);
	}

	/**
	 * The definitions appear in the same order as the COLUMN_ constants, from throwable class at 0
	 * to method at 5, so adding or moving a column here means updating those constants in step.
	 */
	protected void initializeColumns() {
		setColumn("Exception Class", 130, ColumnFormat.None, "throwable").setSortDirection(SortDirection.Up);
		setColumn("Message", 200, ColumnFormat.None, "message");
		setColumn("Agent", 130, ColumnFormat.None, "agent");
		setColumn("Count", 50, ColumnAlign.Right, ColumnFormat.Integer, "count").setSortDirection(SortDirection.Down);
		
		setColumn("Throwing Class", 150, ColumnFormat.None, "class");
		setColumn("Throwing Method", 150, ColumnFormat.None, "method");
	}
	
	@Override
	protected void styleTableColumnComponents() {
		// hide exception message when grouping by throwable class
		getColumnAt(COLUMN_MESSAGE).setHidden(ExceptionAnalyzerParameters.getDefaultGrouping() == ExceptionAnalyzerParameters.GroupingType.throwableClass);
	}

	public String getTableXmlTagName() {
		return "exceptions";
	}

	public String getRecordXmlTagName() {
		return "exception";
	}

	/**
	 * Column indices shared by getValueForColumn, compare, createColumnGroups and the code that
	 * hides the message column.
	 */
	public static final int COLUMN_THROWABLE_CLASS = 0;
	public static final int COLUMN_MESSAGE = 1;
	public static final int COLUMN_AGENT = 2;
	public static final int COLUMN_COUNT = 3;
	public static final int COLUMN_CLASS = 4;
	public static final int COLUMN_METHOD = 5;

	@Override
	public Object getValueForColumn(ExceptionRecord exceptionRecord, int columnIndex) {
		// Indices outside 0 to 5 yield the literal text "unknown column" rather than an exception.
		switch(columnIndex) {
			case COLUMN_THROWABLE_CLASS: return exceptionRecord.getThrowableClass();
			case COLUMN_MESSAGE: return exceptionRecord.getMessage();
			case COLUMN_AGENT: return exceptionRecord.getAgentName();
			case COLUMN_COUNT: return exceptionRecord.getCount();
			case COLUMN_CLASS: return getExceptionCauseClass(exceptionRecord);
			case COLUMN_METHOD: return getExceptionCauseMethod(exceptionRecord);
			default: return "unknown column";
		}
	}

	/**
	 * Returns the class of the first stack trace entry. Returns an empty string when there is no
	 * stack trace or an empty one.
	 */
	private String getExceptionCauseClass(ExceptionRecord exceptionRecord) {
		// Both guards are needed: a null array and an empty array each give an empty string before
		// index 0 is read.
		if (exceptionRecord.getStackTrace() == null)
			return ""; // empty
		if (exceptionRecord.getStackTrace().length == 0)
			return ""; // empty
		return exceptionRecord.getStackTrace()[0].getClassName(); 
	}

	/**
	 * Follows the same rules as getExceptionCauseClass but returns the method name of the first
	 * stack trace entry.
	 */
	private String getExceptionCauseMethod(ExceptionRecord exceptionRecord) {
		if (exceptionRecord.getStackTrace() == null)
			return ""; // empty
		if (exceptionRecord.getStackTrace().length == 0)
			return ""; // empty
		return exceptionRecord.getStackTrace()[0].getMethodName(); 
	}

	@Override
	protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
		// define column groups for tabs in table header
		TableColumnGroup groupMain = new TableColumnGroup("main", "Exception Details");
		groupMain.addToList(columns.get(COLUMN_AGENT),	"Name of the dynaTrace Agent that recorded the instantiation of the exception.");
		groupMain.addToList(columns.get(COLUMN_CLASS),	"Full qualified name of the throwable class which was used to initialize the new instantiated throwable class.");
		groupMain.addToList(columns.get(COLUMN_METHOD),	"Signature of the method used to instantiate the throwable.");
		groupMain.addToList(columns.get(COLUMN_COUNT),	"Number of times an instance of this particular throwable, with this message, has been instantiated.");
		
		TableColumnGroup groupValues = new TableColumnGroup("Exception", "Exception Details");
		groupValues.addToList(columns.get(COLUMN_THROWABLE_CLASS),	"Class which instantiated the exception.");
		groupValues.addToList(columns.get(COLUMN_MESSAGE),	"Message of the instantiated exception.");
		
		groups.add(groupMain);
		groups.add(groupValues);
	}

	@Override
	public int compare(ExceptionRecord e1, ExceptionRecord e2, int columnIndex) {
		switch (columnIndex) {
			case COLUMN_AGENT:   		return CompareUtils.compareString(e1.getAgentName(), e2.getAgentName());
			case COLUMN_CLASS:			return CompareUtils.compareString(e1.getClassName(), e2.getClassName());
			case COLUMN_COUNT:			return CompareUtils.compareInt(e1.getCount(), e2.getCount());
			case COLUMN_MESSAGE:		return CompareUtils.compareString(e1.getMessage(), e2.getMessage());
			case COLUMN_METHOD:			return CompareUtils.compareString(e1.getMethodName(), e2.getMethodName());
			case COLUMN_THROWABLE_CLASS:	return CompareUtils.compareString(e1.getThrowableClass(), e2.getThrowableClass());
		}	
		
		return 0;
	}
	
	@Override
	 public void handleConfigurationChangeEvent(PropertyChangeEvent event) {
		 if (event.getSource() instanceof ExceptionAnalyzerParameters) {
			 GroupingType type = (GroupingType)event.getNewValue();
			 getColumnAt(COLUMN_MESSAGE).setHidden(type == ExceptionAnalyzerParameters.GroupingType.throwableClass);
		 }
		 fireBulkChangeFinished();
	}
}
