/*
 * Configures the Naming Services table for lookup records. It defines fourteen columns, supplies
 * each cell's value, icon and tooltip, sorts rows per column, and groups the columns for display.
 * Every per-column method switches on the same index constants, which must match the order in
 * which initializeColumns calls setColumn. Records may be plain or differential: compare sorts
 * differential rows by the percentage figures of their DifferentialStatCounter counters.
 * calculateRecordDifferential and getObjectKeyForDiffing hand the building and keying of
 * differential records to DifferentiableJNDIRecord. styleTableColumnComponents and
 * createColumnGroups read columns back by index, so they need the list already filled.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.jndi;

import com.dynatrace.diagnostics.core.analytics.DifferentiableJNDIRecord;
import com.dynatrace.diagnostics.core.analytics.DifferentiableRecord;
import com.dynatrace.diagnostics.core.analytics.DifferentialStatCounter;
import com.dynatrace.diagnostics.core.analytics.JNDIRecord;
import com.dynatrace.diagnostics.portlets.diagnostics.differential.DifferentialTableConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.ValueGroup;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.util.ArrayList;

public class JNDITableConfig extends DifferentialTableConfig<JNDIRecord> {
	
	// columns
	public static final int COLUMN_PLATFORM = 0;
	/**
	 * Each index is the position of its setColumn call in initializeColumns. Reordering those
	 * calls without renumbering here shifts every value, sort, icon, tooltip and group onto the
	 * wrong column.
	 */
	private static final int COLUMN_LOOKUPNAME = 1;
	private static final int COLUMN_METHOD = 2;
	private static final int COLUMN_CLASS = 3;
	private static final int COLUMN_AGENT = 4;
	
	/**
	 * The numeric indices 5 through 13 are protected so subclasses can address the count and time
	 * columns; they follow the five descriptive columns.
	 */
	protected static final int COLUMN_COUNT = 5;
	
	protected static final int COLUMN_TIME_AVG = 6;
	protected static final int COLUMN_TIME_SUM = 7;
	
	protected static final int COLUMN_CPUTIME_AVG = 8;
	protected static final int COLUMN_CPUTIME_SUM = 9;
	
	protected static final int COLUMN_EXEC_TIME_AVG = 10;
	protected static final int COLUMN_EXEC_TIME_SUM = 11;
	
	protected static final int COLUMN_EXEC_CPUTIME_AVG = 12;
	protected static final int COLUMN_EXEC_CPUTIME_SUM = 13;

	@Override
	protected void initializeTable() {
		// The title repeats the string returned by getTableName, so keep the two equal when
		// changing either.
		setTableParameters("Naming Services", 2);
	}

	@Override
	protected void styleTableColumnComponents() {

		// The platform column is created with an empty header and width 20, so it gets a readable
		// alternative header here, and fixing its size keeps the narrow icon column from being
		// stretched. columns.get needs the list already filled by initializeColumns.
		columns.get(COLUMN_PLATFORM).setAlternativeHeaderText("Platform");
		columns.get(COLUMN_PLATFORM).setResizeable(false);
	}

	@Override
	protected void initializeColumns() {
		// The empty header and width 20 suit a column that shows the platform icon from
		// getImageReferenceForColumn rather than wide text.
		setColumn("", 20, ColumnFormat.None, "platform");
		setColumn("Lookup Name", 130, ColumnFormat.None, "name");
		setColumn("Method", 130, ColumnFormat.None, "method");
		setColumn("Class", 130, ColumnFormat.None, "class");
		setColumn("Agent", 130, ColumnFormat.None, "agent");
				
		// Numeric columns are right aligned; count uses Integer format and every time column uses
		// Decimal, in milliseconds per the headers.
		setColumn("Count", 80, ColumnAlign.Right, ColumnFormat.Integer, "count");
		
		setColumn("Total Avg [ms]", 80, ColumnAlign.Right, ColumnFormat.Decimal, "time_avg");
		setColumn("Total Sum [ms]", 80, ColumnAlign.Right, ColumnFormat.Decimal, "time_sum");
		
		setColumn("CPU Avg [ms]", 80, ColumnAlign.Right, ColumnFormat.Decimal, "cpu_avg");
		setColumn("CPU Sum [ms]", 80, ColumnAlign.Right, ColumnFormat.Decimal, "cpu_sum");
		
		setColumn("Exec Avg [ms]", 80, ColumnAlign.Right, ColumnFormat.Decimal, "exec_avg");
		setColumn("Exec Sum [ms]", 80, ColumnAlign.Right, ColumnFormat.Decimal, "exec_sum");
		
		setColumn("CPU Exec Avg [ms]", 80, ColumnAlign.Right, ColumnFormat.Decimal, "exec_cpu_avg");
		setColumn("CPU Exec Sum [ms]", 80, ColumnAlign.Right, ColumnFormat.Decimal, "exec_cpu_sum");
	}

	@Override
	public String getTableXmlTagName() {
		return "lookups";
	}

	@Override
	public String getRecordXmlTagName() {
		return "lookup";
	}

	@Override
	public Object getValueForColumn(final JNDIRecord jndiRecord, final int columnIndex) {
		// Descriptive columns read record fields directly. Numeric columns pass the chosen counter
		// and the column index to the inherited getCountValue, getAvgValue or getSumValue, which
		// produce the displayed number; for example, index 7 (COLUMN_TIME_SUM) yields getSumValue
		// of the total-time counter.
		switch (columnIndex) {
			case COLUMN_PLATFORM:
				return resolvePlatform(jndiRecord);
			case COLUMN_LOOKUPNAME:
				return jndiRecord.getLookupName();
			case COLUMN_METHOD:
				return jndiRecord.getMethodName();
			case COLUMN_CLASS:
				return jndiRecord.getClassName();
			case COLUMN_AGENT:
				return jndiRecord.getAgentName();
			case COLUMN_COUNT:		
				return getCountValue(jndiRecord.getCounter(), columnIndex);				
			    
			case COLUMN_TIME_AVG:				
				return getAvgValue(jndiRecord.getCounterTotalTime(), columnIndex);
			
			case COLUMN_TIME_SUM:			
				return getSumValue(jndiRecord.getCounterTotalTime(), columnIndex);
			case COLUMN_CPUTIME_AVG:				
				return getAvgValue(jndiRecord.getCounterTotalCpuTime(), columnIndex);
			case COLUMN_CPUTIME_SUM:				
				return getSumValue(jndiRecord.getCounterTotalCpuTime(), columnIndex);
			case COLUMN_EXEC_TIME_AVG:				
				return getAvgValue(jndiRecord.getCounterExecTime(), columnIndex);
			case COLUMN_EXEC_TIME_SUM:				
				return getSumValue(jndiRecord.getCounterExecTime(), columnIndex);
			case COLUMN_EXEC_CPUTIME_AVG:				
				return getAvgValue(jndiRecord.getCounterExecCpuTime(), columnIndex);
			case COLUMN_EXEC_CPUTIME_SUM:				
				return getSumValue(jndiRecord.getCounterExecCpuTime(), columnIndex);
		}
		
		// Indices outside 0..13 fall through to a marker string instead of throwing, so a bad
		// index shows up as text in the cell.
		return "unknown column";
	}

	@Override
	public Object getValueForColumnUntyped(final Object obj, final int columnIndex) {
		// The cast throws ClassCastException when obj is not a JNDIRecord; null passes the cast
		// and reaches getValueForColumn.
		return getValueForColumn((JNDIRecord)obj, columnIndex);
	}

	@Override
	public int compare(final JNDIRecord e1, final JNDIRecord e2, final int columnIndex) {
		// Only e1 is checked, so when it is differential, e2 is treated as differential too. The
		// numeric cases cast both records' counters to DifferentialStatCounter, which throws
		// ClassCastException if either counter is another type. Those columns then sort by the
		// counter's Pct figures, not by the raw count or time.
		if (e1 instanceof DifferentiableJNDIRecord) {
			switch (columnIndex) {
				case COLUMN_PLATFORM:
					// Text and platform comparisons are identical in both branches; platform sorts
					// by the integer tech type, not by the displayed platform.
					return CompareUtils.compareInt(e1.getTechType(), e2.getTechType());
				case COLUMN_LOOKUPNAME:
					return CompareUtils.compareString(e1.getLookupName(), e2.getLookupName());
				case COLUMN_METHOD:
					return CompareUtils.compareString(e1.getMethodName(), e2.getMethodName());
				case COLUMN_CLASS:
					return CompareUtils.compareString(e1.getClassName(), e2.getClassName());
				case COLUMN_AGENT:
					return CompareUtils.compareString(e1.getAgentName(), e2.getAgentName());
				case COLUMN_COUNT:
					return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getCounter()).getCountPct(),
							((DifferentialStatCounter) e2.getCounter()).getCountPct());
				case COLUMN_TIME_AVG:
					return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getCounterTotalTime()).getAvgPct(),
							((DifferentialStatCounter) e2.getCounterTotalTime()).getAvgPct());
				case COLUMN_TIME_SUM:
					return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getCounterTotalTime()).getSumPct(),
							((DifferentialStatCounter) e2.getCounterTotalTime()).getSumPct());
				case COLUMN_CPUTIME_AVG:
					return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getCounterTotalCpuTime()).getAvgPct(),
							((DifferentialStatCounter) e2.getCounterTotalCpuTime()).getAvgPct());
				case COLUMN_CPUTIME_SUM:
					return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getCounterTotalCpuTime()).getSumPct(),
							((DifferentialStatCounter) e2.getCounterTotalCpuTime()).getSumPct());
				case COLUMN_EXEC_TIME_AVG:
					return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getCounterExecTime()).getAvgPct(),
							((DifferentialStatCounter) e2.getCounterExecTime()).getAvgPct());
				case COLUMN_EXEC_TIME_SUM:
					return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getCounterExecTime()).getSumPct(),
							((DifferentialStatCounter) e2.getCounterExecTime()).getSumPct());
				case COLUMN_EXEC_CPUTIME_AVG:
					return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getCounterExecCpuTime()).getAvgPct(),
							((DifferentialStatCounter) e2.getCounterExecCpuTime()).getAvgPct());
				case COLUMN_EXEC_CPUTIME_SUM:
					return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getCounterExecCpuTime()).getSumPct(),
							((DifferentialStatCounter) e2.getCounterExecCpuTime()).getSumPct());
			}
		} else {
			// Plain records sort by raw counts and millisecond values.
			switch (columnIndex) {
				case COLUMN_PLATFORM:
					return CompareUtils.compareInt(e1.getTechType(), e2.getTechType());
				case COLUMN_LOOKUPNAME:
					return CompareUtils.compareString(e1.getLookupName(), e2.getLookupName());
				case COLUMN_METHOD:
					return CompareUtils.compareString(e1.getMethodName(), e2.getMethodName());
				case COLUMN_CLASS:
					return CompareUtils.compareString(e1.getClassName(), e2.getClassName());
				case COLUMN_AGENT:
					return CompareUtils.compareString(e1.getAgentName(), e2.getAgentName());
				case COLUMN_COUNT:
					return CompareUtils.compareInt(e1.getCount(), e2.getCount());
				case COLUMN_TIME_AVG:
					return CompareUtils.compareDouble(e1.getTotalTimeAvg(), e2.getTotalTimeAvg());
				case COLUMN_TIME_SUM:
					return CompareUtils.compareDouble(e1.getTotalTimeSum(), e2.getTotalTimeSum());
				case COLUMN_CPUTIME_AVG:
					return CompareUtils.compareDouble(e1.getTotalCpuTimeAvg(), e2.getTotalCpuTimeAvg());
				case COLUMN_CPUTIME_SUM:
					return CompareUtils.compareDouble(e1.getTotalCpuTimeSum(), e2.getTotalCpuTimeSum());
				case COLUMN_EXEC_TIME_AVG:
					return CompareUtils.compareDouble(e1.getExecTimeAvg(), e2.getExecTimeAvg());
				case COLUMN_EXEC_TIME_SUM:
					return CompareUtils.compareDouble(e1.getExecTimeSum(), e2.getExecTimeSum());
				case COLUMN_EXEC_CPUTIME_AVG:
					return CompareUtils.compareDouble(e1.getExecCpuTimeAvg(), e2.getExecCpuTimeAvg());
				case COLUMN_EXEC_CPUTIME_SUM:
					return CompareUtils.compareDouble(e1.getExecCpuTimeSum(), e2.getExecCpuTimeSum());
			}
		}

		// Unknown indices report the two records as equal.
		return 0;
	}

	@Override
	public String getTableName() {
		return "Naming Services";
	}

	@Override
	protected void createColumnGroups(final ArrayList<TableColumnGroup> groups) {
		// first group
		TableColumnGroup groupMain = new TableColumnGroup("main", "Naming Services Details");
			// The main group lists lookup name after agent, an order independent of the column
			// indices, and each entry carries its description text.
			groupMain.addToList(columns.get(COLUMN_PLATFORM), "Platform this record was collected from.");
			groupMain.addToList(columns.get(COLUMN_METHOD), "Method of the Naming Service component which was called to perform the Name Lookup. ");
			groupMain.addToList(columns.get(COLUMN_CLASS), "Class of the Naming Service component that provides the method used to perform the Name Lookup.");
			groupMain.addToList(columns.get(COLUMN_AGENT), "Name of the dynaTrace Agent that reported the Name Lookup invocation.");
			groupMain.addToList(columns.get(COLUMN_LOOKUPNAME), "Qualified Lookup Name of the requested object.");
			groupMain.addToList(columns.get(COLUMN_COUNT), "The number of times this particular Naming Service method with this particular Lookup Name has been "
					+ "called or executed.");
			
		// time
		final String[] values = {"Avg", "Sum"};
		// One ValueGroup with the values Avg and Sum is shared by all four time groups. Each group
		// adds its avg column before its sum column, the same order as the values, and registers
		// with the unit ms and a description.
		ValueGroup timeValueGroup = new ValueGroup("Time Details", values);
		TableColumnGroup groupTime = new TableColumnGroup("Time", "Time Details");
			groupTime.addToList(columns.get(COLUMN_TIME_AVG));
			groupTime.addToList(columns.get(COLUMN_TIME_SUM));
			timeValueGroup.addValueColumns("Time", "ms", "Overall time spent to execute the Naming Service lookup.", groupTime);		
		// CPU time
		TableColumnGroup groupCpuTime = new TableColumnGroup("CPU Time", "CPU Time Details");
			groupCpuTime.addToList(columns.get(COLUMN_CPUTIME_AVG));
			groupCpuTime.addToList(columns.get(COLUMN_CPUTIME_SUM));
			timeValueGroup.addValueColumns("CPU Time", "ms", "Overall required CPU time spent to execute the Naming Service lookup.", groupCpuTime);		
		// execution time
		TableColumnGroup groupExecTime = new TableColumnGroup("Execution Time", "Execution Time Details");
			groupExecTime.addToList(columns.get(COLUMN_EXEC_TIME_AVG));
			groupExecTime.addToList(columns.get(COLUMN_EXEC_TIME_SUM));
			timeValueGroup.addValueColumns("Execution Time", "ms", "Overall time spent to execute the Naming Service lookup, excluding time spent in nested method calls.", 
					groupExecTime);			
		// execution CPU time
		TableColumnGroup groupCpuExecTime = new TableColumnGroup("Execution CPU Time", "Execution CPU Time Details");
			groupCpuExecTime.addToList(columns.get(COLUMN_EXEC_CPUTIME_AVG));
			groupCpuExecTime.addToList(columns.get(COLUMN_EXEC_CPUTIME_SUM));
			timeValueGroup.addValueColumns("Execution CPU Time", "ms", "Overall required CPU time spent to execute the Naming Service lookup, excluding time spent "
					+ "in nested method calls.", groupCpuExecTime);	
		
		// push
		groups.add(groupMain);
		// Groups are pushed main first, then time, CPU time, execution time and execution CPU
		// time. The ValueGroup itself is not pushed; it is linked only through addValueColumns.
		groups.add(groupTime);
		groups.add(groupCpuTime);
		groups.add(groupExecTime);
		groups.add(groupCpuExecTime);
	}

	@Override
	public String getTooltipTextForImage(final JNDIRecord record, final int index) {
		// Only the platform column has a tooltip, taken from the inherited single-argument
		// overload; every other column gets null.
		if (index == COLUMN_PLATFORM)
			return getTooltipTextForImage(record);
		return null;
	}
		
	@Override
	public ImageReference getImageReferenceForColumn(final JNDIRecord obj, final int columnIndex) {
		// This uses the same platform resolution as getValueForColumn, so the icon matches the
		// cell value; other columns show no image.
		if (columnIndex == COLUMN_PLATFORM)				
			return resolvePlatform(obj).getImageReference();
		
		return null;
	}
	
	@Override
	public DifferentiableRecord<JNDIRecord> calculateRecordDifferential(final JNDIRecord baseRecord, final JNDIRecord compareRecord) {
		// The raw cast adapts the result of createDifferential to DifferentiableRecord<JNDIRecord>
		// as an unchecked conversion.
		return (DifferentiableRecord) DifferentiableJNDIRecord.createDifferential(baseRecord, compareRecord);
	}
	
	@Override
	public Object getObjectKeyForDiffing(final JNDIRecord record) {
		// Key computation stays in DifferentiableJNDIRecord, the same class that builds
		// differentials in calculateRecordDifferential.
		return DifferentiableJNDIRecord.getObjectKey(record);
	}

}
