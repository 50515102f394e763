/*
 * Configures a table of activity paths: column headers, widths, alignment, display text, icons,
 * tooltips, sort order, filterable and searchable columns, and a background shade based on
 * duration. The index constants must equal the order of the setColumn calls in initializeColumns,
 * since every other method identifies columns by those indices. Display values are formatted
 * strings, while compare works on the raw numbers, so sorting follows the real values rather than
 * the text. The table sorts by the timechart column first, which orders rows by start time.
 */
package com.dynatrace.diagnostics.browser.client.views.purepath;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.ServerSideDrilldown;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableConfigurationEx;
import com.dynatrace.diagnostics.browser.client.views.ActivityPath;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;
import com.dynatrace.diagnostics.browser.server.metadata.Api;
import com.dynatrace.diagnostics.browser.server.model.ActivityKind;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.util.Formatter;
import com.dynatrace.diagnostics.browser.util.NumberUtil;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.List;

class ActivitiesTableConfig extends TableConfigurationEx<ActivityPath> {

	/**
	 * Each constant is a column's position in initializeColumns; inserting a column there shifts
	 * every later constant. COLUMN_POSITION is the timechart column.
	 */
	private static final int COLUMN_ICON = 0;
	static final int COLUMN_POSITION = 1;
	private static final int COLUMN_OFFSET = 2;
	private static final int COLUMN_DURATION = 3;
	static final int COLUMN_TOTALDURATION = 4;
	private static final int COLUMN_CPU = 5;
	private static final int COLUMN_SIZE = 6;
	private static final int COLUMN_SERVERSIDE = 7;
	private static final int COLUMN_ACTIVITY = 8;
	private static final int COLUMN_DETAILS = 9;
	public static final int COLUMN_APIS = 10;
	private static final int COLUMN_STATS = 11;

	protected void initializeColumns() {
		setColumn("", 20, ColumnFormat.None); // Icon.
		setColumn(MessageConstants.COLUMN_HEADER_TIMECHART, 100, ColumnAlign.Left, ColumnFormat.None, SortDirection.None)
				.setTooltipText(MessageConstants.COLUMN_TOOLTIP_TIMECHART); // Timechart.
		// The same config flag is checked again in getValueForColumn, so the start-time header and
		// the formatting of its values always agree.
		if (BrowserDiagnostics.CLIENT.getConfig().isShowStartTimeInMs()) {
			setColumn(MessageConstants.COLUMN_HEADER_TIME_START_MS, 80, ColumnAlign.Right, ColumnFormat.Decimal, SortDirection.Down)
					.setTooltipText(MessageConstants.COLUMN_TOOLTIP_TIME);
		} else {
			setColumn(MessageConstants.COLUMN_HEADER_TIME_START, 80, ColumnAlign.Right, ColumnFormat.Decimal, SortDirection.Down)
					.setTooltipText(MessageConstants.COLUMN_TOOLTIP_TIME);
		}
		setColumn(MessageConstants.COLUMN_HEADER_DURATION_MS, 80, ColumnAlign.Right, ColumnFormat.Decimal, SortDirection.None)
				.setTooltipText(MessageConstants.COLUMN_TOOLTIP_DURATION); // Time.
		setColumn(MessageConstants.COLUMN_HEADER_JSTIME, 80, ColumnAlign.Right, ColumnFormat.Decimal,
				SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_JSTIME); // JS Time.
		setColumn(MessageConstants.COLUMN_HEADER_TIME_CPU, 80, ColumnAlign.Right, ColumnFormat.Decimal,
				SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_CPUTIME); // CPU Time.
		setColumn(MessageConstants.COLUMN_HEADER_SIZE, 50, ColumnAlign.Right, ColumnFormat.Integer, SortDirection.None)
				.setTooltipText(MessageConstants.COLUMN_TOOLTIP_SIZE); // Size.
		setColumn("", 20, ColumnAlign.Center, ColumnFormat.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_SERVERSIDE); // Serverside.
		setColumn(MessageConstants.COLUMN_HEADER_ACTIVITY_KIND, 80, ColumnAlign.Left, ColumnFormat.None, SortDirection.None)
				.setTooltipText(MessageConstants.COLUMN_TOOLTIP_ACTIVITY_KIND); // Activity.
		setColumn(MessageConstants.COLUMN_HEADER_DETAILS, 350, ColumnAlign.Left, ColumnFormat.None, SortDirection.None)
				.setTooltipText(MessageConstants.COLUMN_TOOLTIP_DETAILS); // Details.
		setColumn(MessageConstants.COLUMN_HEADER_APIS, 85, ColumnAlign.Left, ColumnFormat.None, SortDirection.None)
				.setTooltipText(MessageConstants.COLUMN_TOOLTIP_APIS); // APIs.
		setColumn(MessageConstants.COLUMN_HEADER_STATS, 200, ColumnAlign.Left, ColumnFormat.None, SortDirection.None)
				.setTooltipText(MessageConstants.COLUMN_TOOLTIP_STATS); // Stats.

		// The default sort is ascending on the timechart column, which compare orders by getStart.
		setColumnIndexToSort(COLUMN_POSITION);
		setColumnSortDirection(SortDirection.Up);
	}

