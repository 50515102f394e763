/*
 * Sets up the web request table of a differential analysis view. It declares 24 columns under
 * fixed integer indices, gives them headers, widths, formats and groups, and turns each index into
 * a cell value or a sort order taken from a WebrequestRecord. Every lookup goes through the same
 * constants, so the setColumn calls, the switch cases in getValueForColumn and compare, and the
 * columns.get calls in the styling and grouping code must all agree. Cells read five counters per
 * record (total time, execution time, sent bytes, received bytes, CPU time) as average, minimum,
 * maximum and sum, plus a count from the total time counter. The query column's visibility follows
 * the grouping setting, first from its default when columns are styled and later from
 * configuration change events.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.webrequest;

import com.dynatrace.diagnostics.core.analytics.DifferentiableRecord;
import com.dynatrace.diagnostics.core.analytics.DifferentiableWebrequestRecord;
import com.dynatrace.diagnostics.core.analytics.DifferentialStatCounter;
import com.dynatrace.diagnostics.core.analytics.WebrequestAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.WebrequestAnalyzerParameters.GroupingType;
import com.dynatrace.diagnostics.core.analytics.WebrequestRecord;
import com.dynatrace.diagnostics.portlets.diagnostics.differential.DifferentialTableConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.ValueGroup;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

/**
 * Typed on WebrequestRecord through DifferentialTableConfig, so each callback receives web request
 * records; compare shows these may also be DifferentiableWebrequestRecord instances carrying
 * percentage data.
 */
public class ServletTableConfig extends DifferentialTableConfig<WebrequestRecord> {

	/**
	 * Public unit headers for byte columns; this class never uses them as headers themselves, only
	 * as prefixes of the Sent and Rcvd headers below.
	 */
	public static final String COLUMN_HEADER_SERVLET_SIZE_AVG = "Avg [bytes]";
	public static final String COLUMN_HEADER_SERVLET_SIZE_MIN = "Min [bytes]";
	public static final String COLUMN_HEADER_SERVLET_SIZE_MAX = "Max [bytes]";
	public static final String COLUMN_HEADER_SERVLET_SIZE_SUM = "Sum [bytes]";
	
	/**
	 * Each header appends a direction suffix, so the sent average header reads "Avg [bytes] Sent"
	 * and the received one "Avg [bytes] Rcvd".
	 */
	private static final String COLUMN_HEADER_SERVLET_SENT_SIZE_AVG = COLUMN_HEADER_SERVLET_SIZE_AVG + " Sent";
	private static final String COLUMN_HEADER_SERVLET_SENT_SIZE_MIN = COLUMN_HEADER_SERVLET_SIZE_MIN + " Sent";
	private static final String COLUMN_HEADER_SERVLET_SENT_SIZE_MAX = COLUMN_HEADER_SERVLET_SIZE_MAX + " Sent";
	private static final String COLUMN_HEADER_SERVLET_SENT_SIZE_SUM = COLUMN_HEADER_SERVLET_SIZE_SUM + " Sent";
	
	private static final String COLUMN_HEADER_SERVLET_RCVD_SIZE_AVG = COLUMN_HEADER_SERVLET_SIZE_AVG + " Rcvd";
	private static final String COLUMN_HEADER_SERVLET_RCVD_SIZE_MIN = COLUMN_HEADER_SERVLET_SIZE_MIN + " Rcvd";
	private static final String COLUMN_HEADER_SERVLET_RCVD_SIZE_MAX = COLUMN_HEADER_SERVLET_SIZE_MAX + " Rcvd";
	private static final String COLUMN_HEADER_SERVLET_RCVD_SIZE_SUM = COLUMN_HEADER_SERVLET_SIZE_SUM + " Rcvd";

	
	/**
	 * Column indices used both as positions in the columns list and as switch keys; platform is 0,
	 * URI 1 and query 2.
	 */
	public static final int COLUMN_PLATFORM = 0;
	
	public static final int COLUMN_URI = 1;
	public static final int COLUMN_QUERY = 2;
	
