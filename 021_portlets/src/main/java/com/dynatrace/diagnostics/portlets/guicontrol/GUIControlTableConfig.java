/*
 * Defines the table for GUI-control analysis records. It has twelve columns: platform, label,
 * class, event count, and the average, minimum, maximum and sum of total time and of CPU time.
 * initializeColumns creates the columns in the order the COLUMN_ constants number them, and
 * getValueForColumn, compare, styleTableColumnComponents and createColumnGroups all find columns
 * by those indexes, so the order must stay in step. The class column is hidden while records are
 * grouped by control caption, first from the default grouping at styling time and later whenever
 * the analyzer parameters report a new grouping.
 */
package com.dynatrace.diagnostics.portlets.guicontrol;

import com.dynatrace.diagnostics.core.analytics.GUIControlAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.GUIControlRecord;
import com.dynatrace.diagnostics.portlets.diagnostics.DiagnosticsTableConfiguration;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.ValueGroup;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

public class GUIControlTableConfig extends TableConfiguration<GUIControlRecord> {
	/**
	 * Column indexes, each equal to the position of the matching setColumn call in
	 * initializeColumns; the last nine are private, so only this class uses them.
	 */
	public static final int COLUMN_PLATFORM		= 0;
	public static final int COLUMN_LABEL		= 1;
	public static final int COLUMN_CLASS		= 2;
	private static final int COLUMN_COUNT		= 3;
	private static final int COLUMN_AVG			= 4;
	private static final int COLUMN_MIN			= 5;
	private static final int COLUMN_MAX			= 6;
	private static final int COLUMN_SUM			= 7;
	private static final int COLUMN_CPU_AVG		= 8;
	private static final int COLUMN_CPU_MIN		= 9;
	private static final int COLUMN_CPU_MAX		= 10;
	private static final int COLUMN_CPU_SUM		= 11;

	@Override
	protected void initializeTable() {
		setTableParameters("GUI Controls", 1);
	}

	@Override
	protected void styleTableColumnComponents() {
		// Literal indexes here match the constants: 0 is the platform column, whose visible title
		// is empty, so the alternative header gives it a name, and its width stays fixed.
		getColumnAt(0).setAlternativeHeaderText("Platform");
		getColumnAt(0).setResizeable(false);
		
		// Index 2 is the class column, hidden when the default grouping is by control caption;
		// handleConfigurationChangeEvent applies the same rule when the grouping changes later.
		getColumnAt(2).setHidden(GUIControlAnalyzerParameters.getDefaultGrouping() == GUIControlAnalyzerParameters.GroupingType.controlCaption);
		
		// Hides the min and max of total time (5, 6) and of CPU time (9, 10) at start, leaving
		// count, avg and sum visible.
		getColumnAt(5).setHidden(true);
		getColumnAt(6).setHidden(true);
		getColumnAt(9).setHidden(true);
		getColumnAt(10).setHidden(true);
	}
	
	@Override
	protected void initializeColumns() {
		// The order of these calls fixes each column's index: for example, the fourth call, Count,
		// becomes index 3, which is COLUMN_COUNT. Inserting a call shifts every later index.
		setColumn("", 20, TableColumnComponent.ColumnFormat.None, "platform");
		setColumn("Label", 100, TableColumnComponent.ColumnFormat.None, "label");
		setColumn("Class", 100, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, "class");
		setColumn("Count", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer, "count");
		setColumn("Total Avg [ms]", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "avg");
		setColumn("Total Min [ms]", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "min");
		setColumn("Total Max [ms]", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "max");
		setColumn("Total Sum [ms]", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "sum");
		setColumn("CPU Exec Avg [ms]", 90, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "cpu_avg");
		setColumn("CPU Exec Min [ms]", 90, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "cpu_min");
		setColumn("CPU Exec Max [ms]", 90, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "cpu_max");
		setColumn("CPU Exec Sum [ms]", 90, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal, "cpu_sum");
	}

	@Override
	public Object getValueForColumn(GUIControlRecord rec, int column) {
		// Platform yields the resolved platform image object, count comes from the total-time
		// counter, and the remaining cases read one statistic from the total or CPU counter.
		switch (column) {
		case COLUMN_PLATFORM:
			return DiagnosticsTableConfiguration.resolvePlatformImage(rec);
		case COLUMN_LABEL:
			return rec.getControlLabel();
		case COLUMN_CLASS:
			return rec.getControlClass();
		case COLUMN_COUNT:
			return rec.getTotalTimeCounter().getCount();
		case COLUMN_AVG:
			return rec.getTotalTimeCounter().getAvg();
		case COLUMN_MIN:
			return rec.getTotalTimeCounter().getMin();
		case COLUMN_MAX:
			return rec.getTotalTimeCounter().getMax();
		case COLUMN_SUM:
			return rec.getTotalTimeCounter().getSum();
		case COLUMN_CPU_AVG:
			return rec.getCpuTotalTimeCounter().getAvg();
		case COLUMN_CPU_MIN:
			return rec.getCpuTotalTimeCounter().getMin();
		case COLUMN_CPU_MAX:
			return rec.getCpuTotalTimeCounter().getMax();
		case COLUMN_CPU_SUM:
			return rec.getCpuTotalTimeCounter().getSum();
		}
		// Any index outside 0 to 11 gets this text instead of an exception.
		return "unknown column";
	}

	@Override
	public String getTableXmlTagName() {
		return "guicontrols";
	}

	@Override
	public String getRecordXmlTagName() {
		return "guicontrol";
	}

	@Override
	public ImageReference getImageReferenceForColumn(GUIControlRecord rec, int column) {
		// Only the platform column has an image; every other column returns null.
		switch (column) {
		case COLUMN_PLATFORM:
			return DiagnosticsTableConfiguration.resolvePlatformImage(rec).getImageReference();
		}
		return null;
	}

