/*
 * Configures the database statement table: it declares 22 columns whose indices 0 to 21 are fixed
 * by the COLUMN_ constants, fills each cell from a DatabaseRecord, sorts rows per column, groups
 * the columns, and supplies the platform icon, its tooltip and the SQL keywords for the statement
 * details. Most statistic columns read one of four counters (execution, execution CPU,
 * preparation, preparation CPU) and one of count, avg, min, max or sum. Rows may be plain records
 * or DifferentiableDatabaseRecord results of comparing two data sets; compare and the rows column
 * switch to percentage changes for the latter. The visibility of the bind values and preparations
 * columns follows the grouping type, set once in styleTableColumnComponents and again on each
 * configuration change event.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.database;

import com.dynatrace.diagnostics.core.analytics.DatabaseAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.DatabaseRecord;
import com.dynatrace.diagnostics.core.analytics.Difference;
import com.dynatrace.diagnostics.core.analytics.DifferentiableDatabaseRecord;
import com.dynatrace.diagnostics.core.analytics.DifferentiableRecord;
import com.dynatrace.diagnostics.core.analytics.DifferentialStatCounter;
import com.dynatrace.diagnostics.portlets.diagnostics.differential.DifferentialTableConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.ValueGroup;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class DatabaseTableConfig extends DifferentialTableConfig<DatabaseRecord>{

	/**
	 * Lowercase SQL keywords, including multi-word phrases such as "insert into", handed out for
	 * the "SQL Statement" column by getDetailsFormatTokens. The set is static and is returned
	 * without copying, so every instance of this table shares the same object.
	 */
	private static HashSet<String> sqlTokens = new HashSet<String>();
	static {
		sqlTokens.add("insert into");
		sqlTokens.add("update");
		sqlTokens.add("delete");
		sqlTokens.add("create table");
		sqlTokens.add("alter table");
		sqlTokens.add("drop table");
		sqlTokens.add("create index");
		sqlTokens.add("drop index");
		sqlTokens.add("grant");
		sqlTokens.add("revoke");
		sqlTokens.add("select");
		sqlTokens.add("from");
		sqlTokens.add("where");
		sqlTokens.add("group by");
		sqlTokens.add("having");
		sqlTokens.add("order by");
		sqlTokens.add("values");
		sqlTokens.add("join");
		sqlTokens.add("merge into");
		// "null" is kept in the same set, so the details format treats it like the SQL keywords.
		sqlTokens.add("null");
	}

	/**
	 * Registers this table under the key "database" with 0 as the second argument; how those
	 * values are used is decided by the inherited setTableParameters.
	 */
	protected void initializeTable() {
		setTableParameters("database", 0);

	}

	/**
	 * Runs against the columns created in initializeColumns and looks them up by the COLUMN_
	 * indices, so it needs those columns to exist already.
	 */
	@Override
	protected void styleTableColumnComponents() {
		// The platform column was created with an empty header and a width of 20 to fit its icon,
		// so it gets a readable alternative header and a fixed width.
		columns.get(COLUMN_PLATFORM).setAlternativeHeaderText("Platform");
		columns.get(COLUMN_PLATFORM).setResizeable(false);
		
		// Only the avg and sum columns of each time counter start visible; the min and max columns
		// start hidden.
		columns.get(COLUMN_DURATION_MIN).setHidden(true);
		columns.get(COLUMN_DURATION_MAX).setHidden(true);
		columns.get(COLUMN_CPU_DURATION_MIN).setHidden(true);
		columns.get(COLUMN_CPU_DURATION_MAX).setHidden(true);
		columns.get(COLUMN_PREP_MIN).setHidden(true);
		columns.get(COLUMN_PREP_MAX).setHidden(true);
		columns.get(COLUMN_CPU_PREP_MIN).setHidden(true);
		columns.get(COLUMN_CPU_PREP_MAX).setHidden(true);
		// Applies the default grouping: with sqlstatement the bind values column is hidden and
		// preparations stays visible; with sqlstatementBindvalues it is the other way round. Any
		// other grouping leaves both visible. handleConfigurationChangeEvent repeats this rule for
		// later changes.
		columns.get(COLUMN_BINDVALUES).setHidden(DatabaseAnalyzerParameters.getDefaultGrouping()
				== DatabaseAnalyzerParameters.GroupingType.sqlstatement);
		columns.get(COLUMN_PREPARATIONS).setHidden(DatabaseAnalyzerParameters.getDefaultGrouping()
				== DatabaseAnalyzerParameters.GroupingType.sqlstatementBindvalues);
	}

	/**
	 * Each setColumn call adds the next column, so the order of the calls must match the COLUMN_
	 * constants (22 calls for indices 0 to 21). Moving or inserting one here also requires
	 * renumbering the constants. The last argument is the column's string identifier, separate
	 * from its header text.
	 */
	protected void initializeColumns() {
		setColumn("", 20, TableColumnComponent.ColumnFormat.None,
				"platform");
		
		setColumn("SQL Statement", 340, TableColumnComponent.ColumnFormat.None,
				"sql");
		
		setColumn("Bind Values", 340, TableColumnComponent.ColumnFormat.None,
				"bindvalues");
		
		setColumn("ExecCount", 90, TableColumnComponent.ColumnAlign.Right,
				TableColumnComponent.ColumnFormat.Integer,
				"count");
		
		setColumn("Exec Avg [ms]", 120, TableColumnComponent.ColumnAlign.Right,
				TableColumnComponent.ColumnFormat.Decimal,
				"exec_avg");
		
		setColumn("Exec Min [ms]", 120, TableColumnComponent.ColumnAlign.Right,
				TableColumnComponent.ColumnFormat.Decimal,
				"exec_min");
		
		setColumn("Exec Max [ms]", 120, TableColumnComponent.ColumnAlign.Right,
				TableColumnComponent.ColumnFormat.Decimal,
				"exec_max");
		
		setColumn("Exec Total [ms]", 140, TableColumnComponent.ColumnAlign.Right,
				TableColumnComponent.ColumnFormat.Decimal,
				"exec_sum");
		
		setColumn("CPU Exec Avg [ms]", 120, TableColumnComponent.ColumnAlign.Right,
				TableColumnComponent.ColumnFormat.Decimal,
				"cpu_avg");
		
		setColumn("CPU Exec Min [ms]", 120, TableColumnComponent.ColumnAlign.Right,
				TableColumnComponent.ColumnFormat.Decimal,
				"cpu_min");
		
		setColumn("CPU Exec Max [ms]", 120, TableColumnComponent.ColumnAlign.Right,
				TableColumnComponent.ColumnFormat.Decimal,
				"cpu_max");
		
		setColumn("CPU Exec Sum [ms]", 140, TableColumnComponent.ColumnAlign.Right,
				TableColumnComponent.ColumnFormat.Decimal,
				"cpu_sum");
		
		setColumn("Preparations", 90, TableColumnComponent.ColumnAlign.Right,
				TableColumnComponent.ColumnFormat.Integer,
				"preparations");
		
		setColumn("Prep Avg [ms]", 120, TableColumnComponent.ColumnAlign.Right,
				TableColumnComponent.ColumnFormat.Decimal,
				"prep_exec_avg");
		
		setColumn("Prep Min [ms]", 120, TableColumnComponent.ColumnAlign.Right,
				TableColumnComponent.ColumnFormat.Decimal,
				"prep_exec_min");
		
		setColumn("Prep Max [ms]", 120, TableColumnComponent.ColumnAlign.Right,
				TableColumnComponent.ColumnFormat.Decimal,
				"prep_exec_max");
		
		setColumn("Prep Total [ms]", 140, TableColumnComponent.ColumnAlign.Right,
				TableColumnComponent.ColumnFormat.Decimal,
				"prep_exec_sum");
		
		setColumn("Prep CPU Avg [ms]", 120, TableColumnComponent.ColumnAlign.Right,
				TableColumnComponent.ColumnFormat.Decimal,
				"prep_cpu_avg");
		
		setColumn("Prep CPU Min [ms]", 120, TableColumnComponent.ColumnAlign.Right,
				TableColumnComponent.ColumnFormat.Decimal,
				"prep_cpu_min");
		
		setColumn("Prep CPU Max [ms]", 120, TableColumnComponent.ColumnAlign.Right,
				TableColumnComponent.ColumnFormat.Decimal,
				"prep_cpu_max");
		
		setColumn("Prep CPU Total [ms]", 140, TableColumnComponent.ColumnAlign.Right,
				TableColumnComponent.ColumnFormat.Decimal,
				"prep_cpu_sum");
		
		// Headed "Rows Manipulated" but backed by the record's rows returned value and identified
		// as "rowsreturned".
		setColumn("Rows Manipulated", 90, TableColumnComponent.ColumnAlign.Right,
				TableColumnComponent.ColumnFormat.Integer,
				"rowsreturned");
	}

	/**
	 * Element names for the table as a whole and for each row; this one wraps the table.
	 */
	public String getTableXmlTagName() {
		return "queries";
	}

	/**
	 * Element name for a single record, used alongside the "queries" element of the table.
	 */
	public String getRecordXmlTagName() {
		return "query";
	}

	/**
	 * For each statistic column this picks the matching counter and hands it, with the index, to
	 * the inherited count, avg, min, max or sum helper. Platform returns the resolved platform
	 * object, whose image is also used by getImageReferenceForColumn. An index outside the
	 * constants gives the text "unknown column" instead of an exception.
	 */
	@Override
	public Object getValueForColumn(DatabaseRecord jdbcRecord, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_PLATFORM:
			return resolvePlatform(jdbcRecord);
		case COLUMN_SQLSTATEMENT:
			return jdbcRecord.getSql();
		case COLUMN_BINDVALUES:
			return jdbcRecord.getBindValues();
		case COLUMN_EXECCOUNT:
			return getCountValue(jdbcRecord.getExecCounter(), columnIndex);
        case COLUMN_DURATION_AVG:
			return getAvgValue(jdbcRecord.getExecCounter(), columnIndex);
        case COLUMN_DURATION_MIN:
        	return getMinValue(jdbcRecord.getExecCounter(), columnIndex);
        case COLUMN_DURATION_MAX:
        	return getMaxValue(jdbcRecord.getExecCounter(), columnIndex);
        case COLUMN_TOTALEXECTIME:
        	return getSumValue(jdbcRecord.getExecCounter(), columnIndex);
        case COLUMN_CPU_DURATION_AVG:
        	return getAvgValue(jdbcRecord.getExecCpuCounter(), columnIndex);
        case COLUMN_CPU_DURATION_MIN:
        	return getMinValue(jdbcRecord.getExecCpuCounter(), columnIndex);
        case COLUMN_CPU_DURATION_MAX:
        	return getMaxValue(jdbcRecord.getExecCpuCounter(), columnIndex);
        case COLUMN_CPU_TOTALEXECTIME:
        	return getSumValue(jdbcRecord.getExecCpuCounter(), columnIndex);
        case COLUMN_PREPARATIONS:
        	return getCountValue(jdbcRecord.getPrepareCounter(), columnIndex);
        case COLUMN_PREP_AVG:
			return getAvgValue(jdbcRecord.getPrepareCounter(), columnIndex);
        case COLUMN_PREP_MIN:
        	return getMinValue(jdbcRecord.getPrepareCounter(), columnIndex);
        case COLUMN_PREP_MAX:
        	return getMaxValue(jdbcRecord.getPrepareCounter(), columnIndex);
        case COLUMN_TOTALPREPTIME:
        	return getSumValue(jdbcRecord.getPrepareCounter(), columnIndex);
        case COLUMN_CPU_PREP_AVG:
        	return getAvgValue(jdbcRecord.getPrepareCpuCounter(), columnIndex);
        case COLUMN_CPU_PREP_MIN:
        	return getMinValue(jdbcRecord.getPrepareCpuCounter(), columnIndex);
        case COLUMN_CPU_PREP_MAX:
        	return getMaxValue(jdbcRecord.getPrepareCpuCounter(), columnIndex);
        case COLUMN_CPU_TOTALPREPTIME:
        	return getSumValue(jdbcRecord.getPrepareCpuCounter(), columnIndex);
        case COLUMN_ROWSRETURNED:
			return getRowsReturnedValue(jdbcRecord);
        default:
        	// Reached only for an index that matches none of the COLUMN_ constants.
        	return "unknown column";
		}
	}
	
	/**
	 * For a differential record the cell carries both the row count and its percentage change as a
	 * Difference. For a plain record it is the raw count.
	 */
	protected Object getRowsReturnedValue(DatabaseRecord jdbcRecord) {
		if(jdbcRecord instanceof DifferentiableDatabaseRecord){
			final DifferentiableDatabaseRecord differentialRecord = (DifferentiableDatabaseRecord)jdbcRecord;
			return new Difference(differentialRecord.getRowsReturned(), differentialRecord.getRowsReturnedPct());
		} else {
			return jdbcRecord.getRowsReturned();
		}
	}

	/**
	 * Entry point for callers without the record type; an object that is not a DatabaseRecord
	 * fails the cast with a ClassCastException.
	 */
	@Override
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		return getValueForColumn((DatabaseRecord)obj, columnIndex);
	}

	/**
	 * The percentage branch is used only when both records are DifferentiableDatabaseRecord; a
	 * mixed pair, or two plain records, falls through to the raw value branch. Platform, SQL and
	 * bind values compare the same way in both branches. For every numeric column the differential
	 * branch compares percentage changes, not the values themselves. A statement whose execution
	 * count rose by 50% is therefore ordered against one that fell by 10% using 50 and -10,
	 * whatever their actual counts. Indices outside the constants give 0, so such rows count as
	 * equal.
	 */
	@Override
	public int compare(DatabaseRecord e1, DatabaseRecord e2, int columnIndex) {
		if(e1 instanceof DifferentiableDatabaseRecord
				&& e2 instanceof DifferentiableDatabaseRecord){
			switch (columnIndex) {
			case COLUMN_PLATFORM:
				return CompareUtils.compareInt(e1.getTechType(), e2.getTechType());
			case COLUMN_SQLSTATEMENT:
				return CompareUtils.compareString(e1.getSql(), e2.getSql());
			case COLUMN_BINDVALUES:
				return CompareUtils.compareString(e1.getBindValues(), e2.getBindValues());
			case COLUMN_EXECCOUNT:
				// The counters of a differential record are cast to DifferentialStatCounter to
				// read their Pct values; a counter of any other type throws ClassCastException
				// here.
				return CompareUtils.compareDouble(((DifferentialStatCounter)e1.getExecCounter()).getCountPct()
						, ((DifferentialStatCounter)e2.getExecCounter()).getCountPct());
	        case COLUMN_DURATION_AVG:
	        	return CompareUtils.compareDouble(((DifferentialStatCounter)e1.getExecCounter()).getAvgPct()
	        			, ((DifferentialStatCounter)e2.getExecCounter()).getAvgPct());
	        case COLUMN_DURATION_MIN:
	        	return CompareUtils.compareDouble(((DifferentialStatCounter)e1.getExecCounter()).getMinPct()
	        			, ((DifferentialStatCounter)e2.getExecCounter()).getMinPct());
	        case COLUMN_DURATION_MAX:
	        	return CompareUtils.compareDouble(((DifferentialStatCounter)e1.getExecCounter()).getMaxPct()
	        			, ((DifferentialStatCounter)e2.getExecCounter()).getMaxPct());
	        case COLUMN_TOTALEXECTIME:
	        	return CompareUtils.compareDouble(((DifferentialStatCounter)e1.getExecCounter()).getSumPct()
	        			, ((DifferentialStatCounter)e2.getExecCounter()).getSumPct());
	        case COLUMN_CPU_DURATION_AVG:
	        	return CompareUtils.compareDouble(((DifferentialStatCounter)e1.getExecCpuCounter()).getAvgPct()
	        			, ((DifferentialStatCounter)e2.getExecCpuCounter()).getAvgPct());
	        case COLUMN_CPU_DURATION_MIN:
	        	return CompareUtils.compareDouble(((DifferentialStatCounter)e1.getExecCpuCounter()).getMinPct()
	        			, ((DifferentialStatCounter)e2.getExecCpuCounter()).getMinPct());
	        case COLUMN_CPU_DURATION_MAX:
	        	return CompareUtils.compareDouble(((DifferentialStatCounter)e1.getExecCpuCounter()).getMaxPct()
	        			, ((DifferentialStatCounter)e2.getExecCpuCounter()).getMaxPct());
	        case COLUMN_CPU_TOTALEXECTIME:
	        	return CompareUtils.compareDouble(((DifferentialStatCounter)e1.getExecCpuCounter()).getSumPct()
	        			, ((DifferentialStatCounter)e2.getExecCpuCounter()).getSumPct());
	        case COLUMN_PREPARATIONS:
	        	return CompareUtils.compareDouble(((DifferentialStatCounter)e1.getPrepareCounter()).getCountPct()
	        			, ((DifferentialStatCounter)e2.getPrepareCounter()).getCountPct());
	        case COLUMN_PREP_AVG:
				return CompareUtils.compareDouble(((DifferentialStatCounter)e1.getPrepareCounter()).getAvgPct()
						, ((DifferentialStatCounter)e2.getPrepareCounter()).getAvgPct());
	        case COLUMN_PREP_MIN:
	        	return CompareUtils.compareDouble(((DifferentialStatCounter)e1.getPrepareCounter()).getMinPct()
	        			, ((DifferentialStatCounter)e2.getPrepareCounter()).getMinPct());
	        case COLUMN_PREP_MAX:
	        	return CompareUtils.compareDouble(((DifferentialStatCounter)e1.getPrepareCounter()).getMaxPct()
	        			, ((DifferentialStatCounter)e2.getPrepareCounter()).getMaxPct());
	        case COLUMN_TOTALPREPTIME:
	        	return CompareUtils.compareDouble(((DifferentialStatCounter)e1.getPrepareCounter()).getSumPct()
	        			, ((DifferentialStatCounter)e2.getPrepareCounter()).getSumPct());
	        case COLUMN_CPU_PREP_AVG:
	        	return CompareUtils.compareDouble(((DifferentialStatCounter)e1.getPrepareCpuCounter()).getAvgPct()
	        			, ((DifferentialStatCounter)e2.getPrepareCpuCounter()).getAvgPct());
	        case COLUMN_CPU_PREP_MIN:
	        	return CompareUtils.compareDouble(((DifferentialStatCounter)e1.getPrepareCpuCounter()).getMinPct()
	        			, ((DifferentialStatCounter)e2.getPrepareCpuCounter()).getMinPct());
	        case COLUMN_CPU_PREP_MAX:
	        	return CompareUtils.compareDouble(((DifferentialStatCounter)e1.getPrepareCpuCounter()).getMaxPct()
	        			, ((DifferentialStatCounter)e2.getPrepareCpuCounter()).getMaxPct());
	        case COLUMN_CPU_TOTALPREPTIME:
	        	return CompareUtils.compareDouble(((DifferentialStatCounter)e1.getPrepareCpuCounter()).getSumPct()
	        			, ((DifferentialStatCounter)e2.getPrepareCpuCounter()).getSumPct());
	        // The rows percentage comes from the record itself, not from a counter, so the record
	        // is cast instead.
	        case COLUMN_ROWSRETURNED:
				return CompareUtils.compareDouble(
						((DifferentiableDatabaseRecord)e1).getRowsReturnedPct(),
						((DifferentiableDatabaseRecord)e2).getRowsReturnedPct());
			// Falls out of the switch to the final return of 0.
			default:
				break;
			}
		} else {

			// Plain records: counts and rows are compared as ints, while times are compared as
			// doubles from the counters' avg, min, max and sum.
			switch (columnIndex) {
			case COLUMN_PLATFORM:
				return CompareUtils.compareInt(e1.getTechType(), e2.getTechType());
			case COLUMN_SQLSTATEMENT:
				return CompareUtils.compareString(e1.getSql(), e2.getSql());
			case COLUMN_BINDVALUES:
				return CompareUtils.compareString(e1.getBindValues(), e2.getBindValues());
			case COLUMN_EXECCOUNT:
				return CompareUtils.compareInt(e1.getExecCounter().getCount(), e2.getExecCounter().getCount());
	        case COLUMN_DURATION_AVG:
	        	return CompareUtils.compareDouble(e1.getExecCounter().getAvg(), e2.getExecCounter().getAvg());
	        case COLUMN_DURATION_MIN:
	        	return CompareUtils.compareDouble(e1.getExecCounter().getMin(), e2.getExecCounter().getMin());
	        case COLUMN_DURATION_MAX:
	        	return CompareUtils.compareDouble(e1.getExecCounter().getMax(), e2.getExecCounter().getMax());
	        case COLUMN_TOTALEXECTIME:
	        	return CompareUtils.compareDouble(e1.getExecCounter().getSum(), e2.getExecCounter().getSum());
	        case COLUMN_CPU_DURATION_AVG:
	        	return CompareUtils.compareDouble(e1.getExecCpuCounter().getAvg(), e2.getExecCpuCounter().getAvg());
	        case COLUMN_CPU_DURATION_MIN:
	        	return CompareUtils.compareDouble(e1.getExecCpuCounter().getMin(), e2.getExecCpuCounter().getMin());
	        case COLUMN_CPU_DURATION_MAX:
	        	return CompareUtils.compareDouble(e1.getExecCpuCounter().getMax(), e2.getExecCpuCounter().getMax());
	        case COLUMN_CPU_TOTALEXECTIME:
	        	return CompareUtils.compareDouble(e1.getExecCpuCounter().getSum(), e2.getExecCpuCounter().getSum());
	        case COLUMN_PREPARATIONS:
	        	return CompareUtils.compareInt(e1.getPrepareCounter().getCount(), e2.getPrepareCounter().getCount());
	        case COLUMN_PREP_AVG:
				return CompareUtils.compareDouble(e1.getPrepareCounter().getAvg(), e2.getPrepareCounter().getAvg());
	        case COLUMN_PREP_MIN:
	        	return CompareUtils.compareDouble(e1.getPrepareCounter().getMin(), e2.getPrepareCounter().getMin());
	        case COLUMN_PREP_MAX:
	        	return CompareUtils.compareDouble(e1.getPrepareCounter().getMax(), e2.getPrepareCounter().getMax());
	        case COLUMN_TOTALPREPTIME:
	        	return CompareUtils.compareDouble(e1.getPrepareCounter().getSum(), e2.getPrepareCounter().getSum());
	        case COLUMN_CPU_PREP_AVG:
	        	return CompareUtils.compareDouble(e1.getPrepareCpuCounter().getAvg(), e2.getPrepareCpuCounter().getAvg());
	        case COLUMN_CPU_PREP_MIN:
	        	return CompareUtils.compareDouble(e1.getPrepareCpuCounter().getMin(), e2.getPrepareCpuCounter().getMin());
	        case COLUMN_CPU_PREP_MAX:
	        	return CompareUtils.compareDouble(e1.getPrepareCpuCounter().getMax(), e2.getPrepareCpuCounter().getMax());
	        case COLUMN_CPU_TOTALPREPTIME:
	        	return CompareUtils.compareDouble(e1.getPrepareCpuCounter().getSum(), e2.getPrepareCpuCounter().getSum());
			case COLUMN_ROWSRETURNED:
				return CompareUtils.compareInt(e1.getRowsReturned(), e2.getRowsReturned());
			default:
				break;
			}
		}

		// Result for column indices that no case handles, in either branch.
		return 0;
	}

	@Override
	public String getTableName() {
		return "Database";
	}

	/**
	 * Column indices shared by getValueForColumn, compare, createColumnGroups and the styling
	 * code; they must follow the order of the setColumn calls in initializeColumns.
	 */
	public final static int COLUMN_PLATFORM = 0;
	public final static int COLUMN_SQLSTATEMENT = 1;
	public final static int COLUMN_BINDVALUES = 2;
	public final static int COLUMN_EXECCOUNT = 3;
	public final static int COLUMN_DURATION_AVG = 4;
	public final static int COLUMN_DURATION_MIN = 5;
	public final static int COLUMN_DURATION_MAX = 6;
	public final static int COLUMN_TOTALEXECTIME = 7;
	public final static int COLUMN_CPU_DURATION_AVG = 8;
	public final static int COLUMN_CPU_DURATION_MIN = 9;
	public final static int COLUMN_CPU_DURATION_MAX = 10;
	public final static int COLUMN_CPU_TOTALEXECTIME = 11;
	public final static int COLUMN_PREPARATIONS = 12;
	public final static int COLUMN_PREP_AVG = 13;
	public final static int COLUMN_PREP_MIN = 14;
	public final static int COLUMN_PREP_MAX = 15;
	public final static int COLUMN_TOTALPREPTIME = 16;
	public final static int COLUMN_CPU_PREP_AVG = 17;
	public final static int COLUMN_CPU_PREP_MIN = 18;
	public final static int COLUMN_CPU_PREP_MAX = 19;
	public final static int COLUMN_CPU_TOTALPREPTIME = 20;
	public final static int COLUMN_ROWSRETURNED = 21;

	/**
	 * The main group holds the identifying and count columns, each with a description. The other
	 * four groups each hold one counter's avg, min, max and sum columns in that order. Each of
	 * these four groups is also registered with the shared timeValueGroup, with the unit ms and a
	 * description. Only the five TableColumnGroups are added to the list, in the order main,
	 * execution, execution CPU, preparation, preparation CPU; timeValueGroup is reached only
	 * through those addValueColumns calls.
	 */
	@Override
	protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
		final TableColumnGroup groupMain = new TableColumnGroup("main", "Database Details");
		groupMain.addToList(columns.get(COLUMN_PLATFORM), "Platform from which the the SQL query was transmitted.");
		groupMain.addToList(columns.get(COLUMN_SQLSTATEMENT), "Executed or prepared SQL statement.");
		groupMain.addToList(columns.get(COLUMN_BINDVALUES), "Captured bind values of the SQL statements.");
		groupMain.addToList(columns.get(COLUMN_EXECCOUNT), "Number of executions of the SQL statements.");
		groupMain.addToList(columns.get(COLUMN_PREPARATIONS), "Number of preparations of the SQL statement.");
		groupMain.addToList(columns.get(COLUMN_ROWSRETURNED), "Number of rows which were manipulated by delete-, insert- and update-statements.");

		// The labels must follow the order in which columns are added to each time group below
		// (avg, min, max, sum), since each group lists its columns in that sequence.
		final String[] values = new String[] {"Avg", "Min", "Max", "Sum"};
		final ValueGroup timeValueGroup = new ValueGroup("Time Details", values);

		final TableColumnGroup groupExecTime = new TableColumnGroup("Execution Time", "Execution Time Details");
		groupExecTime.addToList(columns.get(COLUMN_DURATION_AVG));
		groupExecTime.addToList(columns.get(COLUMN_DURATION_MIN));
		groupExecTime.addToList(columns.get(COLUMN_DURATION_MAX));
		groupExecTime.addToList(columns.get(COLUMN_TOTALEXECTIME));
		timeValueGroup.addValueColumns("Execution Time", "ms", "Time spent on the execution of the SQL statement.", groupExecTime);
		final TableColumnGroup groupCpuTime = new TableColumnGroup("Execution CPU Time", "Execution CPU Time Details");
		groupCpuTime.addToList(columns.get(COLUMN_CPU_DURATION_AVG));
		groupCpuTime.addToList(columns.get(COLUMN_CPU_DURATION_MIN));
		groupCpuTime.addToList(columns.get(COLUMN_CPU_DURATION_MAX));
		groupCpuTime.addToList(columns.get(COLUMN_CPU_TOTALEXECTIME));
		timeValueGroup.addValueColumns("Execution CPU Time", "ms", "CPU time spent on the execution of the SQL statement.", groupCpuTime);

		final TableColumnGroup preperationTime = new TableColumnGroup("Preparation Time", "Preparation Time Details");
		preperationTime.addToList(columns.get(COLUMN_PREP_AVG));
		preperationTime.addToList(columns.get(COLUMN_PREP_MIN));
		preperationTime.addToList(columns.get(COLUMN_PREP_MAX));
		preperationTime.addToList(columns.get(COLUMN_TOTALPREPTIME));
		timeValueGroup.addValueColumns("Preparation Time", "ms", "Time spent on the preparation of the SQL statement.", preperationTime);
		final TableColumnGroup preperationCpuTime = new TableColumnGroup("Preparation CPU Time", "Preparation CPU Time Details");
		preperationCpuTime.addToList(columns.get(COLUMN_CPU_PREP_AVG));
		preperationCpuTime.addToList(columns.get(COLUMN_CPU_PREP_MIN));
		preperationCpuTime.addToList(columns.get(COLUMN_CPU_PREP_MAX));
		preperationCpuTime.addToList(columns.get(COLUMN_CPU_TOTALPREPTIME));
		timeValueGroup.addValueColumns("Preparation CPU Time", "ms", "CPU time spent on the preparation of the SQL statement.", preperationCpuTime);

		groups.add(groupMain);
		groups.add(groupExecTime);
		groups.add(groupCpuTime);
		groups.add(preperationTime);
		groups.add(preperationCpuTime);
	}

	/**
	 * Matches on the header text, exactly and case-sensitively, so renaming the "SQL Statement"
	 * header in initializeColumns would stop the keyword set from being used. A null name, or any
	 * other column, gets the base class tokens.
	 */
	@Override
	public Collection<String> getDetailsFormatTokens(final String columnName) {
		if(columnName != null && columnName.equals("SQL Statement")){
			return sqlTokens;
		}
		return super.getDetailsFormatTokens(columnName);
	}

	/**
	 * Only the platform column has an image tooltip, produced by the inherited single-argument
	 * overload; every other column gets null.
	 */
	@Override
	public String getTooltipTextForImage(DatabaseRecord obj, int columnIndex) {
		if(columnIndex == COLUMN_PLATFORM){
			return getTooltipTextForImage(obj);
		}
		return null;
	}

	/**
	 * Only the platform column shows an icon, taken from the same resolvePlatform result that
	 * getValueForColumn puts in that cell; other columns return null.
	 */
	@Override
	public ImageReference getImageReferenceForColumn(DatabaseRecord obj, int columnIndex) {
		if(columnIndex == COLUMN_PLATFORM){
			return resolvePlatform(obj).getImageReference();
		}
		return null;
	}

	/**
	 * Key used to match records when two data sets are compared; it is computed by
	 * DifferentiableDatabaseRecord.getObjectKey, not by this table.
	 */
	@Override
	public Object getObjectKeyForDiffing(DatabaseRecord record) {
		return DifferentiableDatabaseRecord.getObjectKey(record);
	}

	/**
	 * Builds the differential row from a base and a source record. When it is a
	 * DifferentiableDatabaseRecord, getRowsReturnedValue and compare switch to their percentage
	 * paths.
	 */
	@Override
	public DifferentiableRecord<DatabaseRecord> calculateRecordDifferential(DatabaseRecord baseRecord, DatabaseRecord sourceRecord) {
		return DifferentiableDatabaseRecord.createDifferential(baseRecord, sourceRecord);
	}

	/**
	 * Reacts only to events whose source is a DatabaseAnalyzerParameters and takes their new value
	 * as the grouping type; a new value of another type would fail the cast. The hiding rule is
	 * the same one styleTableColumnComponents applies at start, but this method reaches the
	 * columns through getColumnAt.
	 */
	public void handleConfigurationChangeEvent(PropertyChangeEvent evt) {
		if(evt.getSource() instanceof DatabaseAnalyzerParameters) {
			DatabaseAnalyzerParameters.GroupingType g = (DatabaseAnalyzerParameters.GroupingType) evt.getNewValue();
			getColumnAt(COLUMN_BINDVALUES).setHidden(g == DatabaseAnalyzerParameters.GroupingType.sqlstatement);
			getColumnAt(COLUMN_PREPARATIONS).setHidden(g == DatabaseAnalyzerParameters.GroupingType.sqlstatementBindvalues);
		}
		// Called for every event, including those from other sources that changed nothing here.
		fireBulkChangeFinished();
	}
}