	/**
	 * Statistic columns are offsets from COLUMN_COUNT in blocks of four (avg, min, max, sum):
	 * total time 4 to 7, execution time 8 to 11, sent bytes 12 to 15, received bytes 16 to 19 and
	 * CPU time 20 to 23. Adding a column inside a block means shifting every later offset and the
	 * matching setColumn call.
	 */
	public static final int COLUMN_COUNT = 3;
	/**
	 * This first block has no prefix in its names but holds the total time statistics, read from
	 * getTotalTimeCounter.
	 */
	public static final int COLUMN_AVG = COLUMN_COUNT + 1;
	public static final int COLUMN_MIN = COLUMN_COUNT + 2;
	public static final int COLUMN_MAX = COLUMN_COUNT + 3;
	public static final int COLUMN_SUM = COLUMN_COUNT + 4;

	public static final int COLUMN_EXEC_AVG = COLUMN_COUNT + 5;
	public static final int COLUMN_EXEC_MIN = COLUMN_COUNT + 6;
	public static final int COLUMN_EXEC_MAX = COLUMN_COUNT + 7;
	public static final int COLUMN_EXEC_SUM = COLUMN_COUNT + 8;
	
	public static final int COLUMN_SENT_SIZE_AVG = COLUMN_COUNT + 9;
	public static final int COLUMN_SENT_SIZE_MIN = COLUMN_COUNT + 10;
	public static final int COLUMN_SENT_SIZE_MAX = COLUMN_COUNT + 11;
	public static final int COLUMN_SENT_SIZE_SUM = COLUMN_COUNT + 12;

	public static final int COLUMN_RCVD_SIZE_AVG = COLUMN_COUNT + 13;
	public static final int COLUMN_RCVD_SIZE_MIN = COLUMN_COUNT + 14;
	public static final int COLUMN_RCVD_SIZE_MAX = COLUMN_COUNT + 15;
	public static final int COLUMN_RCVD_SIZE_SUM = COLUMN_COUNT + 16;

	public static final int COLUMN_CPU_AVG = COLUMN_COUNT + 17;
	public static final int COLUMN_CPU_MIN = COLUMN_COUNT + 18;
	public static final int COLUMN_CPU_MAX = COLUMN_COUNT + 19;
	public static final int COLUMN_CPU_SUM = COLUMN_COUNT + 20;


	
	/**
	 * Passes the table identifier "servlet" and the platform column index to the superclass.
	 */
	protected void initializeTable() {
		setTableParameters("servlet", COLUMN_PLATFORM);
	}

	@Override
	protected void styleTableColumnComponents() {
		// The superclass styling runs first, so the per-column settings below are applied after
		// its defaults and take precedence over them.
		super.styleTableColumnComponents();

		// The platform column has an empty header and a width of 20 in initializeColumns and shows
		// an icon in its cells, so the alternative header text gives it a readable name, and the
		// column stays at that fixed width.
		columns.get(COLUMN_PLATFORM).setAlternativeHeaderText("Platform");
		columns.get(COLUMN_PLATFORM).setResizeable(false);
		
		// These twelve columns start hidden, leaving platform, URI, count, the total time average
		// and sum, the sent and received averages and sums, and the CPU average and sum visible:
		// eleven columns, or twelve when the query column is also shown.
		columns.get(COLUMN_MIN).setHidden(true);
		columns.get(COLUMN_MAX).setHidden(true);
		columns.get(COLUMN_EXEC_AVG).setHidden(true);
		columns.get(COLUMN_EXEC_MIN).setHidden(true);
		columns.get(COLUMN_EXEC_MAX).setHidden(true);
		columns.get(COLUMN_EXEC_SUM).setHidden(true);
		columns.get(COLUMN_SENT_SIZE_MIN).setHidden(true);
		columns.get(COLUMN_SENT_SIZE_MAX).setHidden(true);
		columns.get(COLUMN_RCVD_SIZE_MIN).setHidden(true);
		columns.get(COLUMN_RCVD_SIZE_MAX).setHidden(true);
		columns.get(COLUMN_CPU_MIN).setHidden(true);
		columns.get(COLUMN_CPU_MAX).setHidden(true);
		// The query column is hidden when the default grouping is by URI alone;
		// handleConfigurationChangeEvent applies the same rule when the grouping changes later.
		columns.get(COLUMN_QUERY).setHidden( WebrequestAnalyzerParameters.getDefaultGrouping() == GroupingType.uri );
	}

