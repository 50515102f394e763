/*
 * Configures a table of ActivityNode rows with ten columns, turning each node's timing, count and
 * API fields into display text, adding an icon to the name cell and tinting rows by API colour
 * when the client setting is on. The column index constants follow the order in which
 * initializeColumns adds the columns, so the two must change together. setAggregate switches the
 * table between an aggregated mode and a per-activity mode. It changes which columns are hidden,
 * the name header and the sort key. compare orders rows only in aggregated mode and returns 0 in
 * the other, and isSorted reports that same flag.
 */
package com.dynatrace.diagnostics.browser.client.views.purepath;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.views.AnalysisViewPart;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;
import com.dynatrace.diagnostics.browser.server.model.ActivityNode;
import com.dynatrace.diagnostics.browser.util.Formatter;
import com.dynatrace.diagnostics.browser.util.NumberUtil;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.util.ui.RgbColor;

class ActivityTreeTableConfig extends TableConfiguration<ActivityNode> {

	/**
	 * Indices into the column list built by initializeColumns: 0 is the activity name and 9 the
	 * synchronous invocation count.
	 */
	private static final int COLUMN_NAME = 0;
	private static final int COLUMN_START = 1;
	private static final int COLUMN_DURATION = 2;
	private static final int COLUMN_SIZE = 3;
	private static final int COLUMN_API = 4;
	private static final int COLUMN_EXEC_TOTAL = 5;
	private static final int COLUMN_TOTAL = 6;
	private static final int COLUMN_EXEC = 7;
	private static final int COLUMN_SIZE_TOTAL = 8;
	private static final int COLUMN_SIZE_SYNC = 9;

	private final AnalysisViewPart view;

	/**
	 * Shared by compare and isSorted; false until setAggregate(true) is called, so a new instance
	 * compares every pair as equal.
	 */
	private boolean isAggregate;

	public ActivityTreeTableConfig(AnalysisViewPart view) {
		this.view = view;
	}

	/**
	 * Aggregated mode hides the start and duration columns, which the aggregated header describes
	 * as not shown per activity, and shows the invocation count column; per-activity mode does the
	 * reverse.
	 */
	public void setAggregate(boolean aggregate) {
		this.isAggregate = aggregate;

		setTableColumnHiddenState(COLUMN_START, aggregate);
		setTableColumnHiddenState(COLUMN_DURATION, aggregate);
		setTableColumnHiddenState(COLUMN_SIZE, !aggregate);

		if (aggregate) {
			getColumnAt(COLUMN_NAME).setHeaderText("Activities [aggregated]");
			// Aggregated rows start sorted by total execution time, largest first.
			setColumnIndexToSort(COLUMN_EXEC_TOTAL);
			setColumnSortDirection(TableColumnComponent.SortDirection.Down);
		} else {
			// Per-activity mode names the name column with no direction; compare returns 0 here
			// anyway, so rows keep the order they arrive in.
			setColumnIndexToSort(COLUMN_NAME);
			setColumnSortDirection(TableColumnComponent.SortDirection.None);

			getColumnAt(COLUMN_NAME).setHeaderText("Activity [not aggregated]");
		}
	}

	/**
	 * Tells callers whether compare gives a real ordering, which is true only in aggregated mode.
	 */
	public boolean isSorted() {
		return isAggregate;
	}

	/**
	 * Each setColumn call appends the next column, so the call order fixes the indices used by the
	 * constants above; the numbers are initial pixel widths.
	 */
	protected void initializeColumns() {
		TableColumnComponent column = setColumn(MessageConstants.COLUMN_HEADER_ACTIVITY,
				600, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None);
		column.setMoveable(false);
		column.setTooltipText(MessageConstants.COLUMN_TOOLTIP_ACTIVITY_KIND);

		setColumn(MessageConstants.COLUMN_HEADER_START_SINCE_ENCLOSING, 70, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None)
				.setTooltipText(MessageConstants.COLUMN_TOOLTIP_START_SINCE_ENCLOSING);

		setColumn(MessageConstants.COLUMN_HEADER_DURATION_MS, 90, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_DURATION);

		setColumn(MessageConstants.COLUMN_HEADER_INVOCATIONS, 70, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None)
				.setTooltipText(MessageConstants.COLUMN_TOOLTIP_INVOCATIONS);

		setColumn(MessageConstants.COLUMN_HEADER_API, 80, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_API);

		setColumn(MessageConstants.COLUMN_HEADER_JSTIME, 90, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_JSTIME);

		setColumn(MessageConstants.COLUMN_HEADER_TOTALTIME, 70, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_TOTALTIME);

		setColumn(MessageConstants.COLUMN_HEADER_TIME_EXEC, 70, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_EXECTIME);

		setColumn(MessageConstants.COLUMN_HEADER_SIZE, 60, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_SIZE);

		setColumn(MessageConstants.COLUMN_HEADER_SYNCSIZE, 60, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_SYNCSIZE);

		// Default sort key is the start offset ascending; setAggregate replaces it with either the
		// execution total or the name column.
		setColumnIndexToSort(COLUMN_START);
		setColumnSortDirection(TableColumnComponent.SortDirection.Up);
	}

