/*
 * Configures a table of SuspensionRecord rows: nine columns with headers, widths, formats and
 * keys, plus per-column sorting, cell values, XML tag names and two column groups. The COLUMN_
 * constants are list indexes into columns and must match the order of the setColumn calls in
 * initializeColumns, because compare, getValueForColumn, styling and group setup all look columns
 * up by them. The count and time columns read from the record's suspension time counter.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.suspension;

import com.dynatrace.diagnostics.core.analytics.SuspensionRecord;
import com.dynatrace.diagnostics.portlets.diagnostics.DiagnosticsTableConfiguration;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.ValueGroup;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.util.ArrayList;

/**
 * Class for Table Configuration.
 */
public class SuspensionTableConfig extends DiagnosticsTableConfiguration<SuspensionRecord> {

	/**
	 * Indexes follow the order of the setColumn calls; only the platform index is public.
	 */
	public static final int COLUMN_PLATFORM = 0;
	private static final int COLUMN_METHODNAME = 1;
	private static final int COLUMN_CLASSNAME = 2;
	private static final int COLUMN_SUSPENSIONCOUNT = 3;
	private static final int COLUMN_SUSP_TIME_SUM = 4;
	private static final int COLUMN_SUSP_TIME_AVG = 5;
	private static final int COLUMN_SUSP_TIME_MAX = 6;
	private static final int COLUMN_SUSP_TIME_MIN = 7;
	private static final int COLUMN_REASON = 8;

	@Override
	protected void initializeTable() {
		setTableParameters("suspension", 1);
	}

	@Override
	protected void styleTableColumnComponents() {
		// This column's header text is empty (see initializeColumns), so it is given an
		// alternative header text and kept at its fixed width of 20.
		columns.get(COLUMN_PLATFORM).setAlternativeHeaderText("Platform");
		columns.get(COLUMN_PLATFORM).setResizeable(false);
	}
	
	@Override
	protected void initializeColumns() {
		// The call order fixes the indexes: the first call is index 0 (COLUMN_PLATFORM) and the
		// last is index 8 (COLUMN_REASON). The last argument of each call is the column's key.
		setColumn("", 20, TableColumnComponent.ColumnFormat.None, "platform");
		setColumn("Method", 80, TableColumnComponent.ColumnFormat.None, "method");
		setColumn("Class", 80, TableColumnComponent.ColumnFormat.None, "class");
		setColumn("Suspension Count", 45, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "count");
		setColumn("Suspension Sum [ms]", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "time_sum");
		setColumn("Suspension Avg [ms]", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "time_avg");
		setColumn("Suspension Max [ms]", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "time_max");
		setColumn("Suspension Min [ms]", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "time_min");
		setColumn("Reason", 80, TableColumnComponent.ColumnFormat.None, "reason");
	}
	
	@Override
	public String getTableXmlTagName() {
		return "suspensions";
	}

	@Override
	public String getRecordXmlTagName() {
		return "suspension";
	}

	@Override
	public int compare(SuspensionRecord e1, SuspensionRecord e2, int columnIndex) {
		// Platform sorts by the numeric tech type, not by the name shown. Unknown indexes return
		// 0, so every pair of rows compares as equal.
		switch (columnIndex) {
		case COLUMN_PLATFORM      : return CompareUtils.compareInt(e1.getTechType(), e2.getTechType());
		case COLUMN_METHODNAME	  : return CompareUtils.compareString(e1.getMethodName(), e2.getMethodName());
		case COLUMN_CLASSNAME	  : return CompareUtils.compareString(e1.getClassName(), e2.getClassName());
		// Count and time columns compare the same counter values that getValueForColumn shows.
		case COLUMN_SUSPENSIONCOUNT	  : return CompareUtils.compareInt(e1.getCounterSuspensionTime().getCount(), e2.getCounterSuspensionTime().getCount());
		case COLUMN_SUSP_TIME_SUM	  : return CompareUtils.compareDouble(e1.getCounterSuspensionTime().getSum(), e2.getCounterSuspensionTime().getSum());
		case COLUMN_SUSP_TIME_AVG	  : return CompareUtils.compareDouble(e1.getCounterSuspensionTime().getAvg(), e2.getCounterSuspensionTime().getAvg());
		case COLUMN_SUSP_TIME_MAX	  : return CompareUtils.compareDouble(e1.getCounterSuspensionTime().getMax(), e2.getCounterSuspensionTime().getMax());
		case COLUMN_SUSP_TIME_MIN	  : return CompareUtils.compareDouble(e1.getCounterSuspensionTime().getMin(), e2.getCounterSuspensionTime().getMin());
		case COLUMN_REASON 	  : return CompareUtils.compareString(e1.getReason(), e2.getReason());
		default: 
			return 0;
		}
	}