	/**
	 * The calls run in the order of the index constants, from platform (0) to CPU sum (23), which
	 * the columns.get lookups in this class rely on; reordering them without changing the
	 * constants would attach headers and styling to the wrong data.
	 */
	protected void initializeColumns() {

		// Empty header and a narrow width of 20, because this column shows only a platform icon.
		setColumn("", 20, ColumnAlign.Left, ColumnFormat.None, "platform");
		
		setColumn("URI", 100, ColumnAlign.Left, ColumnFormat.None, "uri");
		setColumn("Query", 100, ColumnAlign.Left, ColumnFormat.None, "query");
		// Counts and byte sizes use the Integer format, while the millisecond time columns use
		// Decimal.
		setColumn("Count", 80, ColumnAlign.Right, ColumnFormat.Integer, "count");
		
		setColumn("Total Avg [ms]", 80, ColumnAlign.Right, ColumnFormat.Decimal, "total_avg");
		setColumn("Total Min [ms]", 80, ColumnAlign.Right, ColumnFormat.Decimal, "total_min");
		setColumn("Total Max [ms]", 80, ColumnAlign.Right, ColumnFormat.Decimal, "total_max");
		setColumn("Total Sum [ms]", 80, ColumnAlign.Right, ColumnFormat.Decimal, "total_sum");
		
		setColumn("Exec Avg [ms]", 80, ColumnAlign.Right, ColumnFormat.Decimal, "exec_avg");
		setColumn("Exec Min [ms]", 80, ColumnAlign.Right, ColumnFormat.Decimal, "exec_min");
		setColumn("Exec Max [ms]", 80, ColumnAlign.Right, ColumnFormat.Decimal, "exec_max");
		setColumn("Exec Sum [ms]", 80, ColumnAlign.Right, ColumnFormat.Decimal, "exec_sum");
		
		// Byte columns are 100 wide, wider than the time columns, to fit the longer suffixed
		// headers.
		setColumn(COLUMN_HEADER_SERVLET_SENT_SIZE_AVG, 100, ColumnAlign.Right, ColumnFormat.Integer, "sent_avg");
		setColumn(COLUMN_HEADER_SERVLET_SENT_SIZE_MIN, 100, ColumnAlign.Right, ColumnFormat.Integer, "sent_min");
		setColumn(COLUMN_HEADER_SERVLET_SENT_SIZE_MAX, 100, ColumnAlign.Right, ColumnFormat.Integer, "sent_max");
		setColumn(COLUMN_HEADER_SERVLET_SENT_SIZE_SUM, 100, ColumnAlign.Right, ColumnFormat.Integer, "sent_sum");

		setColumn(COLUMN_HEADER_SERVLET_RCVD_SIZE_AVG, 100, ColumnAlign.Right, ColumnFormat.Integer, "rcvd_avg");
		setColumn(COLUMN_HEADER_SERVLET_RCVD_SIZE_MIN, 100, ColumnAlign.Right, ColumnFormat.Integer, "rcvd_min");
		setColumn(COLUMN_HEADER_SERVLET_RCVD_SIZE_MAX, 100, ColumnAlign.Right, ColumnFormat.Integer, "rcvd_max");
		setColumn(COLUMN_HEADER_SERVLET_RCVD_SIZE_SUM, 100, ColumnAlign.Right, ColumnFormat.Integer, "rcvd_sum");
		
		// CPU columns are 90 wide, between the time and byte column widths.
		setColumn("CPU Avg [ms]", 90, ColumnAlign.Right, ColumnFormat.Decimal, "cpu_avg");
		setColumn("CPU Min [ms]", 90, ColumnAlign.Right, ColumnFormat.Decimal, "cpu_min");
		setColumn("CPU Max [ms]", 90, ColumnAlign.Right, ColumnFormat.Decimal, "cpu_max");
		setColumn("CPU Sum [ms]", 90, ColumnAlign.Right, ColumnFormat.Decimal, "cpu_sum");
	}

	/**
	 * Names the element that wraps the whole table, while getRecordXmlTagName names the element
	 * for each row.
	 */
	public String getTableXmlTagName() {
		return "webrequests";
	}

	public String getRecordXmlTagName() {
		return "webrequest";
	}