	@Override
	public Object getValueForColumn(ActivityNode record, int columnIndex) {

		// Time values go through Formatter as milliseconds with micros, while counts become plain
		// decimal strings; an index outside 0 to 9 yields an empty string rather than null.
		switch (columnIndex) {
		case COLUMN_NAME:
			return record.getName();

		case COLUMN_START:
			return Formatter.getDurationInMillisecondsAndMicros(record.getRelativeOffset());

		case COLUMN_DURATION:
			return Formatter.getDurationInMillisecondsAndMicros(record.getTotalRunningTime());

		case COLUMN_SIZE:
			// String concatenation turns the int count into text, so 12 invocations display as
			// "12".
			return "" + record.getNumInvocations();

		case COLUMN_API:
			return record.getAPI();

		case COLUMN_EXEC_TOTAL:
			return Formatter.getDurationInMillisecondsAndMicros(record.getTotalExecutionTime());

		case COLUMN_TOTAL:
			return Formatter.getDurationInMillisecondsAndMicros(record.getDuration());

		case COLUMN_EXEC:
			return Formatter.getDurationInMillisecondsAndMicros(record.getInternalDuration());

		case COLUMN_SIZE_TOTAL:
			return "" + record.getTotalNumInvocations();

		case COLUMN_SIZE_SYNC:
			return "" + record.getTotalSynchronousInvocations();

		default:
			return "";
		}

	}

	@Override
	public ImageReference getImageReferenceForColumn(ActivityNode obj, int columnIndex) {
		// Only the name cell gets an icon, looked up by the node's prototype; null leaves every
		// other cell without one.
		if (columnIndex == COLUMN_NAME)
			return ImageManager.getReference(obj.getPrototype());
		return null;
	}

	@Override
	public int compare(ActivityNode e1, ActivityNode e2, int columnIndex) {
		// Numeric columns compare raw long or int values rather than the formatted strings, so 900
		// µs sorts below 1.2 ms as expected.
		if (isAggregate) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return e1.getName().compareTo(e2.getName());
			case COLUMN_START:
				return NumberUtil.compareLong(e1.getRelativeOffset(), e2.getRelativeOffset());
			case COLUMN_DURATION:
				return NumberUtil.compareLong(e1.getTotalRunningTime(), e2.getTotalRunningTime());
			case COLUMN_SIZE:
				return NumberUtil.compareInt(e1.getNumInvocations(), e2.getNumInvocations());
			case COLUMN_API:
				return e1.getAPI().compareTo(e2.getAPI());
			case COLUMN_EXEC_TOTAL:
				return NumberUtil.compareLong(e1.getTotalExecutionTime(), e2.getTotalExecutionTime());
			case COLUMN_TOTAL:
				return NumberUtil.compareLong(e1.getDuration(), e2.getDuration());
			case COLUMN_EXEC:
				return NumberUtil.compareLong(e1.getInternalDuration(), e2.getInternalDuration());
			case COLUMN_SIZE_TOTAL:
				return NumberUtil.compareInt(e1.getTotalNumInvocations(), e2.getTotalNumInvocations());
			case COLUMN_SIZE_SYNC:
				return NumberUtil.compareInt(e1.getTotalSynchronousInvocations(), e2.getTotalSynchronousInvocations());
			default:
				return 0;
			}
		}
		// In per-activity mode every pair is equal, so any sort keeps the existing row order.
		return 0;
	}

	/**
	 * The config flag is read on every call, so toggling it affects cells drawn afterwards; null
	 * falls back to the table's default background.
	 */
	@Override
	public RgbColor getBackgroundColor(ActivityNode obj, int columnIndex) {
		// show API colors for all columns
		if (BrowserDiagnostics.CLIENT.getConfig().isShowApiColors())
			return obj.getAPI().getColor();
		else
			return null;
	}
}
