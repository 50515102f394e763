/*
 * Configures a differential table of web service records: it defines twenty-nine columns, maps
 * each column index to a value taken from a WebServiceRecord, sorts records per column and groups
 * the columns for display. The identity columns (platform, client/server side, endpoint, method)
 * read record fields directly. Each metric column picks one counter from the record (total time,
 * latency, execution time, request size, response size or CPU time) and passes it, with the column
 * index, to an inherited Avg, Min, Max or Sum helper. The COLUMN_ constants are positions in the
 * inherited columns list, so they must stay aligned with the order of the setColumn calls.
 * styleTableColumnComponents and createColumnGroups look columns up by those positions. Sorting
 * compares percentage values when the records are differential ones, which
 * calculateRecordDifferential builds through DifferentiableWebServiceRecord, and compares raw
 * statistics otherwise.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.webservice;

import static com.dynatrace.diagnostics.core.analytics.WebServiceRecord.getWebserviceSideName;
import static com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils.compareDouble;
import static com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils.compareInt;
import static com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils.compareString;

import com.dynatrace.diagnostics.core.analytics.DifferentiableRecord;
import com.dynatrace.diagnostics.core.analytics.DifferentiableWebServiceRecord;
import com.dynatrace.diagnostics.core.analytics.DifferentialStatCounter;
import com.dynatrace.diagnostics.core.analytics.WebServiceRecord;
import com.dynatrace.diagnostics.portlets.diagnostics.differential.DifferentialTableConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.ValueGroup;

import java.util.ArrayList;

/**
 * The type argument fixes WebServiceRecord as the record type for every typed callback.
 * getValueForColumnUntyped is the one entry point that accepts a plain Object and narrows it.
 */
public class WebServiceTableConfig extends DifferentialTableConfig<WebServiceRecord> {
	
	/**
	 * Indices 0 to 3 are the identity columns. COLUMN_PLATFORM is the only public index, so it is
	 * the only one code outside the package and subclasses can name. Side, endpoint and method are
	 * private.
	 */
	public static final int COLUMN_PLATFORM = 0;
	private static final int COLUMN_SIDE = 1;
	private static final int COLUMN_ENDPOINT = 2;
	private static final int COLUMN_METHOD = 3;
	
	/**
	 * Count sits alone at index 4. From index 5, each metric takes a run of four columns in the
	 * fixed order Avg, Min, Max, Sum, with total time first at 5 to 8.
	 */
	protected static final int COLUMN_COUNT = 4;
	protected static final int COLUMN_AVG = 5;
	protected static final int COLUMN_MIN = 6;
	protected static final int COLUMN_MAX = 7;
	protected static final int COLUMN_SUM = 8;
	
	/**
	 * The latency, execution, request-size, response-size and CPU runs start at 9, 13, 17, 21 and
	 * 25. Index 28 is therefore the last column, and the table has 29 in all.
	 */
	protected static final int COLUMN_LATENCY_AVG = 9;
	protected static final int COLUMN_LATENCY_MIN = 10;
	protected static final int COLUMN_LATENCY_MAX = 11;
	protected static final int COLUMN_LATENCY_SUM = 12;
	
	protected static final int COLUMN_EXEC_AVG = 13;
	protected static final int COLUMN_EXEC_MIN = 14;
	protected static final int COLUMN_EXEC_MAX = 15;
	protected static final int COLUMN_EXEC_SUM = 16;
	
	protected static final int COLUMN_REQUEST_SIZE_AVG = 17;
	protected static final int COLUMN_REQUEST_SIZE_MIN = 18;
	protected static final int COLUMN_REQUEST_SIZE_MAX = 19;
	protected static final int COLUMN_REQUEST_SIZE_SUM = 20;
	
	protected static final int COLUMN_RESPONSE_SIZE_AVG = 21;
	protected static final int COLUMN_RESPONSE_SIZE_MIN = 22;
	protected static final int COLUMN_RESPONSE_SIZE_MAX = 23;
	protected static final int COLUMN_RESPONSE_SIZE_SUM = 24;
	
	protected static final int COLUMN_CPU_AVG = 25;
	protected static final int COLUMN_CPU_MIN = 26;
	protected static final int COLUMN_CPU_MAX = 27;
	protected static final int COLUMN_CPU_SUM = 28;
	
	/**
	 * Header texts for the four latency columns, held as public constants and passed to setColumn
	 * in initializeColumns in place of literals.
	 */
	public static final String COLUMN_HEADER_LATENCY_AVG = "Latency [ms]Avg";
	public static final String COLUMN_HEADER_LATENCY_SUM = "Latency [ms]Sum";
	public static final String COLUMN_HEADER_LATENCY_MIN = "Latency [ms]Min";
	public static final String COLUMN_HEADER_LATENCY_MAX = "Latency [ms]Max";
	