	@Override
	public String getTableName() {
		return "Runtime Suspensions";
	}
	
	@Override
	public Object getValueForColumn(SuspensionRecord obj, int columnIndex) {
		switch (columnIndex) {
		// Returns the resolved platform object, not a string; getImageReferenceForColumn takes the
		// image from the same resolution.
		case COLUMN_PLATFORM      : return resolvePlatform(obj);
		case COLUMN_METHODNAME	  : return obj.getMethodName();
		case COLUMN_CLASSNAME	  : return obj.getClassName();
		case COLUMN_SUSPENSIONCOUNT	  : return obj.getCounterSuspensionTime().getCount();
		case COLUMN_SUSP_TIME_SUM	  : return obj.getCounterSuspensionTime().getSum();
		case COLUMN_SUSP_TIME_AVG	  : return obj.getCounterSuspensionTime().getAvg();
		case COLUMN_SUSP_TIME_MAX	  : return obj.getCounterSuspensionTime().getMax();
		case COLUMN_SUSP_TIME_MIN	  : return obj.getCounterSuspensionTime().getMin();
		case COLUMN_REASON 	  : return obj.getReason();
		default: 
			// An index outside 0 to 8 yields the text "unknown column" instead of throwing.
			return "unknown column";
		}
	}
	
	@Override
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		// The cast throws ClassCastException if obj is not a SuspensionRecord.
		return getValueForColumn((SuspensionRecord)obj, columnIndex);
	}

	@Override
	protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {

		TableColumnGroup groupMain = new TableColumnGroup("main", "Runtime Suspension Details"); //$NON-NLS-1$
		// The main group lists reason before count, so the order within the group differs from the
		// column index order.
		groupMain.addToList(columns.get(COLUMN_PLATFORM), "Platform this record was collected from.");
		groupMain.addToList(columns.get(COLUMN_METHODNAME), "Method which was affected by the runtime suspension.");
		groupMain.addToList(columns.get(COLUMN_CLASSNAME), "Class in which the method is defined.");
		groupMain.addToList(columns.get(COLUMN_REASON), "The reason for which the runtime has been suspended. (e.g. Garbage Collection)");
		groupMain.addToList(columns.get(COLUMN_SUSPENSIONCOUNT), "Number of times, a runtime suspension happened during execution of this method.");

		// The labels are listed in the same Avg, Min, Max, Sum order in which the columns are
		// added to groupTime below.
		String[] values = {"Avg", "Min", "Max", "Sum"};		 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		ValueGroup timeValueGroup = new ValueGroup ("Time Details", values);  //$NON-NLS-1$
		  
		TableColumnGroup groupTime = new TableColumnGroup("Runtime Suspension Time", "Runtime Suspension Time Details");
		groupTime.addToList(columns.get(COLUMN_SUSP_TIME_AVG));
		groupTime.addToList(columns.get(COLUMN_SUSP_TIME_MIN));
		groupTime.addToList(columns.get(COLUMN_SUSP_TIME_MAX));
		groupTime.addToList(columns.get(COLUMN_SUSP_TIME_SUM));		
		// Registers groupTime with the value group under the unit ms; groupTime is still added to
		// groups separately below.
		timeValueGroup.addValueColumns("Runtime Suspension Time", "ms", "Time the runtime was suspended during execution of this method.", groupTime); // time value column group //$NON-NLS-1$
    
		groups.add(groupMain);
		groups.add(groupTime);
	}
	
	@Override
	public ImageReference getImageReferenceForColumn(final SuspensionRecord obj, final int columnIndex) {
		// Only the platform column has an image; every other column returns null.
		if (columnIndex == COLUMN_PLATFORM) {
			return resolvePlatform(obj).getImageReference();
		}
		return null;
	}

	@Override
	public String getTooltipTextForImage(final SuspensionRecord record, final int index) {
		if (index == COLUMN_PLATFORM) {
			// For the platform column this delegates to the one-argument overload; other columns
			// get no tooltip.
			return getTooltipTextForImage(record);
		}
		return null;
	}
}
