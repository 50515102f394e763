/*
 * Configures a table of method call records: it declares 23 columns by fixed index, maps each
 * index to a value from a MethodCallRecord, sorts rows by the same indices, groups the columns for
 * display, and picks icons and tooltips. Records may be plain or differentiable. For
 * differentiable records, sorting uses the percentage values of DifferentialStatCounter, and
 * diffing hands key and differential creation to DifferentiableMethodCallRecord. The COLUMN_
 * constants are the shared contract: initializeColumns creates the columns in that order, and
 * every other method addresses columns through those numbers. Saved configurations at or below
 * LAST_CHANGE_VERSION are dropped on restore instead of being applied.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.method;

import com.dynatrace.diagnostics.core.analytics.DifferentiableRecord;
import com.dynatrace.diagnostics.core.analytics.DifferentialStatCounter;
import com.dynatrace.diagnostics.core.analytics.MethodCallRecord;
import com.dynatrace.diagnostics.portlets.diagnostics.differential.DifferentialTableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.ValueGroup;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.util.modern.ApiUtils;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class MethodTableConfig extends DifferentialTableConfig<MethodCallRecord> {

	/**
	 * The icons are resolved once, when the class is initialized, through the BaseImageManager
	 * singleton, and all instances share them. getImageReferenceForColumn chooses among these
	 * three for the Method column.
	 */
	private final static ImageReference methodImage = BaseImageManager.instance().getImageReference("methods_co.gif");
	private final static ImageReference classImage = BaseImageManager.instance().getImageReference("class_obj.gif");
	private final static ImageReference packageImage = BaseImageManager.instance().getImageReference("package_obj.gif");

	/**
	 * These are column positions 0 to 22. initializeColumns must create the columns in exactly
	 * this order, because getColumnAt, columns.get, getValueForColumn and compare all reach
	 * columns by these numbers. Inserting a column means shifting every later constant and its
	 * setColumn call together.
	 */
	public static final int COLUMN_METHOD = 0;
	public static final int COLUMN_PLATFORM = 1;
	public static final int COLUMN_API = 2;
	public static final int COLUMN_CLASS = 3;
	public static final int COLUMN_COUNT = 4;
	public static final int COLUMN_AGENT = 5;
	/**
	 * Each timed measure (exec, CPU exec, sync, wait) takes four consecutive indices in the order
	 * avg, min, max, sum. This order matches the Avg/Min/Max/Sum labels that createColumnGroups
	 * attaches.
	 */
	public static final int COLUMN_EXEC_AVG = 6;
	public static final int COLUMN_EXEC_MIN = 7;
	public static final int COLUMN_EXEC_MAX = 8;
	public static final int COLUMN_EXEC_SUM = 9;
	public static final int COLUMN_EXCEPTIONS = 10;
	public static final int COLUMN_EXEC_CPU_AVG = 11;
	public static final int COLUMN_EXEC_CPU_MIN = 12;
	public static final int COLUMN_EXEC_CPU_MAX = 13;
	public static final int COLUMN_EXEC_CPU_SUM = 14;
	public static final int COLUMN_SYNC_AVG = 15;
	public static final int COLUMN_SYNC_MIN = 16;
	public static final int COLUMN_SYNC_MAX = 17;
	public static final int COLUMN_SYNC_SUM = 18;
	public static final int COLUMN_WAIT_AVG = 19;
	public static final int COLUMN_WAIT_MIN = 20;
	public static final int COLUMN_WAIT_MAX = 21;
	public static final int COLUMN_WAIT_SUM = 22;

	/**
	 * Names the table and starts it in DEFAULT_VIEW_MODE. That constant is declared further down,
	 * but it is a static compile-time string, so it already holds its value here.
	 */
	protected void initializeTable() {
		this.setTableParameters("Methods", 0);
		this.viewMode = DEFAULT_VIEW_MODE;
	}

	@Override
	protected void styleTableColumnComponents() {
		// The min and max columns of every timed measure start hidden, so by default only avg and
		// sum show. The hidden columns still exist and getValueForColumn still answers for them.
		this.getColumnAt(COLUMN_EXEC_MIN).setHidden(true);
		this.getColumnAt(COLUMN_EXEC_MAX).setHidden(true);
		this.getColumnAt(COLUMN_EXEC_CPU_MIN).setHidden(true);
		this.getColumnAt(COLUMN_EXEC_CPU_MAX).setHidden(true);
		this.getColumnAt(COLUMN_SYNC_MIN).setHidden(true);
		this.getColumnAt(COLUMN_SYNC_MAX).setHidden(true);
		this.getColumnAt(COLUMN_WAIT_MIN).setHidden(true);
		this.getColumnAt(COLUMN_WAIT_MAX).setHidden(true);
		
		// change header name to a more meaningful one
	 	this.getColumnAt(COLUMN_PLATFORM).setAlternativeHeaderText("Platform");
	 	
		// The Platform column is only 18 wide, has an empty header and shows the platform icon, so
		// it is locked against resizing.
		this.getColumnAt(COLUMN_PLATFORM).setResizeable(false);
	 	
	}
	
	protected void initializeColumns(){
		// Each call passes header text, width, alignment, number format and a lowercase key.
		// Method is the only column given a sort direction (Up).
		this.setColumn("Method", 300, ColumnAlign.Left, ColumnFormat.None, "method").setSortDirection(SortDirection.Up);
		// The header is empty because the cell carries an icon. styleTableColumnComponents later
		// gives it "Platform" as alternative header text.
		this.setColumn("", 18, ColumnAlign.Center, ColumnFormat.None, "platform");
		this.setColumn("API", 55, ColumnAlign.Left, ColumnFormat.None, "api");
		this.setColumn("Class", 140, ColumnAlign.Left, ColumnFormat.None, "class");
		// Count and Exceptions use the Integer format; every timing column uses Decimal and is
		// labelled in milliseconds.
		this.setColumn("Count", 65, ColumnAlign.Right, ColumnFormat.Integer, "count");
		this.setColumn("Agent", 130, ColumnAlign.Left, ColumnFormat.None, "agent");
		this.setColumn("Exec Avg [ms]", 100, ColumnAlign.Right, ColumnFormat.Decimal, "exec_avg");
		this.setColumn("Exec Min [ms]", 100, ColumnAlign.Right, ColumnFormat.Decimal, "exec_min");
		this.setColumn("Exec Max [ms]", 100, ColumnAlign.Right, ColumnFormat.Decimal, "exec_max");
		this.setColumn("Exec Sum [ms]", 100, ColumnAlign.Right, ColumnFormat.Decimal, "exec_sum");
		this.setColumn("Exceptions", 80, ColumnAlign.Right, ColumnFormat.Integer, "exceptions");
		this.setColumn("CPU Exec Avg [ms]", 120, ColumnAlign.Right, ColumnFormat.Decimal, "cpu_avg");
		this.setColumn("CPU Exec Min [ms]", 120, ColumnAlign.Right, ColumnFormat.Decimal, "cpu_min");
		this.setColumn("CPU Exec Max [ms]", 120, ColumnAlign.Right, ColumnFormat.Decimal, "cpu_max");
		this.setColumn("CPU Exec Sum [ms]", 120, ColumnAlign.Right, ColumnFormat.Decimal, "cpu_sum");
		this.setColumn("Sync Avg [ms]", 120, ColumnAlign.Right, ColumnFormat.Decimal, "sync_avg");
		this.setColumn("Sync Min [ms]", 120, ColumnAlign.Right, ColumnFormat.Decimal, "sync_min");
		this.setColumn("Sync Max [ms]", 120, ColumnAlign.Right, ColumnFormat.Decimal, "sync_max");
		this.setColumn("Sync Sum [ms]", 120, ColumnAlign.Right, ColumnFormat.Decimal, "sync_sum");
		this.setColumn("Wait Avg [ms]", 120, ColumnAlign.Right, ColumnFormat.Decimal, "wait_avg");
		this.setColumn("Wait Min [ms]", 120, ColumnAlign.Right, ColumnFormat.Decimal, "wait_min");
		this.setColumn("Wait Max [ms]", 120, ColumnAlign.Right, ColumnFormat.Decimal, "wait_max");
		this.setColumn("Wait Sum [ms]", 120, ColumnAlign.Right, ColumnFormat.Decimal, "wait_sum");
	}


	/**
	 * This returns the plural tag "methods" for the whole table, while getRecordXmlTagName returns
	 * the singular "method" for each row.
	 */
	public String getTableXmlTagName() {
		return "methods";
	}

	public String getRecordXmlTagName() {
		return "method";
	}

	@Override
	public Object getValueForColumn(MethodCallRecord methodRecord, int columnIndex) {
		// Text columns come straight from the record. Numeric columns pass the matching counter
		// plus the column index to the inherited getSumValue, getAvgValue, getMinValue or
		// getMaxValue helper. Count and Exceptions both use the sum form of their counter.
		switch (columnIndex) {
		case COLUMN_METHOD:
			return methodRecord.getMethodName();
		case COLUMN_PLATFORM:
			// This returns the resolved platform object itself. getImageReferenceForColumn calls
			// the same resolvePlatform and takes its image, so the value and the icon agree.
			return resolvePlatform(methodRecord);
		case COLUMN_API:
			// The API array is shown as one string formatted by ApiUtils, but compare sorts on the
			// raw array through compareStringArray.
			return ApiUtils.formatApiStrings(methodRecord.getApi());
		case COLUMN_CLASS:
			return methodRecord.getClassName();
		case COLUMN_COUNT:
			return getSumValue(methodRecord.getCallCounter(), columnIndex);
		case COLUMN_AGENT:
			return methodRecord.getAgentName();
		case COLUMN_EXEC_AVG:
			return getAvgValue(methodRecord.getCounterExeTime(), columnIndex);
		case COLUMN_EXEC_MIN:
			return getMinValue(methodRecord.getCounterExeTime(), columnIndex);
		case COLUMN_EXEC_MAX:
			return getMaxValue(methodRecord.getCounterExeTime(), columnIndex);
		case COLUMN_EXEC_SUM:
			return getSumValue(methodRecord.getCounterExeTime(), columnIndex);
		case COLUMN_EXCEPTIONS:
			return getSumValue(methodRecord.getCounterExceptions(), columnIndex);
		case COLUMN_EXEC_CPU_AVG:
			return getAvgValue(methodRecord.getCounterExeCpuTime(), columnIndex);
		case COLUMN_EXEC_CPU_MIN:
			return getMinValue(methodRecord.getCounterExeCpuTime(), columnIndex);
		case COLUMN_EXEC_CPU_MAX:
			return getMaxValue(methodRecord.getCounterExeCpuTime(), columnIndex);
		case COLUMN_EXEC_CPU_SUM:
			return getSumValue(methodRecord.getCounterExeCpuTime(), columnIndex);
		case COLUMN_SYNC_AVG:
			return getAvgValue(methodRecord.getCounterSyncTime(), columnIndex);
		case COLUMN_SYNC_MIN:
			return getMinValue(methodRecord.getCounterSyncTime(), columnIndex);
		case COLUMN_SYNC_MAX:
			return getMaxValue(methodRecord.getCounterSyncTime(), columnIndex);
		case COLUMN_SYNC_SUM:
			return getSumValue(methodRecord.getCounterSyncTime(), columnIndex);
		case COLUMN_WAIT_AVG:
			return getAvgValue(methodRecord.getCounterWaitTime(), columnIndex);
		case COLUMN_WAIT_MIN:
			return getMinValue(methodRecord.getCounterWaitTime(), columnIndex);
		case COLUMN_WAIT_MAX:
			return getMaxValue(methodRecord.getCounterWaitTime(), columnIndex);
		case COLUMN_WAIT_SUM:
			return getSumValue(methodRecord.getCounterWaitTime(), columnIndex);

		}
		// An index outside 0 to 22 yields this text instead of an exception. A column added
		// without a matching case would show "unknown column" in every row.
		return "unknown column";
	}
	
	@Override
	public Object getValueForColumnUntyped(Object untyped, int columnIndex) {
		// The cast throws ClassCastException if the object is not a MethodCallRecord; there is no
		// instanceof check.
		return getValueForColumn((MethodCallRecord)untyped, columnIndex);
	}
	

	@Override
	public int compare(MethodCallRecord item1, MethodCallRecord item2, int property) {
		// Only item1's type is tested. When it is a DifferentiableMethodCallRecord, numeric
		// columns sort by percentage values such as getAvgPct. item2's counters are cast to
		// DifferentialStatCounter too, so both rows are expected to come from the same
		// differential result. For example, rows whose getAvgPct gives 10.0 and 40.0 sort in that
		// order whatever their absolute times.
		if (item1 instanceof DifferentiableMethodCallRecord) {
			switch (property) {
			// The text and platform columns compare identically in both branches; only the numeric
			// columns differ between differential and plain rows.
			case COLUMN_METHOD:
				return CompareUtils.compareString(item1.getMethodName(), item2.getMethodName());
			case COLUMN_PLATFORM:
				return CompareUtils.compareInt(item1.getTechType(), item2.getTechType());
			case COLUMN_API:
				return CompareUtils.compareStringArray(item1.getApi(), item2.getApi());
			case COLUMN_CLASS:
				return CompareUtils.compareString(item1.getClassName(), item2.getClassName());
			case COLUMN_COUNT:
				// In differential mode Count sorts by getCountPct, not by the raw call count shown
				// through getSumValue.
				return CompareUtils.compareDouble(((DifferentialStatCounter)item1.getCallCounter()).getCountPct(),
						((DifferentialStatCounter)item2.getCallCounter()).getCountPct());
			case COLUMN_AGENT:
				return CompareUtils.compareString(item1.getAgentName(), item2.getAgentName());
			case COLUMN_EXEC_AVG:
				return CompareUtils.compareDouble(((DifferentialStatCounter)item1.getCounterExeTime()).getAvgPct(),
						((DifferentialStatCounter)item2.getCounterExeTime()).getAvgPct());
			case COLUMN_EXEC_MIN:
				return CompareUtils.compareDouble(((DifferentialStatCounter)item1.getCounterExeTime()).getMinPct(),
						((DifferentialStatCounter)item2.getCounterExeTime()).getMinPct());
			case COLUMN_EXEC_MAX:
				return CompareUtils.compareDouble(((DifferentialStatCounter)item1.getCounterExeTime()).getMaxPct(),
						((DifferentialStatCounter)item2.getCounterExeTime()).getMaxPct());
			case COLUMN_EXEC_SUM:
				return CompareUtils.compareDouble(((DifferentialStatCounter)item1.getCounterExeTime()).getSumPct(),
						((DifferentialStatCounter)item2.getCounterExeTime()).getSumPct());
			case COLUMN_EXCEPTIONS:
				return CompareUtils.compareDouble(((DifferentialStatCounter)item1.getCounterExceptions()).getSumPct(),
						((DifferentialStatCounter)item2.getCounterExceptions()).getSumPct());
			case COLUMN_EXEC_CPU_AVG:
				return CompareUtils.compareDouble(((DifferentialStatCounter)item1.getCounterExeCpuTime()).getAvgPct(),
						((DifferentialStatCounter)item2.getCounterExeCpuTime()).getAvgPct());
			case COLUMN_EXEC_CPU_MIN:
				return CompareUtils.compareDouble(((DifferentialStatCounter)item1.getCounterExeCpuTime()).getMinPct(),
						((DifferentialStatCounter)item2.getCounterExeCpuTime()).getMinPct());
			case COLUMN_EXEC_CPU_MAX:
				return CompareUtils.compareDouble(((DifferentialStatCounter)item1.getCounterExeCpuTime()).getMaxPct(),
						((DifferentialStatCounter)item2.getCounterExeCpuTime()).getMaxPct());
			case COLUMN_EXEC_CPU_SUM:
				return CompareUtils.compareDouble(((DifferentialStatCounter)item1.getCounterExeCpuTime()).getSumPct(),
						((DifferentialStatCounter)item2.getCounterExeCpuTime()).getSumPct());
			case COLUMN_SYNC_AVG:
				return CompareUtils.compareDouble(((DifferentialStatCounter)item1.getCounterSyncTime()).getAvgPct(),
						((DifferentialStatCounter)item2.getCounterSyncTime()).getAvgPct());
			case COLUMN_SYNC_MIN:
				return CompareUtils.compareDouble(((DifferentialStatCounter)item1.getCounterSyncTime()).getMinPct(),
						((DifferentialStatCounter)item2.getCounterSyncTime()).getMinPct());
			case COLUMN_SYNC_MAX:
				return CompareUtils.compareDouble(((DifferentialStatCounter)item1.getCounterSyncTime()).getMaxPct(),
						((DifferentialStatCounter)item2.getCounterSyncTime()).getMaxPct());
			case COLUMN_SYNC_SUM:
				return CompareUtils.compareDouble(((DifferentialStatCounter)item1.getCounterSyncTime()).getSumPct(),
						((DifferentialStatCounter)item2.getCounterSyncTime()).getSumPct());
			case COLUMN_WAIT_AVG:
				return CompareUtils.compareDouble(((DifferentialStatCounter)item1.getCounterWaitTime()).getAvgPct(),
						((DifferentialStatCounter)item2.getCounterWaitTime()).getAvgPct());
			case COLUMN_WAIT_MIN:
				return CompareUtils.compareDouble(((DifferentialStatCounter)item1.getCounterWaitTime()).getMinPct(),
						((DifferentialStatCounter)item2.getCounterWaitTime()).getMinPct());
			case COLUMN_WAIT_MAX:
				return CompareUtils.compareDouble(((DifferentialStatCounter)item1.getCounterWaitTime()).getMaxPct(),
						((DifferentialStatCounter)item2.getCounterWaitTime()).getMaxPct());
			case COLUMN_WAIT_SUM:
				return CompareUtils.compareDouble(((DifferentialStatCounter)item1.getCounterWaitTime()).getSumPct(),
						((DifferentialStatCounter)item2.getCounterWaitTime()).getSumPct());
			}
		} else {
			// Plain records compare the raw counter values: the count as an int and the timings as
			// doubles.
			switch (property) {
			case COLUMN_METHOD:
				return CompareUtils.compareString(item1.getMethodName(), item2.getMethodName());
			case COLUMN_PLATFORM:
				// Platform sorts by the numeric tech type, not by the icon or the header text.
				return CompareUtils.compareInt(item1.getTechType(), item2.getTechType());
			case COLUMN_API:
				return CompareUtils.compareStringArray(item1.getApi(), item2.getApi());
			case COLUMN_CLASS:
				return CompareUtils.compareString(item1.getClassName(), item2.getClassName());
			case COLUMN_COUNT:
				return CompareUtils.compareInt(item1.getCallCounter().getCount(), item2.getCallCounter().getCount());
			case COLUMN_AGENT:
				return CompareUtils.compareString(item1.getAgentName(), item2.getAgentName());
			case COLUMN_EXEC_AVG:
				return CompareUtils.compareDouble(item1.getCounterExeTime().getAvg(), item2.getCounterExeTime().getAvg());
			case COLUMN_EXEC_MIN:
				return CompareUtils.compareDouble(item1.getCounterExeTime().getMin(), item2.getCounterExeTime().getMin());
			case COLUMN_EXEC_MAX:
				return CompareUtils.compareDouble(item1.getCounterExeTime().getMax(), item2.getCounterExeTime().getMax());
			case COLUMN_EXEC_SUM:
				return CompareUtils.compareDouble(item1.getCounterExeTime().getSum(), item2.getCounterExeTime().getSum());
			case COLUMN_EXCEPTIONS:
				// The exception sums are cast to int before comparing. Sums of 2.0 and 2.9
				// therefore both become 2 and compare as equal.
				return CompareUtils.compareInt((int)item1.getCounterExceptions().getSum(),
						(int)item2.getCounterExceptions().getSum());
			case COLUMN_EXEC_CPU_AVG:
				return CompareUtils.compareDouble(item1.getCounterExeCpuTime().getAvg(), item2.getCounterExeCpuTime().getAvg());
			case COLUMN_EXEC_CPU_MIN:
				return CompareUtils.compareDouble(item1.getCounterExeCpuTime().getMin(), item2.getCounterExeCpuTime().getMin());
			case COLUMN_EXEC_CPU_MAX:
				return CompareUtils.compareDouble(item1.getCounterExeCpuTime().getMax(), item2.getCounterExeCpuTime().getMax());
			case COLUMN_EXEC_CPU_SUM:
				return CompareUtils.compareDouble(item1.getCounterExeCpuTime().getSum(), item2.getCounterExeCpuTime().getSum());
			case COLUMN_SYNC_AVG:
				return CompareUtils.compareDouble(item1.getCounterSyncTime().getAvg(), item2.getCounterSyncTime().getAvg());
			case COLUMN_SYNC_MIN:
				return CompareUtils.compareDouble(item1.getCounterSyncTime().getMin(), item2.getCounterSyncTime().getMin());
			case COLUMN_SYNC_MAX:
				return CompareUtils.compareDouble(item1.getCounterSyncTime().getMax(), item2.getCounterSyncTime().getMax());
			case COLUMN_SYNC_SUM:
				return CompareUtils.compareDouble(item1.getCounterSyncTime().getSum(), item2.getCounterSyncTime().getSum());
			case COLUMN_WAIT_AVG:
				return CompareUtils.compareDouble(item1.getCounterWaitTime().getAvg(), item2.getCounterWaitTime().getAvg());
			case COLUMN_WAIT_MIN:
				return CompareUtils.compareDouble(item1.getCounterWaitTime().getMin(), item2.getCounterWaitTime().getMin());
			case COLUMN_WAIT_MAX:
				return CompareUtils.compareDouble(item1.getCounterWaitTime().getMax(), item2.getCounterWaitTime().getMax());
			case COLUMN_WAIT_SUM:
				return CompareUtils.compareDouble(item1.getCounterWaitTime().getSum(), item2.getCounterWaitTime().getSum());
			}
		}
		// A property with no case compares as equal, so it leaves the order of those rows to the
		// sorting routine.
		return 0;
	}

	protected void createColumnGroups(ArrayList<TableColumnGroup> columnGroups) {
		// Agent is added to the main group first even though it is column 5. Order within a group
		// is independent of column index order. The second argument of each addToList is the
		// column's description text.
		TableColumnGroup groupMain = new TableColumnGroup("main", "Method Details");
		groupMain.addToList(columns.get(COLUMN_AGENT), "Name of the dynaTrace Agent the record was captured with.");
		groupMain.addToList(columns.get(COLUMN_METHOD), "Name of the method including argument types.");
		groupMain.addToList(columns.get(COLUMN_PLATFORM), "Platform this record was collected from.");
		groupMain.addToList(columns.get(COLUMN_API), "API identifier to which this method call is associated.");
		groupMain.addToList(columns.get(COLUMN_CLASS), "Full-qualified class name of this method.");
		groupMain.addToList(columns.get(COLUMN_COUNT), "How often has this method been executed.");
		groupMain.addToList(columns.get(COLUMN_EXCEPTIONS), "How often was the method exited due to an exception event.");
		// This ValueGroup is shared by all four timing groups. Each group adds its columns in avg,
		// min, max, sum order so they line up with these four labels.
		String[] values = { "Avg", "Min", "Max", "Sum" };
		ValueGroup timeValueGroup = new ValueGroup("Time Details", values);

		TableColumnGroup groupExecTime = new TableColumnGroup("Execution Time", "Execution Time Details");
		groupExecTime.addToList(columns.get(COLUMN_EXEC_AVG));
		groupExecTime.addToList(columns.get(COLUMN_EXEC_MIN));
		groupExecTime.addToList(columns.get(COLUMN_EXEC_MAX));
		groupExecTime.addToList(columns.get(COLUMN_EXEC_SUM));
		// The arguments register the group under a measure name, with the unit "ms" and a
		// description, in the shared "Time Details" value group.
		timeValueGroup.addValueColumns("Execution Time", "ms", "Method execution time.", groupExecTime);

		TableColumnGroup groupExecCpuTime = new TableColumnGroup("Execution CPU Time", "Execution CPU Time Details");
		groupExecCpuTime.addToList(columns.get(COLUMN_EXEC_CPU_AVG));
		groupExecCpuTime.addToList(columns.get(COLUMN_EXEC_CPU_MIN));
		groupExecCpuTime.addToList(columns.get(COLUMN_EXEC_CPU_MAX));
		groupExecCpuTime.addToList(columns.get(COLUMN_EXEC_CPU_SUM));
		timeValueGroup.addValueColumns("Execution CPU Time", "ms", "CPU time for the execution within this method only.", groupExecCpuTime);

		TableColumnGroup groupSyncTime = new TableColumnGroup("Sync Time", "Sync Time Details");
		groupSyncTime.addToList(columns.get(COLUMN_SYNC_AVG));
		groupSyncTime.addToList(columns.get(COLUMN_SYNC_MIN));
		groupSyncTime.addToList(columns.get(COLUMN_SYNC_MAX));
		groupSyncTime.addToList(columns.get(COLUMN_SYNC_SUM));
		timeValueGroup.addValueColumns("Sync Time", "ms", "Time the method spent on waiting for monitors.", groupSyncTime);

		TableColumnGroup groupWaitTime = new TableColumnGroup("Wait Time", "Wait Time Details");
		groupWaitTime.addToList(columns.get(COLUMN_WAIT_AVG));
		groupWaitTime.addToList(columns.get(COLUMN_WAIT_MIN));
		groupWaitTime.addToList(columns.get(COLUMN_WAIT_MAX));
		groupWaitTime.addToList(columns.get(COLUMN_WAIT_SUM));
		timeValueGroup.addValueColumns("Wait Time", "ms", "Time the method spent waiting.", groupWaitTime);

		// The groups are appended in this order. timeValueGroup itself is never added to
		// columnGroups; the timing groups are tied to it only through addValueColumns.
		columnGroups.add(groupMain);
		columnGroups.add(groupExecTime);
		columnGroups.add(groupExecCpuTime);
		columnGroups.add(groupSyncTime);
		columnGroups.add(groupWaitTime);
	}

	@Override
	public String getTooltipTextForImage(MethodCallRecord row, int column) {
		// Only the Platform column has an image tooltip; it delegates to the one-argument
		// overload. Every other column gets null.
		if (column == COLUMN_PLATFORM) {
			return getTooltipTextForImage(row);
		}

		return null;
	}

	@Override
	public ImageReference getImageReferenceForColumn(MethodCallRecord methodCallRecord, int column) {
		if (column == COLUMN_METHOD) {
			// The checks use exact class equality, so a subclass of these record types not named
			// here falls through to the method icon. Both the plain and the Differentiable variant
			// are listed so the icon stays the same in differential tables.
			if ((methodCallRecord.getClass() == PackageMethodCallRecord.class)
					|| (methodCallRecord.getClass() == DifferentiablePackageMethodCallRecord.class)) {
				return packageImage;
			} else if ((methodCallRecord.getClass() == ClassMethodCallRecord.class)
					|| (methodCallRecord.getClass() == DifferentiableClassMethodCallRecord.class)) {
				return classImage;
			}
			return methodImage;
		} else if (column == COLUMN_PLATFORM) {
			// This uses the same resolvePlatform as the Platform value, so the icon matches what
			// is sorted and displayed.
			return resolvePlatform(methodCallRecord).getImageReference();
		}
		// Columns other than Method and Platform show no icon.
		return null;
	}

	/**
	 * Saved configurations whose version is less than or equal to this one are discarded by
	 * restoreValidatedState.
	 */
	private final static Version LAST_CHANGE_VERSION = new Version(3, 0, 0, 1515);
	/**
	 * This is public, and initializeTable assigns it to viewMode as the starting view.
	 */
	public final static String DEFAULT_VIEW_MODE = "Aggregate into Packages";

	@Override
	public Object getObjectKeyForDiffing(MethodCallRecord objectToDiff) {
		// Both the diff key and the differential record are built by
		// DifferentiableMethodCallRecord, so the pairing rule and the result type are defined
		// together.
		return DifferentiableMethodCallRecord.getObjectKey(objectToDiff);
	}

	@Override
	public DifferentiableRecord<MethodCallRecord> calculateRecordDifferential(MethodCallRecord baseRecord, MethodCallRecord sourceRecord) {
		// Argument order matters: the base record comes first and the source record second, and
		// both are handed through unchanged.
		return DifferentiableMethodCallRecord.createDifferential(baseRecord, sourceRecord);
 	}
	
	@Override
	public List<String> getLabelsOfVisibleColumnsUntyped(Object obj) {
		// The cast fails with ClassCastException for anything that is not a MethodCallRecord.
		MethodCallRecord methodRecord = (MethodCallRecord) obj;
		List<String> list = super.getLabelsOfVisibleColumnsUntyped(methodRecord);
		// The list from the superclass must be mutable, because the class name is inserted in
		// front. For example, superclass labels ["doIt()", "12"] become [class name, "doIt()",
		// "12"].
		list.add(0, methodRecord.getClassName());
		return list;
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// The logger is fetched on each call under this class's name and is used only when an old
		// configuration is rejected.
		Logger logger = Logger.getLogger(MethodTableConfig.class.getName());
		// configurations stored up to LAST_CHANGE_VERSION are discarded
		if (memento.getVersion().isVersionLessOrEqual(LAST_CHANGE_VERSION)) {
			// The warning names both the threshold and the stored version, so it shows why a
			// user's saved layout was ignored.
			logger.warning("Require greater than " + LAST_CHANGE_VERSION + ", but only have " + memento.getVersion() + "; discarding configuration.");
			// Returning before super.restoreValidatedState leaves every setting as it stood before
			// restore, so none of the old configuration is applied in part.
			return;
		}

		// Only configurations newer than LAST_CHANGE_VERSION reach the inherited restore logic.
		super.restoreValidatedState(memento, cache);
	}
}