	public static final String COLUMN_HEADER_SIZE_AVG = "Bytes (Avg)";
	public static final String COLUMN_HEADER_SIZE_MIN = "Bytes (Min)";
	public static final String COLUMN_HEADER_SIZE_MAX = "Bytes (Max)";
	public static final String COLUMN_HEADER_SIZE_SUM = "Bytes (Sum)";
	
	/**
	 * The request and response header texts are private, and initializeColumns uses them for
	 * columns 17 to 24.
	 */
	private static final String COLUMN_HEADER_REQUEST_SIZE_AVG = "Request Bytes (Avg)";
	private static final String COLUMN_HEADER_REQUEST_SIZE_MIN = "Request Bytes (Min)";
	private static final String COLUMN_HEADER_REQUEST_SIZE_MAX = "Request Bytes (Max)";
	private static final String COLUMN_HEADER_REQUEST_SIZE_SUM = "Request Bytes (Sum)";
	
	private static final String COLUMN_HEADER_RESPONSE_SIZE_AVG = "Response Bytes (Avg)";
	private static final String COLUMN_HEADER_RESPONSE_SIZE_MIN = "Response Bytes (Min)";
	private static final String COLUMN_HEADER_RESPONSE_SIZE_MAX = "Response Bytes (Max)";
	private static final String COLUMN_HEADER_RESPONSE_SIZE_SUM = "Response Bytes (Sum)";
	
	/**
	 * The first argument is the same string that getRecordXmlTagName returns for each record.
	 */
	protected void initializeTable() {
		setTableParameters("webservice", 1);
	}
	
	/**
	 * Needs initializeColumns to have run first, because every call here looks a column up by its
	 * index. setColumn gives the platform column an empty header and a width of 20. An alternative
	 * header text names it, and resizing is turned off to keep that width. Every Min and Max
	 * column is hidden: of the 24 metric columns at indices 5 to 28, these 12 calls leave only
	 * each metric's Avg and Sum visible, along with Count.
	 */
	@Override
	protected void styleTableColumnComponents() {
		columns.get(COLUMN_PLATFORM).setAlternativeHeaderText("Platform");
		columns.get(COLUMN_PLATFORM).setResizeable(false);
		columns.get(COLUMN_MIN).setHidden(true);
		columns.get(COLUMN_MAX).setHidden(true);
		columns.get(COLUMN_LATENCY_MIN).setHidden(true);
		columns.get(COLUMN_LATENCY_MAX).setHidden(true);
		columns.get(COLUMN_EXEC_MIN).setHidden(true);
		columns.get(COLUMN_EXEC_MAX).setHidden(true);
		columns.get(COLUMN_REQUEST_SIZE_MIN).setHidden(true);
		columns.get(COLUMN_REQUEST_SIZE_MAX).setHidden(true);
		columns.get(COLUMN_RESPONSE_SIZE_MIN).setHidden(true);
		columns.get(COLUMN_RESPONSE_SIZE_MAX).setHidden(true);
		columns.get(COLUMN_CPU_MIN).setHidden(true);
		columns.get(COLUMN_CPU_MAX).setHidden(true);
	}
	
