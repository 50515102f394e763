/*
 * Configures a table of per-API timing statistics: a name column, then average, minimum, maximum
 * and sum columns for each of execution time, CPU execution time, sync time and wait time. The
 * column index constants tie the class together: they line up with the order of the setColumn
 * calls, select the cell value in getValueForColumn, pick the sort key in compare and place
 * columns into display groups. Sorting has two modes: rows that are DifferentiableApiRecord
 * instances are ordered by the Pct values of their DifferentialStatCounter counters, and any other
 * row by its raw counter values. Matching records by key and building a differential record from a
 * pair are both handed to DifferentiableApiRecord.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.api;

import com.dynatrace.diagnostics.core.analytics.ApiRecord;
import com.dynatrace.diagnostics.core.analytics.DifferentiableApiRecord;
import com.dynatrace.diagnostics.core.analytics.DifferentiableRecord;
import com.dynatrace.diagnostics.core.analytics.DifferentialStatCounter;
import com.dynatrace.diagnostics.portlets.diagnostics.differential.DifferentialTableConfig;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.ValueGroup;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.util.ArrayList;

public class ApiTableConfig extends DifferentialTableConfig<ApiRecord> {
	
	/**
	 * Column index for API name
	 */
	public static final int  COLUMN_API = 0;
	
	/**
	 * Column index for Execution Time avg
	 */
	public static final int  COLUMN_EXEC_AVG = 1;
	
	/**
	 * Column index for Execution Time min
	 */
	public static final int  COLUMN_EXEC_MIN = 2;
	
	/**
	 * Column index for Execution Time max
	 */
	public static final int  COLUMN_EXEC_MAX = 3;
	
	/**
	 * Column index for Execution Time sum
	 */
	public static final int  COLUMN_EXEC_SUM = 4;
	
	/**
	 * Column index for CPU Execution Time avg
	 */
	public static final int  COLUMN_EXECCPU_AVG = 5;
	
	/**
	 * Column index for CPU Execution Time min
	 */
	public static final int  COLUMN_EXECCPU_MIN = 6;
	
	/**
	 * Column index for CPU Execution Time max
	 */
	public static final int  COLUMN_EXECCPU_MAX = 7;
	
	/**
	 * Column index for CPU Execution Time sum
	 */
	public static final int  COLUMN_EXECCPU_SUM = 8;
	
	/**
	 * Column index for Synch Time avg
	 */
	public static final int  COLUMN_SYNC_AVG = 9;
	
	/**
	 * Column index for Synch Time min
	 */
	public static final int  COLUMN_SYNC_MIN = 10;
	
	/**
	 * Column index for Synch Time max
	 */
	public static final int  COLUMN_SYNC_MAX = 11;
	
	/**
	 * Column index for Synch Time sum 
	 */
	public static final int  COLUMN_SYNC_SUM = 12;
	
	/**
	 * Column index for Wait Time avg
	 */
	public static final int  COLUMN_WAIT_AVG = 13;
	
	/**
	 * Column index for Wait Time min
	 */
	public static final int  COLUMN_WAIT_MIN = 14;
	
	/**
	 * Column index for Wait Time max
	 */
	public static final int  COLUMN_WAIT_MAX = 15;
	
	/**
	 * Column index for Wait Time sum
	 */
	public static final int  COLUMN_WAIT_SUM = 16;
	
	/**
	 * Passes the table label and a numeric setting to the base class; the columns themselves are
	 * defined in initializeColumns.
	 */
	protected void initializeTable() {
		setTableParameters("API", 4);
	}
	
	@Override
	protected void styleTableColumnComponents() {
		// Sets the default sort to descending total execution time; this is the only column given
		// a sort direction here.
		getColumnAt(COLUMN_EXEC_SUM).setSortDirection(SortDirection.Down);
		
		// Hides the min and max column of every metric, leaving 9 of the 17 columns visible by
		// default: the name plus the avg and sum of each of the four metrics.
		getColumnAt(COLUMN_EXEC_MIN).setHidden(true);
		getColumnAt(COLUMN_EXEC_MAX).setHidden(true);
		getColumnAt(COLUMN_EXECCPU_MIN).setHidden(true);
		getColumnAt(COLUMN_EXECCPU_MAX).setHidden(true);
		getColumnAt(COLUMN_SYNC_MIN).setHidden(true);
		getColumnAt(COLUMN_SYNC_MAX).setHidden(true);
		getColumnAt(COLUMN_WAIT_MIN).setHidden(true);
		getColumnAt(COLUMN_WAIT_MAX).setHidden(true);		
	}
	 
	/**
	 * Each call gives a header, a width, an alignment (omitted for the text name column), a number
	 * format and a key string; execution columns are 100 wide, while CPU, sync and wait columns
	 * are 120.
	 */
	protected void initializeColumns() {
		setColumn("API",					100,							ColumnFormat.None,			"name");
		setColumn("Exec Avg [ms]",			100, ColumnAlign.Right,		ColumnFormat.Decimal,		"exec_avg");
		setColumn("Exec Min [ms]",			100, ColumnAlign.Right,		ColumnFormat.Decimal,		"exec_min");
		setColumn("Exec Max [ms]",			100, ColumnAlign.Right,		ColumnFormat.Decimal,		"exec_max");
		setColumn("Exec Sum [ms]",			100, ColumnAlign.Right,		ColumnFormat.Decimal,		"exec_sum");		
		setColumn("CPU Exec Avg [ms]",		120, ColumnAlign.Right,		ColumnFormat.Decimal,		"cpu_avg");
		setColumn("CPU Exec Min [ms]",		120, ColumnAlign.Right,		ColumnFormat.Decimal,		"cpu_min");
		setColumn("CPU Exec Max [ms]",		120, ColumnAlign.Right,		ColumnFormat.Decimal,		"cpu_max");
		setColumn("CPU Exec Sum [ms]",		120, ColumnAlign.Right,		ColumnFormat.Decimal,		"cpu_sum");
		setColumn("Sync Avg [ms]",			120, ColumnAlign.Right,		ColumnFormat.Decimal,		"sync_avg");
		setColumn("Sync Min [ms]",			120, ColumnAlign.Right,		ColumnFormat.Decimal,		"sync_min");
		setColumn("Sync Max [ms]",			120, ColumnAlign.Right,		ColumnFormat.Decimal,		"sync_max");
		setColumn("Sync Sum [ms]",			120, ColumnAlign.Right,		ColumnFormat.Decimal,		"sync_sum");
		setColumn("Wait Avg [ms]",			120, ColumnAlign.Right,		ColumnFormat.Decimal,		"wait_avg");
		setColumn("Wait Min [ms]",			120, ColumnAlign.Right,		ColumnFormat.Decimal,		"wait_min");
		setColumn("Wait Max [ms]",			120, ColumnAlign.Right,		ColumnFormat.Decimal,		"wait_max");
		setColumn("Wait Sum [ms]",			120, ColumnAlign.Right,		ColumnFormat.Decimal,		"wait_sum");
	}
	
	/**
	 * Table-level tag; each record inside it uses the tag from getRecordXmlTagName.
	 */
	public String getTableXmlTagName() {
		return "apis";
	}

	public String getRecordXmlTagName() {
		return "api";
	}

	/**
	 * The name column returns the raw API string. Every metric column passes the matching counter
	 * and the column index to the base-class helper for the same statistic, so for index 10 the
	 * sync counter goes to getMinValue.
	 */
	@Override
	public Object getValueForColumn(ApiRecord rec, int columnIndex) {
		switch (columnIndex){
		case COLUMN_API:
			return rec.getApi();
		case  COLUMN_EXEC_AVG:
			return getAvgValue(rec.getCounterExeTime(), columnIndex);
		case  COLUMN_EXEC_MIN:
			return getMinValue(rec.getCounterExeTime(), columnIndex);
		case  COLUMN_EXEC_MAX:
			return getMaxValue(rec.getCounterExeTime(), columnIndex);
		case  COLUMN_EXEC_SUM:
			return getSumValue(rec.getCounterExeTime(), columnIndex);
		case  COLUMN_EXECCPU_AVG:
			return getAvgValue(rec.getCounterExeCpuTime(), columnIndex);
		case  COLUMN_EXECCPU_MIN:
			return getMinValue(rec.getCounterExeCpuTime(), columnIndex);
		case  COLUMN_EXECCPU_MAX:
			return getMaxValue(rec.getCounterExeCpuTime(), columnIndex);
		case  COLUMN_EXECCPU_SUM:
			return getSumValue(rec.getCounterExeCpuTime(), columnIndex);
		case  COLUMN_SYNC_AVG:
			return getAvgValue(rec.getCounterSyncTime(), columnIndex);
		case  COLUMN_SYNC_MIN:
			return getMinValue(rec.getCounterSyncTime(), columnIndex);
		case  COLUMN_SYNC_MAX:
			return getMaxValue(rec.getCounterSyncTime(), columnIndex);
		case  COLUMN_SYNC_SUM:
			return getSumValue(rec.getCounterSyncTime(), columnIndex);
		case  COLUMN_WAIT_AVG:
			return getAvgValue(rec.getCounterWaitTime(), columnIndex);
		case  COLUMN_WAIT_MIN:
			return getMinValue(rec.getCounterWaitTime(), columnIndex);
		case  COLUMN_WAIT_MAX:
			return getMaxValue(rec.getCounterWaitTime(), columnIndex);
		case  COLUMN_WAIT_SUM:
			return getSumValue(rec.getCounterWaitTime(), columnIndex);
		}
		// Reached only for an index outside 0 to 16; the cell then shows this text instead of an
		// exception being thrown.
		return "unknown column";
	}
	
	/**
	 * Casts without a check, so an object that is not an ApiRecord throws ClassCastException here.
	 */
	@Override
	public Object getValueForColumnUntyped(Object rec, int columnIndex) {
		return getValueForColumn((ApiRecord) rec, columnIndex);
	}

	/**
	 * The mode is chosen from rec1 alone. In the differential branch, both records' counters are
	 * cast to DifferentialStatCounter and their Pct values are compared. For example, two rows
	 * with exec sums of 500 and 900 but getSumPct values of 40 and 5 are ordered by 40 against 5.
	 */
	@Override
	public int compare(ApiRecord rec1, ApiRecord rec2, int attributeIndex) {
		if (rec1 instanceof DifferentiableApiRecord) {
			switch (attributeIndex) {
			case COLUMN_API:
				// Names compare the same way in both branches, through compareString.
				return CompareUtils.compareString(rec1.getApi(), rec2.getApi());
			case COLUMN_EXEC_AVG:
				return CompareUtils.compareDouble(((DifferentialStatCounter)rec1.getCounterExeTime()).getAvgPct(), ((DifferentialStatCounter)rec2.getCounterExeTime()).getAvgPct());
			case COLUMN_EXEC_MIN:
				return CompareUtils.compareDouble(((DifferentialStatCounter)rec1.getCounterExeTime()).getMinPct(), ((DifferentialStatCounter)rec2.getCounterExeTime()).getMinPct());
			case COLUMN_EXEC_MAX:
				return CompareUtils.compareDouble(((DifferentialStatCounter)rec1.getCounterExeTime()).getMaxPct(), ((DifferentialStatCounter)rec2.getCounterExeTime()).getMaxPct());
			case COLUMN_EXEC_SUM:
				return CompareUtils.compareDouble(((DifferentialStatCounter)rec1.getCounterExeTime()).getSumPct(), ((DifferentialStatCounter)rec2.getCounterExeTime()).getSumPct());
			case COLUMN_EXECCPU_AVG:
				return CompareUtils.compareDouble(((DifferentialStatCounter)rec1.getCounterExeCpuTime()).getAvgPct(), ((DifferentialStatCounter)rec2.getCounterExeCpuTime()).getAvgPct());
			case COLUMN_EXECCPU_MIN:
				return CompareUtils.compareDouble(((DifferentialStatCounter)rec1.getCounterExeCpuTime()).getMinPct(), ((DifferentialStatCounter)rec2.getCounterExeCpuTime()).getMinPct());
			case COLUMN_EXECCPU_MAX:
				return CompareUtils.compareDouble(((DifferentialStatCounter)rec1.getCounterExeCpuTime()).getMaxPct(), ((DifferentialStatCounter)rec2.getCounterExeCpuTime()).getMaxPct());
			case COLUMN_EXECCPU_SUM:
				return CompareUtils.compareDouble(((DifferentialStatCounter)rec1.getCounterExeCpuTime()).getSumPct(), ((DifferentialStatCounter)rec2.getCounterExeCpuTime()).getSumPct());
			case COLUMN_SYNC_AVG:
				return CompareUtils.compareDouble(((DifferentialStatCounter)rec1.getCounterSyncTime()).getAvgPct(), ((DifferentialStatCounter)rec2.getCounterSyncTime()).getAvgPct());
			case COLUMN_SYNC_MIN:
				return CompareUtils.compareDouble(((DifferentialStatCounter)rec1.getCounterSyncTime()).getMinPct(), ((DifferentialStatCounter)rec2.getCounterSyncTime()).getMinPct());
			case COLUMN_SYNC_MAX:
				return CompareUtils.compareDouble(((DifferentialStatCounter)rec1.getCounterSyncTime()).getMaxPct(), ((DifferentialStatCounter)rec2.getCounterSyncTime()).getMaxPct());
			case COLUMN_SYNC_SUM:
				return CompareUtils.compareDouble(((DifferentialStatCounter)rec1.getCounterSyncTime()).getSumPct(), ((DifferentialStatCounter)rec2.getCounterSyncTime()).getSumPct());
			case COLUMN_WAIT_AVG:
				return CompareUtils.compareDouble(((DifferentialStatCounter)rec1.getCounterWaitTime()).getAvgPct(), ((DifferentialStatCounter)rec2.getCounterWaitTime()).getAvgPct());
			case COLUMN_WAIT_MIN:
				return CompareUtils.compareDouble(((DifferentialStatCounter)rec1.getCounterWaitTime()).getMinPct(), ((DifferentialStatCounter)rec2.getCounterWaitTime()).getMinPct());
			case COLUMN_WAIT_MAX:
				return CompareUtils.compareDouble(((DifferentialStatCounter)rec1.getCounterWaitTime()).getMaxPct(), ((DifferentialStatCounter)rec2.getCounterWaitTime()).getMaxPct());
			case COLUMN_WAIT_SUM:
				return CompareUtils.compareDouble(((DifferentialStatCounter)rec1.getCounterWaitTime()).getSumPct(), ((DifferentialStatCounter)rec2.getCounterWaitTime()).getSumPct());
			}
		} else {
			// In plain mode, each column sorts by the same raw statistic it displays, read from
			// the same counter getValueForColumn uses.
			switch (attributeIndex) {
			case COLUMN_API:
				return CompareUtils.compareString(rec1.getApi(), rec2.getApi());
			case COLUMN_EXEC_AVG:
				return CompareUtils.compareDouble(rec1.getCounterExeTime().getAvg(), rec2.getCounterExeTime().getAvg());
			case COLUMN_EXEC_MIN:
				return CompareUtils.compareDouble(rec1.getCounterExeTime().getMin(), rec2.getCounterExeTime().getMin());
			case COLUMN_EXEC_MAX:
				return CompareUtils.compareDouble(rec1.getCounterExeTime().getMax(), rec2.getCounterExeTime().getMax());
			case COLUMN_EXEC_SUM:
				return CompareUtils.compareDouble(rec1.getCounterExeTime().getSum(), rec2.getCounterExeTime().getSum());
			case COLUMN_EXECCPU_AVG:
				return CompareUtils.compareDouble(rec1.getCounterExeCpuTime().getAvg(), rec2.getCounterExeCpuTime().getAvg());
			case COLUMN_EXECCPU_MIN:
				return CompareUtils.compareDouble(rec1.getCounterExeCpuTime().getMin(), rec2.getCounterExeCpuTime().getMin());
			case COLUMN_EXECCPU_MAX:
				return CompareUtils.compareDouble(rec1.getCounterExeCpuTime().getMax(), rec2.getCounterExeCpuTime().getMax());
			case COLUMN_EXECCPU_SUM:
				return CompareUtils.compareDouble(rec1.getCounterExeCpuTime().getSum(), rec2.getCounterExeCpuTime().getSum());
			case COLUMN_SYNC_AVG:
				return CompareUtils.compareDouble(rec1.getCounterSyncTime().getAvg(), rec2.getCounterSyncTime().getAvg());
			case COLUMN_SYNC_MIN:
				return CompareUtils.compareDouble(rec1.getCounterSyncTime().getMin(), rec2.getCounterSyncTime().getMin());
			case COLUMN_SYNC_MAX:
				return CompareUtils.compareDouble(rec1.getCounterSyncTime().getMax(), rec2.getCounterSyncTime().getMax());
			case COLUMN_SYNC_SUM:
				return CompareUtils.compareDouble(rec1.getCounterSyncTime().getSum(), rec2.getCounterSyncTime().getSum());
			case COLUMN_WAIT_AVG:
				return CompareUtils.compareDouble(rec1.getCounterWaitTime().getAvg(), rec2.getCounterWaitTime().getAvg());
			case COLUMN_WAIT_MIN:
				return CompareUtils.compareDouble(rec1.getCounterWaitTime().getMin(), rec2.getCounterWaitTime().getMin());
			case COLUMN_WAIT_MAX:
				return CompareUtils.compareDouble(rec1.getCounterWaitTime().getMax(), rec2.getCounterWaitTime().getMax());
			case COLUMN_WAIT_SUM:
				return CompareUtils.compareDouble(rec1.getCounterWaitTime().getSum(), rec2.getCounterWaitTime().getSum());
			}
		}		
		// An unknown attribute index makes any two records compare as equal.
		return 0;
	}

	@Override
	public String getTableName() {
		// Same label as the one passed to setTableParameters in initializeTable.
		return "API";
	}
	
	/**
	 * Builds one group for the name column and one per metric, each metric group holding its four
	 * columns in avg, min, max, sum order. A single ValueGroup collects every metric group
	 * together with a unit and a description, while the name column gets its description directly
	 * through addToList.
	 */
	protected void createColumnGroups(ArrayList<TableColumnGroup> groups){	
		
		 TableColumnGroup groupMain = new TableColumnGroup("main", "API Details");
		 groupMain.addToList(columns.get(COLUMN_API), "API identifier to which this record is associated.");
		 
		 // Label order matches the order in which each metric group adds its columns, so "Min"
		 // sits beside the min column of every metric.
		 String[] values = {"Avg", "Min", "Max", "Sum"};
		 ValueGroup timeValueGroup = new ValueGroup("Time Details",values);		 
		 TableColumnGroup groupExecTime = new TableColumnGroup("Execution Time", "Execution Time Details");
		 groupExecTime.addToList(columns.get(COLUMN_EXEC_AVG));
		 groupExecTime.addToList(columns.get(COLUMN_EXEC_MIN));
		 groupExecTime.addToList(columns.get(COLUMN_EXEC_MAX));
		 groupExecTime.addToList(columns.get(COLUMN_EXEC_SUM));
		 // Registers the execution group under the shared value labels, with "ms" as its unit and
		 // its tooltip-style description.
		 timeValueGroup.addValueColumns("Execution Time", "ms", "Execution time of the methods from the API, without nested calls to methods of other APIs.", groupExecTime);

		 TableColumnGroup groupExecCpuTime = new TableColumnGroup("Execution CPU Time", "Execution CPU Time Details");
		 groupExecCpuTime.addToList(columns.get(COLUMN_EXECCPU_AVG));
		 groupExecCpuTime.addToList(columns.get(COLUMN_EXECCPU_MIN));
		 groupExecCpuTime.addToList(columns.get(COLUMN_EXECCPU_MAX));
		 groupExecCpuTime.addToList(columns.get(COLUMN_EXECCPU_SUM));
		 timeValueGroup.addValueColumns("Execution CPU Time", "ms", "CPU time which was taken to execute the methods from the API, without nested calls to methods of other APIs.", groupExecCpuTime);

		 TableColumnGroup groupSyncTime = new TableColumnGroup("Sync Time", "Sync Time Details");
		 groupSyncTime.addToList(columns.get(COLUMN_SYNC_AVG));
		 groupSyncTime.addToList(columns.get(COLUMN_SYNC_MIN));
		 groupSyncTime.addToList(columns.get(COLUMN_SYNC_MAX));
		 groupSyncTime.addToList(columns.get(COLUMN_SYNC_SUM));
		 	// Same registration for sync time; every metric here uses milliseconds, matching the
		 	// "[ms]" headers set in initializeColumns.
		 	timeValueGroup.addValueColumns("Sync Time", "ms", "Time the method spent on waiting for monitors.", groupSyncTime );
	 		

		 TableColumnGroup groupWaitTime = new TableColumnGroup("Wait Time", "Wait Time Details");
		 groupWaitTime.addToList(columns.get(COLUMN_WAIT_AVG));
		 groupWaitTime.addToList(columns.get(COLUMN_WAIT_MIN));
		 groupWaitTime.addToList(columns.get(COLUMN_WAIT_MAX));
		 groupWaitTime.addToList(columns.get(COLUMN_WAIT_SUM));
		 timeValueGroup.addValueColumns("Wait Time", "ms", "Time in milliseconds, methods from this API were in waiting state, without nested calls to methods of other APIs.", groupWaitTime);
	
		 // Groups are appended in the same order as the column indexes: name, execution, CPU
		 // execution, sync, wait.
		 groups.add(groupMain);
		 groups.add(groupExecTime);
		 groups.add(groupExecCpuTime);
		 groups.add(groupSyncTime);
		 groups.add(groupWaitTime);
	}

	/**
	 * The key returned here decides which base record and which compare record are treated as the
	 * same API when the two data sets are diffed.
	 */
	@Override
	public Object getObjectKeyForDiffing(ApiRecord record) {
		return DifferentiableApiRecord.getObjectKey(record);
	}

	/**
	 * Builds the combined record for a matched pair; compare relies on any DifferentiableApiRecord
	 * row carrying DifferentialStatCounter counters that it can cast to.
	 */
	@Override
	public DifferentiableRecord<ApiRecord> calculateRecordDifferential(ApiRecord baseRecord, ApiRecord compareRecord) {
		return DifferentiableApiRecord.createDifferential(baseRecord, compareRecord);
	}
}