	@Override
	public Object getValueForColumn(ActivityPath record, int columnIndex) {
		// Columns without a case return empty text: the icon and server-side columns show images
		// from getImageReferenceForColumn, and API names are added in
		// getLabelsOfVisibleColumnsUntyped. A size of -1 shows as "-", while 2048 shows as "2048".
		switch (columnIndex) {
		case COLUMN_OFFSET:
			if (BrowserDiagnostics.CLIENT.getConfig().isShowStartTimeInMs()) {
				return Formatter.getDurationInMillisecondsAndMicros(record.getOffset());
			} else {
				return Formatter.getDurationInSecondsAndMillis(record.getOffset());
			}
		case COLUMN_DURATION:
			return Formatter.getDurationInMillisecondsAndMicros(record.getTotalRunningDuration());
		case COLUMN_TOTALDURATION:
			return Formatter.getDurationInMillisecondsAndMicros(record.getTotalExecutionDuration());
		case COLUMN_CPU:
			return Formatter.getDurationInMillisecondsAndMicros(record.getTotalCpuTime());
		case COLUMN_SIZE:
			return record.getSize() == -1 ? "-" : "" + record.getSize();
		case COLUMN_ACTIVITY:
			return getActivityKind(record);
		case COLUMN_DETAILS:
			return record.getTrigger();
		case COLUMN_STATS:
			return record.getStatisticsString();
		}
		return "";
	}

	/**
	 * A path flagged as AJAX shows "AJAX" whatever its kind; any other path shows its kind's
	 * layer.
	 */
	private String getActivityKind(ActivityPath record) {
		if (record.isAjax())
			return "AJAX";
		return record.getKind().getLayer();
	}

	protected void styleTableColumnComponents() {
		// The icon and server-side columns stay at their fixed width of 20 because they only hold
		// an image.
		columns.get(COLUMN_ICON).setResizeable(false);
		columns.get(COLUMN_SERVERSIDE).setResizeable(false);
	}

	@Override
	public ImageReference getImageReferenceForColumn(ActivityPath path, int columnIndex) {
		if (columnIndex == COLUMN_ICON) {
			return ImageManager.getReference(path.getActivity());
		}
		// The server-side icon appears only for network activities whose request carries the
		// response header that ServerSideDrilldown checks for.
		if (columnIndex == COLUMN_SERVERSIDE && path.getActivity() instanceof NetworkActivity
				&& ServerSideDrilldown.hasDynatraceResponseHeader(((NetworkActivity) path.getActivity()).getRequest())) {
			return ImageManager.getReference("path.gif");
		}
		return null;
	}

	@Override
	public String getTooltipTextForImage(ActivityPath activity, int index) {
		// Index 0 is COLUMN_ICON, so only the activity icon has a tooltip, which is the path's
		// name.
		if (index == 0) {
			return activity.getName();
		}
		return null;
	}