	/**
	 * Maps a column index to the cell value for one record: identity columns read record fields
	 * directly, and each statistic column picks one of the record's five counters and passes it,
	 * with the index, to the inherited getCountValue, getAvgValue, getMinValue, getMaxValue or
	 * getSumValue helper.
	 */
	@Override
	public Object getValueForColumn(WebrequestRecord servletRecord, int columnIndex) {

		switch (columnIndex) {
			// Returns the platform object that resolvePlatform finds, not a string;
			// getImageReferenceForColumn takes the icon for the same column from the same lookup.
			case COLUMN_PLATFORM:		return resolvePlatform(servletRecord);
			case COLUMN_URI:			return servletRecord.getUri();
			case COLUMN_QUERY:			return servletRecord.getQueryString();
			// common columns
			case COLUMN_COUNT:	
				// Only the total time counter feeds the single count column; the other counters
				// have no count column of their own.
				return getCountValue(servletRecord.getTotalTimeCounter(), columnIndex);
			case COLUMN_AVG:	
				return getAvgValue(servletRecord.getTotalTimeCounter(), columnIndex);
			case COLUMN_MIN:	
				return getMinValue(servletRecord.getTotalTimeCounter(), columnIndex);
			case COLUMN_MAX:
				return getMaxValue(servletRecord.getTotalTimeCounter(), columnIndex);
			case COLUMN_SUM:
				return getSumValue(servletRecord.getTotalTimeCounter(), columnIndex);

			case COLUMN_EXEC_AVG:
				return getAvgValue(servletRecord.getExecTimeCounter(), columnIndex);
			case COLUMN_EXEC_MIN:
				return getMinValue(servletRecord.getExecTimeCounter(), columnIndex);
			case COLUMN_EXEC_MAX:
				return getMaxValue(servletRecord.getExecTimeCounter(), columnIndex);
			case COLUMN_EXEC_SUM:
				return getSumValue(servletRecord.getExecTimeCounter(), columnIndex);
				
			case COLUMN_SENT_SIZE_AVG:
				return getAvgValue(servletRecord.getSentCounter(), columnIndex);
			case COLUMN_SENT_SIZE_MIN:
				return getMinValue(servletRecord.getSentCounter(), columnIndex);
			case COLUMN_SENT_SIZE_MAX:
				return getMaxValue(servletRecord.getSentCounter(), columnIndex);
			case COLUMN_SENT_SIZE_SUM:
				return getSumValue(servletRecord.getSentCounter(), columnIndex);
				
			case COLUMN_RCVD_SIZE_AVG:
				return getAvgValue(servletRecord.getReceivedCounter(), columnIndex);
			case COLUMN_RCVD_SIZE_MIN:
				return getMinValue(servletRecord.getReceivedCounter(), columnIndex);
			case COLUMN_RCVD_SIZE_MAX:
				return getMaxValue(servletRecord.getReceivedCounter(), columnIndex);
			case COLUMN_RCVD_SIZE_SUM:
				return getSumValue(servletRecord.getReceivedCounter(), columnIndex);
				
			case COLUMN_CPU_AVG:
				return getAvgValue(servletRecord.getCpuTotalTimeCounter(), columnIndex);
			case COLUMN_CPU_MIN:
				return getMinValue(servletRecord.getCpuTotalTimeCounter(), columnIndex);
			case COLUMN_CPU_MAX:
				return getMaxValue(servletRecord.getCpuTotalTimeCounter(), columnIndex);
			case COLUMN_CPU_SUM:
				return getSumValue(servletRecord.getCpuTotalTimeCounter(), columnIndex);
		}
		
		// An index outside 0 to 23 yields this placeholder text rather than an exception, so a
		// wrong index shows up in the cell instead of failing the render.
		return "unknown column";
	}