	@Override
	public Object getValueForColumnUntyped(Object rec, int column) {
		// The record must be a GUIControlRecord, or the cast throws.
		return getValueForColumn((GUIControlRecord) rec, column);
	}

	@Override
	public int compare(GUIControlRecord rec1, GUIControlRecord rec2, int column) {
		switch (column) {
		case COLUMN_PLATFORM:
			// The platform column sorts by the tech type number rather than by the image shown, so
			// records of the same platform end up next to each other.
			return CompareUtils.compareInt(rec1.getTechType(), rec2.getTechType());
		case COLUMN_LABEL:
			return CompareUtils.compareString(rec1.getControlLabel(), rec2.getControlLabel());
		case COLUMN_CLASS:
			return CompareUtils.compareString(rec1.getControlClass(), rec2.getControlClass());
		case COLUMN_COUNT:
			return CompareUtils.compareInt(rec1.getTotalTimeCounter().getCount(), rec2.getTotalTimeCounter().getCount());
		case COLUMN_AVG:
			return CompareUtils.compareDouble(rec1.getTotalTimeCounter().getAvg(), rec2.getTotalTimeCounter().getAvg());
		case COLUMN_MIN:
			return CompareUtils.compareDouble(rec1.getTotalTimeCounter().getMin(), rec2.getTotalTimeCounter().getMin());
		case COLUMN_MAX:
			return CompareUtils.compareDouble(rec1.getTotalTimeCounter().getMax(), rec2.getTotalTimeCounter().getMax());
		case COLUMN_SUM:	
			return CompareUtils.compareDouble(rec1.getTotalTimeCounter().getSum(), rec2.getTotalTimeCounter().getSum());
		case COLUMN_CPU_AVG:
			return CompareUtils.compareDouble(rec1.getCpuTotalTimeCounter().getAvg(), rec2.getCpuTotalTimeCounter().getAvg());
		case COLUMN_CPU_MIN:
			return CompareUtils.compareDouble(rec1.getCpuTotalTimeCounter().getMin(), rec2.getCpuTotalTimeCounter().getMin());
		case COLUMN_CPU_MAX:
			return CompareUtils.compareDouble(rec1.getCpuTotalTimeCounter().getMax(), rec2.getCpuTotalTimeCounter().getMax());
		case COLUMN_CPU_SUM:
			return CompareUtils.compareDouble(rec1.getCpuTotalTimeCounter().getSum(), rec2.getCpuTotalTimeCounter().getSum());
		}
		// Unknown columns compare as equal.
		return 0;
	}
	
	@Override
	public String getTableName() {
		return "GUI Controls";
	}
	
	@Override
	protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
		TableColumnGroup groupMain = new TableColumnGroup("main", "Tagged Web Requests Details");
		// columns.get relies on the list being filled in initializeColumns order; the text after
		// each column becomes its description in the group.
		groupMain.addToList(columns.get(COLUMN_PLATFORM), "Platform this record was collected from.");
		groupMain.addToList(columns.get(COLUMN_LABEL), "The Caption of this GUI Control.");
		groupMain.addToList(columns.get(COLUMN_CLASS), "The Class of this GUI-Control.");
		groupMain.addToList(columns.get(COLUMN_COUNT), "The number of times this GUI-Control raised an event");
		
		// The four labels follow the same Avg, Min, Max, Sum order in which both groups below add
		// their columns.
		String[] values = new String[] {"Avg", "Min", "Max", "Sum"};
		ValueGroup timeValueGroup = new ValueGroup("Time Details", values);
		TableColumnGroup groupTime = new TableColumnGroup("Time", "Time Details");
		groupTime.addToList(columns.get(COLUMN_AVG));
		groupTime.addToList(columns.get(COLUMN_MIN));
		groupTime.addToList(columns.get(COLUMN_MAX));
		groupTime.addToList(columns.get(COLUMN_SUM));
		// Time and CPU time are both registered on this one value group, each with the unit ms.
		timeValueGroup.addValueColumns("Time", "ms", "Overall time for this GUI-Controls events.", groupTime);
		TableColumnGroup groupCpuTime = new TableColumnGroup("CPU Time", "CPU Time Details");
		groupCpuTime.addToList(columns.get(COLUMN_CPU_AVG));
		groupCpuTime.addToList(columns.get(COLUMN_CPU_MIN));
		groupCpuTime.addToList(columns.get(COLUMN_CPU_MAX));
		groupCpuTime.addToList(columns.get(COLUMN_CPU_SUM));
		timeValueGroup.addValueColumns("CPU Time", "ms", "Required CPU time for executing GUI-Control Events.", groupCpuTime);
		
		// The main, time and CPU-time groups are appended in that order.
		groups.add(groupMain);
		groups.add(groupTime);
		groups.add(groupCpuTime);
	}
	
	@Override
	public void handleConfigurationChangeEvent(PropertyChangeEvent evt) {
		// Only events from the analyzer parameters count as a grouping change. The new value is
		// cast to GroupingType, so an event from that source that carries another value type
		// throws ClassCastException.
		if (evt.getSource() instanceof GUIControlAnalyzerParameters) {
			GUIControlAnalyzerParameters.GroupingType newGrouping = (GUIControlAnalyzerParameters.GroupingType) evt.getNewValue();
			// Same rule as at styling time: the class column is hidden exactly when the new
			// grouping is controlCaption, and shown for any other grouping.
			getColumnAt(2).setHidden(newGrouping == GUIControlAnalyzerParameters.GroupingType.controlCaption);
		}
		//trigger bulk end
		fireBulkChangeFinished();
	}
}
