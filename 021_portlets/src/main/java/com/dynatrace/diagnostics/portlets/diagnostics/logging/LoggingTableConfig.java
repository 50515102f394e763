/*
 * Describes how logging records appear as a table of seven columns registered in index order. The
 * same COLUMN_ constants drive value lookup, sorting and grouping, so each constant must match the
 * position of its setColumn call. The table is named "logging", is written to XML under the logs
 * and log tags, and its columns are split into two labeled groups.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.logging;

import com.dynatrace.diagnostics.core.analytics.LoggingRecord;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.util.ArrayList;

/**
 * Class for creating tables with logging records as rows.
 */
public class LoggingTableConfig extends TableConfiguration<LoggingRecord>
{
	/**
	 * Column indices, which double as positions in the inherited columns list that
	 * initializeColumns fills in exactly this order.
	 */
	public static final int COLUMN_NAME = 0;
	public static final int COLUMN_SEVERITY = 1;
	public static final int COLUMN_MESSAGE = 2;
	public static final int COLUMN_AGENT = 3;
	public static final int COLUMN_COUNT = 4;
	public static final int COLUMN_CLASS = 5;
	public static final int COLUMN_METHOD = 6;

	@Override
	protected void initializeTable()
	{
		setTableParameters("logging", 0);
	}

	@Override
	protected void initializeColumns()
	{
		// Each call appends one column, so this order defines indices 0 to 6; moving a line here
		// requires renumbering the constants, or values, sorting and groups would point at the
		// wrong column.
		setColumn("Name", 80, TableColumnComponent.ColumnFormat.None, "name"); //$NON-NLS-1$ //$NON-NLS-2$
		setColumn("Severity", 80, TableColumnComponent.ColumnFormat.None, "severity"); //$NON-NLS-1$ //$NON-NLS-2$
		setColumn("Message", 200, TableColumnComponent.ColumnFormat.None, "message"); //$NON-NLS-1$ //$NON-NLS-2$
		setColumn("Agent", 130, TableColumnComponent.ColumnFormat.None, "agent"); //$NON-NLS-1$ //$NON-NLS-2$
		// Count is the only right-aligned, integer-formatted column, which matches its numeric
		// comparison in compare.
		setColumn("Count", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "count"); //$NON-NLS-1$ //$NON-NLS-2$
		setColumn("Class", 130, TableColumnComponent.ColumnFormat.None, "class"); //$NON-NLS-1$ //$NON-NLS-2$
		setColumn("Method", 130, TableColumnComponent.ColumnFormat.None, "method"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getTableXmlTagName()
	{
		return "logs"; //$NON-NLS-1$
	}

	@Override
	public String getRecordXmlTagName()
	{
		return "log"; //$NON-NLS-1$
	}

	@Override
	public Object getValueForColumn(LoggingRecord loggingRecord, int columnIndex)
	{
		// Maps a column index to the matching record getter.
		switch (columnIndex)
		{
			case COLUMN_NAME:
				return loggingRecord.getLoggerName();
			case COLUMN_SEVERITY:
				return loggingRecord.getSeverityAsString();
			case COLUMN_MESSAGE:
				return loggingRecord.getMessage();
			case COLUMN_AGENT:
				return loggingRecord.getAgentName();
			case COLUMN_COUNT:
				return loggingRecord.getCount();
			case COLUMN_CLASS:
				return loggingRecord.getClassName();
			case COLUMN_METHOD:
				return loggingRecord.getMethodName();
		}
		// An index outside 0 to 6 yields this placeholder text instead of throwing, so a bad index
		// shows up as that text in the cell.
		return "unknown column"; //$NON-NLS-1$
	}

	@Override
	public Object getValueForColumnUntyped(Object record, int column)
	{
		// The cast is unchecked; a record of any other type raises ClassCastException.
		return getValueForColumn((LoggingRecord)record, column);
	}

	@Override
	public int compare(LoggingRecord methodCallRecord1, LoggingRecord methodCallRecord2, int columnIndex)
	{
		// Text columns are compared with compareString while Count uses compareInt, so a count of
		// 9 sorts before 10 rather than after it as it would as text.
		switch (columnIndex)
		{
			case COLUMN_NAME:
				return CompareUtils.compareString(methodCallRecord1.getLoggerName(), methodCallRecord2.getLoggerName());
			case COLUMN_SEVERITY:
				return CompareUtils.compareString(methodCallRecord1.getSeverityAsString(), methodCallRecord2.getSeverityAsString());
			case COLUMN_MESSAGE:
				return CompareUtils.compareString(methodCallRecord1.getMessage(), methodCallRecord2.getMessage());
			case COLUMN_AGENT:
				return CompareUtils.compareString(methodCallRecord1.getAgentName(), methodCallRecord2.getAgentName());
			case COLUMN_COUNT:
				return CompareUtils.compareInt(methodCallRecord1.getCount(), methodCallRecord2.getCount());
			case COLUMN_CLASS:
				return CompareUtils.compareString(methodCallRecord1.getClassName(), methodCallRecord2.getClassName());
			case COLUMN_METHOD:
				return CompareUtils.compareString(methodCallRecord1.getMethodName(), methodCallRecord2.getMethodName());
		}
		// An unknown index treats every pair of records as equal.
		return 0;
	}

	@Override
	public String getTableName()
	{
		return "Logging"; //$NON-NLS-1$
	}

	@SuppressWarnings("nls")
	@Override
	protected void createColumnGroups(ArrayList<TableColumnGroup> columnGroups)
	{
		// Method, class, agent and count go into the "main" group and the other three columns into
		// the second group, so each of the seven columns lands in exactly one group.
		TableColumnGroup mainGroup = new TableColumnGroup("main", "Logging Details");
		// Group membership follows its own order, independent of the column indices.
		mainGroup.addToList(columns.get(COLUMN_METHOD),
				"Name of the method that issued the logging event.");
		mainGroup.addToList(columns.get(COLUMN_CLASS),
				"Full qualified name of the class that issued the logging event.");
		mainGroup.addToList(columns.get(COLUMN_AGENT),
				"Name of the dynaTrace Agent that recorded the logging event.");
		mainGroup.addToList(columns.get(COLUMN_COUNT),
				"The number of times a logging event from this particular logger with its severity and message string was issued by this particular method.");

		TableColumnGroup loggingGroup = new TableColumnGroup("Logging", "Logging Details");
		loggingGroup.addToList(columns.get(COLUMN_NAME), "User defined name of the Logger.");
		loggingGroup.addToList(columns.get(COLUMN_SEVERITY),
				"Severity level assigned to this logging message.");
		loggingGroup.addToList(columns.get(COLUMN_MESSAGE),
				"Message string received by the logging framework.");
		// Groups are appended main first, then the logging group.
		columnGroups.add(mainGroup);
		columnGroups.add(loggingGroup);
	}
}