	/**
	 * Entry point for callers that only hold an Object; the cast throws ClassCastException for
	 * anything that is not a WebrequestRecord.
	 */
	@Override
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		return getValueForColumn((WebrequestRecord) obj, columnIndex);
	}
	
	/**
	 * Orders two records by one column. Whether percentages or raw values are compared depends
	 * only on the type of e1, so both records are expected to be of the same kind.
	 */
	@Override
	public int compare(WebrequestRecord e1, WebrequestRecord e2, int columnIndex) {
		
		// For differential records every counter is cast to DifferentialStatCounter and its
		// percentage fields are compared, so sorting ranks rows by relative change rather than by
		// absolute time or bytes; a plain e2 in this branch would fail the cast.
		if((Object) e1 instanceof DifferentiableWebrequestRecord) {
			switch (columnIndex) {
				// Platform sorts by the numeric technology type, not by the displayed name or
				// icon.
				case ServletTableConfig.COLUMN_PLATFORM:		return CompareUtils.compareInt(e1.getTechType(), e2.getTechType());
				case ServletTableConfig.COLUMN_URI:				return CompareUtils.compareString(e1.getUri(), e2.getUri());
				case ServletTableConfig.COLUMN_QUERY:			return CompareUtils.compareString(e1.getQueryString(), e2.getQueryString());
				// In the differential branch the count column compares the count percentage as a
				// double, unlike the plain branch, which compares integer counts.
				case ServletTableConfig.COLUMN_COUNT:			return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getTotalTimeCounter()).getCountPct(), ((DifferentialStatCounter) e2.getTotalTimeCounter()).getCountPct());
				case ServletTableConfig.COLUMN_AVG:				return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getTotalTimeCounter()).getAvgPct(), ((DifferentialStatCounter) e2.getTotalTimeCounter()).getAvgPct());
				case ServletTableConfig.COLUMN_MIN:				return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getTotalTimeCounter()).getMinPct(), ((DifferentialStatCounter) e2.getTotalTimeCounter()).getMinPct());
				case ServletTableConfig.COLUMN_MAX:				return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getTotalTimeCounter()).getMaxPct(), ((DifferentialStatCounter) e2.getTotalTimeCounter()).getMaxPct());
				case ServletTableConfig.COLUMN_SUM:				return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getTotalTimeCounter()).getSumPct(), ((DifferentialStatCounter) e2.getTotalTimeCounter()).getSumPct());
				case ServletTableConfig.COLUMN_EXEC_AVG:		return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getExecTimeCounter()).getAvgPct(), ((DifferentialStatCounter) e2.getExecTimeCounter()).getAvgPct());
				case ServletTableConfig.COLUMN_EXEC_MIN:		return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getExecTimeCounter()).getMinPct(), ((DifferentialStatCounter) e2.getExecTimeCounter()).getMinPct());
				case ServletTableConfig.COLUMN_EXEC_MAX:		return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getExecTimeCounter()).getMaxPct(), ((DifferentialStatCounter) e2.getExecTimeCounter()).getMaxPct());
				case ServletTableConfig.COLUMN_EXEC_SUM:		return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getExecTimeCounter()).getSumPct(), ((DifferentialStatCounter) e2.getExecTimeCounter()).getSumPct());
				case ServletTableConfig.COLUMN_SENT_SIZE_AVG:	return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getSentCounter()).getAvgPct(), ((DifferentialStatCounter) e2.getSentCounter()).getAvgPct());
				case ServletTableConfig.COLUMN_SENT_SIZE_MIN:	return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getSentCounter()).getMinPct(), ((DifferentialStatCounter) e2.getSentCounter()).getMinPct());
				case ServletTableConfig.COLUMN_SENT_SIZE_MAX:	return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getSentCounter()).getMaxPct(), ((DifferentialStatCounter) e2.getSentCounter()).getMaxPct());
				case ServletTableConfig.COLUMN_SENT_SIZE_SUM:	return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getSentCounter()).getSumPct(), ((DifferentialStatCounter) e2.getSentCounter()).getSumPct());
				case ServletTableConfig.COLUMN_RCVD_SIZE_AVG:	return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getReceivedCounter()).getAvgPct(), ((DifferentialStatCounter) e2.getReceivedCounter()).getAvgPct());
				case ServletTableConfig.COLUMN_RCVD_SIZE_MIN:	return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getReceivedCounter()).getMinPct(), ((DifferentialStatCounter) e2.getReceivedCounter()).getMinPct());
				case ServletTableConfig.COLUMN_RCVD_SIZE_MAX:	return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getReceivedCounter()).getMaxPct(), ((DifferentialStatCounter) e2.getReceivedCounter()).getMaxPct());
				case ServletTableConfig.COLUMN_RCVD_SIZE_SUM:	return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getReceivedCounter()).getSumPct(), ((DifferentialStatCounter) e2.getReceivedCounter()).getSumPct());
				case ServletTableConfig.COLUMN_CPU_AVG:			return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getCpuTotalTimeCounter()).getAvgPct(), ((DifferentialStatCounter) e2.getCpuTotalTimeCounter()).getAvgPct());
				case ServletTableConfig.COLUMN_CPU_MIN:			return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getCpuTotalTimeCounter()).getMinPct(), ((DifferentialStatCounter) e2.getCpuTotalTimeCounter()).getMinPct());
				case ServletTableConfig.COLUMN_CPU_MAX:			return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getCpuTotalTimeCounter()).getMaxPct(), ((DifferentialStatCounter) e2.getCpuTotalTimeCounter()).getMaxPct());
				case ServletTableConfig.COLUMN_CPU_SUM:			return CompareUtils.compareDouble(((DifferentialStatCounter) e1.getCpuTotalTimeCounter()).getSumPct(), ((DifferentialStatCounter) e2.getCpuTotalTimeCounter()).getSumPct());
			}
		} else {
			// Plain records are ranked by their raw counter statistics, in the same column layout
			// as the branch above.
			switch (columnIndex) {
				case ServletTableConfig.COLUMN_PLATFORM:		return CompareUtils.compareInt(e1.getTechType(), e2.getTechType());
				case ServletTableConfig.COLUMN_URI:				return CompareUtils.compareString(e1.getUri(), e2.getUri());
				case ServletTableConfig.COLUMN_QUERY:			return CompareUtils.compareString(e1.getQueryString(), e2.getQueryString());
				// Counts are integers here, so compareInt is used instead of compareDouble.
				case ServletTableConfig.COLUMN_COUNT:			return CompareUtils.compareInt(e1.getTotalTimeCounter().getCount(), e2.getTotalTimeCounter().getCount());
				case ServletTableConfig.COLUMN_AVG:				return CompareUtils.compareDouble(e1.getTotalTimeCounter().getAvg(), e2.getTotalTimeCounter().getAvg());
				case ServletTableConfig.COLUMN_MIN:				return CompareUtils.compareDouble(e1.getTotalTimeCounter().getMin(), e2.getTotalTimeCounter().getMin());
				case ServletTableConfig.COLUMN_MAX:				return CompareUtils.compareDouble(e1.getTotalTimeCounter().getMax(), e2.getTotalTimeCounter().getMax());
				case ServletTableConfig.COLUMN_SUM:				return CompareUtils.compareDouble(e1.getTotalTimeCounter().getSum(), e2.getTotalTimeCounter().getSum());
				case ServletTableConfig.COLUMN_EXEC_AVG:		return CompareUtils.compareDouble(e1.getExecTimeCounter().getAvg(), e2.getExecTimeCounter().getAvg());
				case ServletTableConfig.COLUMN_EXEC_MIN:		return CompareUtils.compareDouble(e1.getExecTimeCounter().getMin(), e2.getExecTimeCounter().getMin());
				case ServletTableConfig.COLUMN_EXEC_MAX:		return CompareUtils.compareDouble(e1.getExecTimeCounter().getMax(), e2.getExecTimeCounter().getMax());
				case ServletTableConfig.COLUMN_EXEC_SUM:		return CompareUtils.compareDouble(e1.getExecTimeCounter().getSum(), e2.getExecTimeCounter().getSum());
				case ServletTableConfig.COLUMN_SENT_SIZE_AVG:	return CompareUtils.compareDouble(e1.getSentCounter().getAvg(), e2.getSentCounter().getAvg());
				case ServletTableConfig.COLUMN_SENT_SIZE_MIN:	return CompareUtils.compareDouble(e1.getSentCounter().getMin(), e2.getSentCounter().getMin());
				case ServletTableConfig.COLUMN_SENT_SIZE_MAX:	return CompareUtils.compareDouble(e1.getSentCounter().getMax(), e2.getSentCounter().getMax());
				case ServletTableConfig.COLUMN_SENT_SIZE_SUM:	return CompareUtils.compareDouble(e1.getSentCounter().getSum(), e2.getSentCounter().getSum());
				case ServletTableConfig.COLUMN_RCVD_SIZE_AVG:	return CompareUtils.compareDouble(e1.getReceivedCounter().getAvg(), e2.getReceivedCounter().getAvg());
				case ServletTableConfig.COLUMN_RCVD_SIZE_MIN:	return CompareUtils.compareDouble(e1.getReceivedCounter().getMin(), e2.getReceivedCounter().getMin());
				case ServletTableConfig.COLUMN_RCVD_SIZE_MAX:	return CompareUtils.compareDouble(e1.getReceivedCounter().getMax(), e2.getReceivedCounter().getMax());
				case ServletTableConfig.COLUMN_RCVD_SIZE_SUM:	return CompareUtils.compareDouble(e1.getReceivedCounter().getSum(), e2.getReceivedCounter().getSum());
				case ServletTableConfig.COLUMN_CPU_AVG:			return CompareUtils.compareDouble(e1.getCpuTotalTimeCounter().getAvg(), e2.getCpuTotalTimeCounter().getAvg());
				case ServletTableConfig.COLUMN_CPU_MIN:			return CompareUtils.compareDouble(e1.getCpuTotalTimeCounter().getMin(), e2.getCpuTotalTimeCounter().getMin());
				case ServletTableConfig.COLUMN_CPU_MAX:			return CompareUtils.compareDouble(e1.getCpuTotalTimeCounter().getMax(), e2.getCpuTotalTimeCounter().getMax());
				case ServletTableConfig.COLUMN_CPU_SUM:			return CompareUtils.compareDouble(e1.getCpuTotalTimeCounter().getSum(), e2.getCpuTotalTimeCounter().getSum());
			}
		}

		// An index with no case treats every pair as equal, so sorting on it leaves the order to
		// whatever the sort algorithm does with ties.
		return 0;
	}
	
	@Override
	public String getTableName() {
		return "Web Requests";
	}

	/**
	 * Builds the column groups and their descriptions; the main group holds the identity columns
	 * and count, and each counter gets its own four-column group.
	 */
	protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
		TableColumnGroup groupMain = new TableColumnGroup("main", "Web Requests Details");
		// Each addToList call pairs a column with the description text shown for it.
		groupMain.addToList(columns.get(COLUMN_PLATFORM), "Platform the  Web Request was executed on.");
		
		groupMain.addToList(
				columns.get(COLUMN_URI), 
				"Part of the  Web Request's URL up from the protocol name to the query string in the first line of the HTTP request.");
		
		groupMain.addToList(columns.get(COLUMN_QUERY), "The Query string that is contained in the request URL after the path.");

		groupMain.addToList(columns.get(COLUMN_COUNT), "Number of times the Web Request has been called.");
		
		
		// One array names the four statistics in the same avg, min, max, sum order in which
		// columns are added to each group below, and both value groups share it.
		String[] values = new String[] {"Avg", "Min", "Max", "Sum"};
		
		// Bundles the total, execution and CPU time groups under one heading with the unit "ms".
		ValueGroup timeValueGroup = new ValueGroup("Time Details", values);
		
		// Its four columns are added in the avg, min, max, sum order of the values array.
		TableColumnGroup groupTime = new TableColumnGroup("Total Time", "Total Time Details");
		groupTime.addToList(columns.get(COLUMN_AVG));
		groupTime.addToList(columns.get(COLUMN_MIN));
		groupTime.addToList(columns.get(COLUMN_MAX));
		groupTime.addToList(columns.get(COLUMN_SUM));
		
		// Ties the total time group to the time value group with its unit and description.
		timeValueGroup.addValueColumns("Total Time", "ms", "Time spent on the Web Request call.", groupTime);
		
		TableColumnGroup groupExecTime = new TableColumnGroup("Execution Time", "Execution Time Details");
		groupExecTime.addToList(columns.get(COLUMN_EXEC_AVG));
		groupExecTime.addToList(columns.get(COLUMN_EXEC_MIN));
		groupExecTime.addToList(columns.get(COLUMN_EXEC_MAX));
		groupExecTime.addToList(columns.get(COLUMN_EXEC_SUM));
		
		timeValueGroup.addValueColumns("Execution Time", "ms", "Time spent on the Web Request call, without nested calls to other methods.", groupExecTime);
		
		TableColumnGroup groupCpuTime = new TableColumnGroup("CPU Time", "CPU Time Details");
		groupCpuTime.addToList(columns.get(COLUMN_CPU_AVG));
		groupCpuTime.addToList(columns.get(COLUMN_CPU_MIN));
		groupCpuTime.addToList(columns.get(COLUMN_CPU_MAX));
		groupCpuTime.addToList(columns.get(COLUMN_CPU_SUM));
		
		timeValueGroup.addValueColumns("CPU Time", "ms", "Required CPU time spent on the Web Request call.", groupCpuTime);
		
		
		
		// Bundles the sent and received groups under a second heading, with the unit "Byte".
		ValueGroup trafficValueGroup = new ValueGroup("Traffic Details", values);
		
		TableColumnGroup groupTrafficSent = new TableColumnGroup("Sent Traffic", "Sent Traffic Details");
		groupTrafficSent.addToList(columns.get(COLUMN_SENT_SIZE_AVG));
		groupTrafficSent.addToList(columns.get(COLUMN_SENT_SIZE_MIN));
		groupTrafficSent.addToList(columns.get(COLUMN_SENT_SIZE_MAX));
		groupTrafficSent.addToList(columns.get(COLUMN_SENT_SIZE_SUM));
		
		// Ties the sent traffic group to the traffic value group with its unit and description.
		trafficValueGroup.addValueColumns("Sent Traffic", "Byte", "Number of bytes sent as response from the Web Request.", groupTrafficSent);
		
		TableColumnGroup groupTrafficReceived = new TableColumnGroup("Received Traffic", "Received Traffic Details");
		groupTrafficReceived.addToList(columns.get(COLUMN_RCVD_SIZE_AVG));
		groupTrafficReceived.addToList(columns.get(COLUMN_RCVD_SIZE_MIN));
		groupTrafficReceived.addToList(columns.get(COLUMN_RCVD_SIZE_MAX));
		groupTrafficReceived.addToList(columns.get(COLUMN_RCVD_SIZE_SUM));
		
		trafficValueGroup.addValueColumns("Received Traffic", "Byte", "Number of bytes received as request to the Web Request.", groupTrafficReceived);

		// Only the TableColumnGroup objects go into the list, main first and then CPU time before
		// the traffic groups, even though the CPU columns have the highest indices.
		groups.add(groupMain);
		groups.add(groupTime);
		groups.add(groupExecTime);
		groups.add(groupCpuTime);
		groups.add(groupTrafficSent);
		groups.add(groupTrafficReceived);
	}

	/**
	 * Gives a tooltip only for the platform column, delegating to the single-argument overload;
	 * every other column gets null.
	 */
	@Override
	public String getTooltipTextForImage(WebrequestRecord record, int index) {
		if (index == COLUMN_PLATFORM) {
			return getTooltipTextForImage(record);
		}
		return null;
		
	}

	/**
	 * Only the platform column has an image, taken from the platform that resolvePlatform finds
	 * for the record; other columns return null.
	 */
	@Override
	public ImageReference getImageReferenceForColumn(WebrequestRecord obj, int columnIndex) {
		if ( columnIndex == ServletTableConfig.COLUMN_PLATFORM ) {
			return resolvePlatform(obj).getImageReference();
		}
		
		return null;
	}

	/**
	 * Builds a record that holds the base and compare data of one row. The raw cast converts the
	 * result to the DifferentiableRecord type this method declares.
	 */
	@Override
	public DifferentiableRecord<WebrequestRecord> calculateRecordDifferential(WebrequestRecord baseRecord, WebrequestRecord compareRecord) {
		return (DifferentiableRecord) DifferentiableWebrequestRecord.createDifferential(baseRecord, compareRecord);
	}

	/**
	 * Supplies the key that DifferentiableWebrequestRecord derives for a record, as used when
	 * diffing base and compare data.
	 */
	@Override
	public Object getObjectKeyForDiffing(WebrequestRecord record) {
		return DifferentiableWebrequestRecord.getObjectKey(record);
	}

	/**
	 * Reacts to configuration changes: only a grouping change coming from
	 * WebrequestAnalyzerParameters alters a column, but every event ends the bulk change.
	 */
	public void handleConfigurationChangeEvent(PropertyChangeEvent event) {
		if (event.getSource() instanceof WebrequestAnalyzerParameters) {
			if ("analyzergrouping".equals(event.getPropertyName())) {
				GroupingType type = (GroupingType) event.getNewValue();
				// Index 2 is COLUMN_QUERY, so this repeats the rule in styleTableColumnComponents:
				// the query column is hidden exactly when grouping is by URI. The new value is
				// expected to be a GroupingType, otherwise the cast throws.
				getColumnAt(2).setHidden(type == GroupingType.uri);
			}
		}
		
		// Runs for every event, including ones whose source or property name matched nothing
		// above.
		fireBulkChangeFinished();
	}

}