	@Override
	public int compare(ActivityPath e1, ActivityPath e2, int columnIndex) {
		// Numeric columns compare the raw longs, so a size of -1 sorts before 0. The APIs column
		// compares how many APIs each path has, and text columns use String.compareTo. The icon
		// and server-side columns return 0 and do not reorder rows.
		switch (columnIndex) {
		case COLUMN_POSITION:
			return NumberUtil.compareLong(e1.getStart(), e2.getStart());
		case COLUMN_OFFSET:
			return NumberUtil.compareLong(e1.getOffset(), e2.getOffset());
		case COLUMN_DURATION:
			return NumberUtil.compareLong(e1.getTotalRunningDuration(), e2.getTotalRunningDuration());
		case COLUMN_TOTALDURATION:
			return NumberUtil.compareLong(e1.getTotalExecutionDuration(), e2.getTotalExecutionDuration());
		case COLUMN_CPU:
			return NumberUtil.compareLong(e1.getTotalCpuTime(), e2.getTotalCpuTime());
		case COLUMN_SIZE:
			return NumberUtil.compareLong(e1.getSize(), e2.getSize());
		case COLUMN_ACTIVITY:
			return getActivityKind(e1).compareTo(getActivityKind(e2));
		case COLUMN_DETAILS:
			return e1.getTrigger().compareTo(e2.getTrigger());
		case COLUMN_APIS:
			return NumberUtil.compareInt(e1.getAPIs().size(), e2.getAPIs().size());
		case COLUMN_STATS:
			return e1.getStatisticsString().compareTo(e2.getStatisticsString());
		default:
			break;
		}
		return 0;
	}

	@Override
	public int[] getFilterableColumns() {
		// The icon, timechart, server-side and APIs columns cannot be filtered.
		return new int[] { COLUMN_OFFSET, COLUMN_DURATION, COLUMN_TOTALDURATION, COLUMN_CPU, COLUMN_SIZE, COLUMN_ACTIVITY,
				COLUMN_DETAILS, COLUMN_STATS };
	}

	@Override
	public Object getSearchableValueForColumnUntyped(Object obj, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_APIS:
			// Searching the APIs column matches against the list's toString, so text from several
			// API names together forms one string.
			return ((ActivityPath) obj).getAPIs().toString();
		}
		return super.getSearchableValueForColumnUntyped(obj, columnIndex);
	}

	@Override
	public List<String> getLabelsOfVisibleColumnsUntyped(Object obj) {
		// The superclass labels are extended with every API name of the path, so the APIs column,
		// which shows empty text, still contributes labels.
		List<String> res = super.getLabelsOfVisibleColumnsUntyped(obj);
		ActivityPath path = (ActivityPath) obj;
		for (Api api : path.getAPIs()) {
			res.add(api.getName());
		}
		return res;
	}

	@Override
	public RgbColor getBackgroundColor(ActivityPath obj, int columnIndex) {
		// Durations are measured against SECOND = 1000000 units. A network path is shaded by its
		// request's active duration, and any other path by its total execution duration.
		final int SECOND = 1000000;
		final int LIMIT = 2 * SECOND;
		// below 0.1 sec ==> white
		// up to 2 sec ==> increasingly red
		// negative or above 2 sec ==> light red
		long duration;
		if (obj.getKind() == ActivityKind.NETWORK) {
			NetworkActivity n = (NetworkActivity) obj.getActivity();
			duration = n.getRequest().getActiveDuration();
		} else {
			duration = obj.getTotalExecutionDuration();
		}
		if (duration < 0 || duration > LIMIT) {
			return new RgbColor(255, 192, 192);
		} else if (duration < SECOND / 10) {
			return new RgbColor(255, 255, 255);
		} else {
			// The red fades from 255 at zero to 191 at LIMIT. For example, a duration of 1000000
			// gives 255 - 1000000 * 64 / 2000000 = 223, so the color is (255, 223, 223). The
			// product is computed as a long, and the int cast is taken only after dividing, when
			// the value is at most 64.
			int c = 255 - (int) (duration * 64 / LIMIT);
			return new RgbColor(255, c, c);
		}
	}

}