	/**
	 * The call order must match the COLUMN_ constants, because nothing else ties a column to its
	 * index. The first call is platform at 0, the fifth is Count at 4, the sixth is Total Avg at
	 * 5, and so on to CPU Sum at 28. Inserting or moving a call would shift every later index.
	 * Identity columns keep the default alignment, and numeric columns are right-aligned. Times
	 * use Decimal format, while count and byte sizes use Integer.
	 */
	protected void initializeColumns() {
		setColumn("", 20, ColumnFormat.None, "platform");
		setColumn("C/S", 34, ColumnFormat.None, "side");
		setColumn("Endpoint/Class", 200, ColumnFormat.None, "endpoint");
		setColumn("Namespace/Method", 150, ColumnFormat.None, "method");
	    setColumn("Count", 100, ColumnAlign.Right, ColumnFormat.Integer, "count");
	    setColumn("Total Avg [ms]", 100, ColumnAlign.Right, ColumnFormat.Decimal, "total_avg");
	    setColumn("Total Min [ms]", 100, ColumnAlign.Right, ColumnFormat.Decimal, "total_min");
	    setColumn("Total Max [ms]", 100, ColumnAlign.Right, ColumnFormat.Decimal, "total_max");
	    setColumn("Total Sum [ms]", 100, ColumnAlign.Right, ColumnFormat.Decimal, "total_sum");
	    setColumn(COLUMN_HEADER_LATENCY_AVG, 100, ColumnAlign.Right, ColumnFormat.Decimal, "latency_avg");
	    setColumn(COLUMN_HEADER_LATENCY_MIN, 100, ColumnAlign.Right, ColumnFormat.Decimal, "latency_min");
	    setColumn(COLUMN_HEADER_LATENCY_MAX, 100, ColumnAlign.Right, ColumnFormat.Decimal, "latency_max");
	    setColumn(COLUMN_HEADER_LATENCY_SUM, 100, ColumnAlign.Right, ColumnFormat.Decimal, "latency_sum");
	    setColumn("Exec Avg [ms]", 100, ColumnAlign.Right, ColumnFormat.Decimal, "exec_avg");
	    setColumn("Exec Min [ms]", 100, ColumnAlign.Right, ColumnFormat.Decimal, "exec_min");
	    setColumn("Exec Max [ms]", 100, ColumnAlign.Right, ColumnFormat.Decimal, "exec_max");
	    setColumn("Exec Sum [ms]", 100, ColumnAlign.Right, ColumnFormat.Decimal, "exec_sum");
	    // Size columns are 110 wide and the CPU columns 120, against 100 for the other metric
	    // columns.
	    setColumn(COLUMN_HEADER_REQUEST_SIZE_AVG, 110, ColumnAlign.Right, ColumnFormat.Integer, "request_size_avg");
	    setColumn(COLUMN_HEADER_REQUEST_SIZE_MIN, 110, ColumnAlign.Right, ColumnFormat.Integer, "request_size_min");
	    setColumn(COLUMN_HEADER_REQUEST_SIZE_MAX, 110, ColumnAlign.Right, ColumnFormat.Integer, "request_size_max");
	    setColumn(COLUMN_HEADER_REQUEST_SIZE_SUM, 110, ColumnAlign.Right, ColumnFormat.Integer, "request_size_sum");
	    setColumn(COLUMN_HEADER_RESPONSE_SIZE_AVG, 110, ColumnAlign.Right, ColumnFormat.Integer, "response_size_avg");
	    setColumn(COLUMN_HEADER_RESPONSE_SIZE_MIN, 110, ColumnAlign.Right, ColumnFormat.Integer, "response_size_min");
	    setColumn(COLUMN_HEADER_RESPONSE_SIZE_MAX, 110, ColumnAlign.Right, ColumnFormat.Integer, "response_size_max");
	    setColumn(COLUMN_HEADER_RESPONSE_SIZE_SUM, 110, ColumnAlign.Right, ColumnFormat.Integer, "response_size_sum");
	    setColumn("CPU Avg [ms]", 120, ColumnAlign.Right, ColumnFormat.Decimal, "cpu_avg");
	    setColumn("CPU Min [ms]", 120, ColumnAlign.Right, ColumnFormat.Decimal, "cpu_min");
	    setColumn("CPU Max [ms]", 120, ColumnAlign.Right, ColumnFormat.Decimal, "cpu_max");
	    setColumn("CPU Sum [ms]", 120, ColumnAlign.Right, ColumnFormat.Decimal, "cpu_sum");
	}

	/**
	 * Tag for the table as a whole. getRecordXmlTagName supplies the singular tag used for each
	 * record.
	 */
	public String getTableXmlTagName() {
		return "webservices";
	}

	public String getRecordXmlTagName() {
		return "webservice";
	}

	/**
	 * Identity columns return record fields directly; the side code is first turned into its
	 * display name. Metric columns choose the counter for their metric and hand it, together with
	 * the column index, to the helper for Avg, Min, Max or Sum. For example, index 12 matches
	 * COLUMN_LATENCY_SUM and returns getSumValue(latency counter, 12).
	 */
	@Override
	public Object getValueForColumn(WebServiceRecord webserviceRecord, int columnIndex) {
		switch (columnIndex) {
		// Returns the resolved platform object rather than text. getImageReferenceForColumn takes
		// its image from the same resolvePlatform call.
		case COLUMN_PLATFORM: return resolvePlatform(webserviceRecord);
		case COLUMN_SIDE: return WebServiceRecord.getWebserviceSideName(webserviceRecord.getSide());
		case COLUMN_ENDPOINT: return webserviceRecord.getEndpoint();
		case COLUMN_METHOD: return webserviceRecord.getOperationName();
		// Count has no Avg/Min/Max/Sum split, so it uses the separate count helper on the record's
		// general counter rather than on one of the metric counters.
		case COLUMN_COUNT: return getCountValue(webserviceRecord.getCounter(), columnIndex);
		case COLUMN_AVG: return getAvgValue(webserviceRecord.getTotalTimeCounter(), columnIndex);
		case COLUMN_MIN: return getMinValue(webserviceRecord.getTotalTimeCounter(), columnIndex);
		case COLUMN_MAX: return getMaxValue(webserviceRecord.getTotalTimeCounter(), columnIndex);
		case COLUMN_SUM: return getSumValue(webserviceRecord.getTotalTimeCounter(), columnIndex);
		case COLUMN_LATENCY_AVG: return getAvgValue(webserviceRecord.getLatencyCounter(), columnIndex);
		case COLUMN_LATENCY_MIN: return getMinValue(webserviceRecord.getLatencyCounter(), columnIndex);
		case COLUMN_LATENCY_MAX: return getMaxValue(webserviceRecord.getLatencyCounter(), columnIndex);
		case COLUMN_LATENCY_SUM: return getSumValue(webserviceRecord.getLatencyCounter(), columnIndex);
		case COLUMN_EXEC_AVG: return getAvgValue(webserviceRecord.getExecTimeCounter(), columnIndex);
		case COLUMN_EXEC_MIN: return getMinValue(webserviceRecord.getExecTimeCounter(), columnIndex);
		case COLUMN_EXEC_MAX: return getMaxValue(webserviceRecord.getExecTimeCounter(), columnIndex);
		case COLUMN_EXEC_SUM: return getSumValue(webserviceRecord.getExecTimeCounter(), columnIndex);
		// Request and response sizes go through the same Avg, Min, Max and Sum helpers as the
		// timing columns. Only the Integer format set in initializeColumns sets them apart.
		case COLUMN_REQUEST_SIZE_AVG: return getAvgValue(webserviceRecord.getRequestCounter(), columnIndex);
		case COLUMN_REQUEST_SIZE_MIN: return getMinValue(webserviceRecord.getRequestCounter(), columnIndex);
		case COLUMN_REQUEST_SIZE_MAX: return getMaxValue(webserviceRecord.getRequestCounter(), columnIndex);
		case COLUMN_REQUEST_SIZE_SUM: return getSumValue(webserviceRecord.getRequestCounter(), columnIndex);
		case COLUMN_RESPONSE_SIZE_AVG: return getAvgValue(webserviceRecord.getResponseCounter(), columnIndex);
		case COLUMN_RESPONSE_SIZE_MIN: return getMinValue(webserviceRecord.getResponseCounter(), columnIndex);
		case COLUMN_RESPONSE_SIZE_MAX: return getMaxValue(webserviceRecord.getResponseCounter(), columnIndex);
		case COLUMN_RESPONSE_SIZE_SUM: return getSumValue(webserviceRecord.getResponseCounter(), columnIndex);
		case COLUMN_CPU_AVG: return getAvgValue(webserviceRecord.getCpuTotalTimeCounter(), columnIndex);
		case COLUMN_CPU_MIN: return getMinValue(webserviceRecord.getCpuTotalTimeCounter(), columnIndex);
		case COLUMN_CPU_MAX: return getMaxValue(webserviceRecord.getCpuTotalTimeCounter(), columnIndex);
		case COLUMN_CPU_SUM: return getSumValue(webserviceRecord.getCpuTotalTimeCounter(), columnIndex);
		// An index outside 0 to 28 yields a text marker in the cell instead of throwing.
		default: return "unknown column";
		}
	}
	
	/**
	 * An argument that is not a WebServiceRecord fails the cast with a ClassCastException.
	 */
	@Override
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		return getValueForColumn((WebServiceRecord) obj, columnIndex);
	}

	/**
	 * Only e1 is tested for the differential type, and the casts in that branch require e2 to be
	 * of the same kind. Identity columns sort the same way in both branches. Metric columns sort
	 * by percentage figures for differential records and by absolute statistics otherwise.
	 */
	@Override
	public int compare(WebServiceRecord e1, WebServiceRecord e2, int columnIndex) {
		if((Object) e1 instanceof DifferentiableWebServiceRecord) {
			switch(columnIndex) {
				// Platform sorts by the numeric tech type, not by the displayed platform image or
				// tooltip.
				case COLUMN_PLATFORM:	return compareInt(e1.getTechType(), e2.getTechType());
				// Side sorts by its display name, so the order follows the text shown in the
				// column rather than the underlying side code.
				case COLUMN_SIDE:		return compareString(getWebserviceSideName(e1.getSide()), getWebserviceSideName(e2.getSide()));
				case COLUMN_ENDPOINT:	return compareString(e1.getEndpoint(), e2.getEndpoint());
				case COLUMN_METHOD:		return compareString(e1.getOperationName(), e2.getOperationName());
				// In this branch each metric counter is cast to DifferentialStatCounter, and rows
				// sort by the percentage for the chosen statistic. Even count is compared as a
				// double here, through getCountPct.
				case COLUMN_COUNT:		return compareDouble(((DifferentialStatCounter) e1.getCounter()).getCountPct(), ((DifferentialStatCounter) e2.getCounter()).getCountPct());
				case COLUMN_AVG:		return compareDouble(((DifferentialStatCounter) e1.getTotalTimeCounter()).getAvgPct(), ((DifferentialStatCounter) e2.getTotalTimeCounter()).getAvgPct());
				case COLUMN_MIN:		return compareDouble(((DifferentialStatCounter) e1.getTotalTimeCounter()).getMinPct(), ((DifferentialStatCounter) e2.getTotalTimeCounter()).getMinPct());
				case COLUMN_MAX:		return compareDouble(((DifferentialStatCounter) e1.getTotalTimeCounter()).getMaxPct(), ((DifferentialStatCounter) e2.getTotalTimeCounter()).getMaxPct());
				case COLUMN_SUM:		return compareDouble(((DifferentialStatCounter) e1.getTotalTimeCounter()).getSumPct(), ((DifferentialStatCounter) e2.getTotalTimeCounter()).getSumPct());
				case COLUMN_LATENCY_AVG:	return compareDouble(((DifferentialStatCounter) e1.getLatencyCounter()).getAvgPct(), ((DifferentialStatCounter) e2.getLatencyCounter()).getAvgPct());
				case COLUMN_LATENCY_MIN:	return compareDouble(((DifferentialStatCounter) e1.getLatencyCounter()).getMinPct(), ((DifferentialStatCounter) e2.getLatencyCounter()).getMinPct());
				case COLUMN_LATENCY_MAX:	return compareDouble(((DifferentialStatCounter) e1.getLatencyCounter()).getMaxPct(), ((DifferentialStatCounter) e2.getLatencyCounter()).getMaxPct());
				case COLUMN_LATENCY_SUM:	return compareDouble(((DifferentialStatCounter) e1.getLatencyCounter()).getSumPct(), ((DifferentialStatCounter) e2.getLatencyCounter()).getSumPct());
				case COLUMN_EXEC_AVG:		return compareDouble(((DifferentialStatCounter) e1.getExecTimeCounter()).getAvgPct(), ((DifferentialStatCounter) e2.getExecTimeCounter()).getAvgPct());
				case COLUMN_EXEC_MIN:		return compareDouble(((DifferentialStatCounter) e1.getExecTimeCounter()).getMinPct(), ((DifferentialStatCounter) e2.getExecTimeCounter()).getMinPct());
				case COLUMN_EXEC_MAX:		return compareDouble(((DifferentialStatCounter) e1.getExecTimeCounter()).getMaxPct(), ((DifferentialStatCounter) e2.getExecTimeCounter()).getMaxPct());
				case COLUMN_EXEC_SUM:		return compareDouble(((DifferentialStatCounter) e1.getExecTimeCounter()).getSumPct(), ((DifferentialStatCounter) e2.getExecTimeCounter()).getSumPct());
				case COLUMN_REQUEST_SIZE_AVG:	return compareDouble(((DifferentialStatCounter) e1.getRequestCounter()).getAvgPct(), ((DifferentialStatCounter) e2.getRequestCounter()).getAvgPct());
				case COLUMN_REQUEST_SIZE_MIN:	return compareDouble(((DifferentialStatCounter) e1.getRequestCounter()).getMinPct(), ((DifferentialStatCounter) e2.getRequestCounter()).getMinPct());
				case COLUMN_REQUEST_SIZE_MAX:	return compareDouble(((DifferentialStatCounter) e1.getRequestCounter()).getMaxPct(), ((DifferentialStatCounter) e2.getRequestCounter()).getMaxPct());
				case COLUMN_REQUEST_SIZE_SUM:	return compareDouble(((DifferentialStatCounter) e1.getRequestCounter()).getSumPct(), ((DifferentialStatCounter) e2.getRequestCounter()).getSumPct());
				case COLUMN_RESPONSE_SIZE_AVG:	return compareDouble(((DifferentialStatCounter) e1.getResponseCounter()).getAvgPct(), ((DifferentialStatCounter) e2.getResponseCounter()).getAvgPct());
				case COLUMN_RESPONSE_SIZE_MIN:	return compareDouble(((DifferentialStatCounter) e1.getResponseCounter()).getMinPct(), ((DifferentialStatCounter) e2.getResponseCounter()).getMinPct());
				case COLUMN_RESPONSE_SIZE_MAX:	return compareDouble(((DifferentialStatCounter) e1.getResponseCounter()).getMaxPct(), ((DifferentialStatCounter) e2.getResponseCounter()).getMaxPct());
				case COLUMN_RESPONSE_SIZE_SUM:	return compareDouble(((DifferentialStatCounter) e1.getResponseCounter()).getSumPct(), ((DifferentialStatCounter) e2.getResponseCounter()).getSumPct());
				case COLUMN_CPU_AVG:	return compareDouble(((DifferentialStatCounter) e1.getCpuTotalTimeCounter()).getAvgPct(), ((DifferentialStatCounter) e2.getCpuTotalTimeCounter()).getAvgPct());
				case COLUMN_CPU_MIN:	return compareDouble(((DifferentialStatCounter) e1.getCpuTotalTimeCounter()).getMinPct(), ((DifferentialStatCounter) e2.getCpuTotalTimeCounter()).getMinPct());
				case COLUMN_CPU_MAX:	return compareDouble(((DifferentialStatCounter) e1.getCpuTotalTimeCounter()).getMaxPct(), ((DifferentialStatCounter) e2.getCpuTotalTimeCounter()).getMaxPct());
				case COLUMN_CPU_SUM:	return compareDouble(((DifferentialStatCounter) e1.getCpuTotalTimeCounter()).getSumPct(), ((DifferentialStatCounter) e2.getCpuTotalTimeCounter()).getSumPct());
				// Unknown columns compare as equal, leaving those rows in whatever order the sort
				// routine keeps.
				default:	return 0;
			}
		} else{
			// Plain records compare the absolute statistics each counter holds.
			switch(columnIndex) {
			case COLUMN_PLATFORM:	return compareInt(e1.getTechType(), e2.getTechType());
			case COLUMN_SIDE:		return compareString(getWebserviceSideName(e1.getSide()), getWebserviceSideName(e2.getSide()));
			case COLUMN_ENDPOINT:	return compareString(e1.getEndpoint(), e2.getEndpoint());
			case COLUMN_METHOD:		return compareString(e1.getOperationName(), e2.getOperationName());
			// Count is the only metric compared as an int. Every other statistic, byte sizes
			// included, goes through compareDouble.
			case COLUMN_COUNT: 			return compareInt(e1.getCounter().getCount(), e2.getCounter().getCount());
			case COLUMN_AVG: 			return compareDouble(e1.getTotalTimeCounter().getAvg(), e2.getTotalTimeCounter().getAvg());
			case COLUMN_MIN: 			return compareDouble(e1.getTotalTimeCounter().getMin(), e2.getTotalTimeCounter().getMin());
			case COLUMN_MAX: 			return compareDouble(e1.getTotalTimeCounter().getMax(), e2.getTotalTimeCounter().getMax());
			case COLUMN_SUM: 			return compareDouble(e1.getTotalTimeCounter().getSum(), e2.getTotalTimeCounter().getSum());
			case COLUMN_LATENCY_AVG: 	return compareDouble(e1.getLatencyCounter().getAvg(), e2.getLatencyCounter().getAvg());
			case COLUMN_LATENCY_MIN: 	return compareDouble(e1.getLatencyCounter().getMin(), e2.getLatencyCounter().getMin());
			case COLUMN_LATENCY_MAX: 	return compareDouble(e1.getLatencyCounter().getMax(), e2.getLatencyCounter().getMax());
			case COLUMN_LATENCY_SUM: 	return compareDouble(e1.getLatencyCounter().getSum(), e2.getLatencyCounter().getSum());
			case COLUMN_EXEC_AVG: 		return compareDouble(e1.getExecTimeCounter().getAvg(), e2.getExecTimeCounter().getAvg());
			case COLUMN_EXEC_MIN: 		return compareDouble(e1.getExecTimeCounter().getMin(), e2.getExecTimeCounter().getMin());
			case COLUMN_EXEC_MAX: 		return compareDouble(e1.getExecTimeCounter().getMax(), e2.getExecTimeCounter().getMax());
			case COLUMN_EXEC_SUM: 		return compareDouble(e1.getExecTimeCounter().getSum(), e2.getExecTimeCounter().getSum());
			case COLUMN_REQUEST_SIZE_AVG: 		return compareDouble(e1.getRequestCounter().getAvg(), e2.getRequestCounter().getAvg());
			case COLUMN_REQUEST_SIZE_MIN: 		return compareDouble(e1.getRequestCounter().getMin(), e2.getRequestCounter().getMin());
			case COLUMN_REQUEST_SIZE_MAX: 		return compareDouble(e1.getRequestCounter().getMax(), e2.getRequestCounter().getMax());
			case COLUMN_REQUEST_SIZE_SUM: 		return compareDouble(e1.getRequestCounter().getSum(), e2.getRequestCounter().getSum());
			case COLUMN_RESPONSE_SIZE_AVG: 		return compareDouble(e1.getResponseCounter().getAvg(), e2.getResponseCounter().getAvg());
			case COLUMN_RESPONSE_SIZE_MIN: 		return compareDouble(e1.getResponseCounter().getMin(), e2.getResponseCounter().getMin());
			case COLUMN_RESPONSE_SIZE_MAX: 		return compareDouble(e1.getResponseCounter().getMax(), e2.getResponseCounter().getMax());
			case COLUMN_RESPONSE_SIZE_SUM: 		return compareDouble(e1.getResponseCounter().getSum(), e2.getResponseCounter().getSum());
			case COLUMN_CPU_AVG: 		return compareDouble(e1.getCpuTotalTimeCounter().getAvg(), e2.getCpuTotalTimeCounter().getAvg());
			case COLUMN_CPU_MIN: 		return compareDouble(e1.getCpuTotalTimeCounter().getMin(), e2.getCpuTotalTimeCounter().getMin());
			case COLUMN_CPU_MAX: 		return compareDouble(e1.getCpuTotalTimeCounter().getMax(), e2.getCpuTotalTimeCounter().getMax());
			case COLUMN_CPU_SUM: 		return compareDouble(e1.getCpuTotalTimeCounter().getSum(), e2.getCpuTotalTimeCounter().getSum());
			default: return 0;
			}
		}
	}

	@Override
	public String getTableName() {
		return "Web Services";
	}

	/**
	 * Fills the supplied list with seven groups. The main group holds the four identity columns
	 * and Count, each with a description. For each metric, its four columns go into a
	 * TableColumnGroup in the order Avg, Min, Max, Sum, and that group is registered with a
	 * ValueGroup. The four timing metrics share one ValueGroup, and the two traffic metrics share
	 * another.
	 */
	protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
		TableColumnGroup groupMain = new TableColumnGroup("main", "Web Service Details");
		groupMain.addToList(columns.get(COLUMN_PLATFORM), "Platform the request was executed on.");
		groupMain.addToList(columns.get(COLUMN_SIDE), "Client side call/Server side execution of a Web Service method.");
		groupMain.addToList(columns.get(COLUMN_ENDPOINT), "The Endpoint of the Web Service and the Class handling requests to the Web Service.");
		groupMain.addToList(columns.get(COLUMN_METHOD), "The name of the method executed to handle service requests.");
		groupMain.addToList(columns.get(COLUMN_COUNT), "Number of times the Web Service was invoked by the client. ");
		
		// Both value groups use this one array. Its order matches the order in which each metric
		// group receives its four columns.
		String[] values = { "Avg", "Min", "Max", "Sum" };
		
		ValueGroup timeValueGroup = new ValueGroup("Time Details", values );
		TableColumnGroup groupTime = new TableColumnGroup("Time", "Time Details");
		
		groupTime.addToList(columns.get(COLUMN_AVG));
		groupTime.addToList(columns.get(COLUMN_MIN));
		groupTime.addToList(columns.get(COLUMN_MAX));
		groupTime.addToList(columns.get(COLUMN_SUM));
		timeValueGroup.addValueColumns("Time", "ms", "Time in milliseconds spent for invocations of the particular Web Service.", groupTime);
		
		TableColumnGroup groupExecTime = new TableColumnGroup("Execution Time", "Execution Time Details");
		groupExecTime.addToList(columns.get(COLUMN_EXEC_AVG));
		groupExecTime.addToList(columns.get(COLUMN_EXEC_MIN));
		groupExecTime.addToList(columns.get(COLUMN_EXEC_MAX));
		groupExecTime.addToList(columns.get(COLUMN_EXEC_SUM));
		// Execution time is described as excluding nested calls, which sets it apart from the
		// total time columns above it.
		timeValueGroup.addValueColumns("Execution Time", "ms", "Time in milliseconds spent for invocations of the particular Web Service, excluding time spent for nested method calls.", groupExecTime);
		
		TableColumnGroup groupCpuTime = new TableColumnGroup("CPU Time", "CPU Time Details");
		groupCpuTime.addToList(columns.get(COLUMN_CPU_AVG));
		groupCpuTime.addToList(columns.get(COLUMN_CPU_MIN));
		groupCpuTime.addToList(columns.get(COLUMN_CPU_MAX));
		groupCpuTime.addToList(columns.get(COLUMN_CPU_SUM));
		timeValueGroup.addValueColumns("CPU Time", "ms", "CPU time spent for executions of this particular Web Services on monitored participants (Client, Server or both).", groupCpuTime);
		
		TableColumnGroup groupLatencyTime = new TableColumnGroup("Latency", "Latency Details");
		groupLatencyTime.addToList(columns.get(COLUMN_LATENCY_AVG));
		groupLatencyTime.addToList(columns.get(COLUMN_LATENCY_MIN));
		groupLatencyTime.addToList(columns.get(COLUMN_LATENCY_MAX));
		groupLatencyTime.addToList(columns.get(COLUMN_LATENCY_SUM));		
		timeValueGroup.addValueColumns("Latency", "ms", "Network latency by the difference between the client-side and server-side response time.", groupLatencyTime);
		
		// The traffic value groups use the unit Byte, where the time groups use ms.
		ValueGroup trafficValueGroup = new ValueGroup("Traffic Details", values );
		TableColumnGroup groupTrafficSent = new TableColumnGroup("Sent Traffic", "Sent Traffic Details");
		groupTrafficSent.addToList(columns.get(COLUMN_REQUEST_SIZE_AVG));
		groupTrafficSent.addToList(columns.get(COLUMN_REQUEST_SIZE_MIN));
		groupTrafficSent.addToList(columns.get(COLUMN_REQUEST_SIZE_MAX));
		groupTrafficSent.addToList(columns.get(COLUMN_REQUEST_SIZE_SUM));
		trafficValueGroup.addValueColumns("Sent Traffic", "Byte", "Number of bytes sent to or from this Web Service method for all invocations.", groupTrafficSent);
		
		TableColumnGroup groupTrafficReceived = new TableColumnGroup("Received Traffic", "Received Traffic Details");
		groupTrafficReceived.addToList(columns.get(COLUMN_RESPONSE_SIZE_AVG));
		groupTrafficReceived.addToList(columns.get(COLUMN_RESPONSE_SIZE_MIN));
		groupTrafficReceived.addToList(columns.get(COLUMN_RESPONSE_SIZE_MAX));
		groupTrafficReceived.addToList(columns.get(COLUMN_RESPONSE_SIZE_SUM));
		trafficValueGroup.addValueColumns("Received Traffic", "Byte", "Number of bytes received by or from this Web Service method for all invocations.", groupTrafficReceived);
		
		// Only the TableColumnGroups go into the list; the two ValueGroups reach them only through
		// addValueColumns. The time groups are added in the order total, execution, CPU, latency.
		// In the column indices, latency comes before execution instead.
		groups.add(groupMain);
		groups.add(groupTime);
		groups.add(groupExecTime);
		groups.add(groupCpuTime);
		groups.add(groupLatencyTime);
		groups.add(groupTrafficSent);
		groups.add(groupTrafficReceived);
	}
	
	/**
	 * Only the platform column, the one column that shows an image, gets a tooltip, which the
	 * single-argument overload produces. Every other column returns null.
	 */
	@Override
	public String getTooltipTextForImage(WebServiceRecord record, int index) {
		if(index == COLUMN_PLATFORM) {
			return getTooltipTextForImage(record);
		}
		
		return null;
	}
	
	/**
	 * Any other column returns null, so only the platform column shows an image.
	 */
	@Override
	public ImageReference getImageReferenceForColumn(WebServiceRecord obj, int columnIndex) {
		if(columnIndex == COLUMN_PLATFORM) {
			return resolvePlatform(obj).getImageReference();
		}

		return null;
	}
	
	/**
	 * Builds the differential record that compares baseRecord against compareRecord. These are the
	 * records compare checks for the DifferentiableWebServiceRecord type. The raw cast adapts the
	 * result to DifferentiableRecord<WebServiceRecord>, which compiles as an unchecked conversion.
	 */
	@Override
	public DifferentiableRecord<WebServiceRecord> calculateRecordDifferential(WebServiceRecord baseRecord, WebServiceRecord compareRecord) {
		return (DifferentiableRecord) DifferentiableWebServiceRecord.createDifferential(baseRecord, compareRecord);
	}
	
	/**
	 * Delegates key derivation to DifferentiableWebServiceRecord.getObjectKey, so the key comes
	 * from the same class that builds the differential records.
	 */
	@Override
	public Object getObjectKeyForDiffing(WebServiceRecord record) {
		return DifferentiableWebServiceRecord.getObjectKey(record);
	}
	
}
