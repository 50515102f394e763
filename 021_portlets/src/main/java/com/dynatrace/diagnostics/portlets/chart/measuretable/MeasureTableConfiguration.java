/*
 * Configures a tree-aware table of measure rows: it defines seventeen column indices with their
 * headers, widths, alignment and formats, and maps each index to a row value for display,
 * formatting and sorting. The chart type sets the meaning of five numeric columns. For a
 * percentile chart they hold the 25th, 50th, 75th, 90th and 95th percentiles instead of avg, min,
 * max, sum and last value. compare, getValueForColumn and updateColumnHeaders all branch on the
 * same chartType field, so sort order, cell values and headers agree only when the type is changed
 * through setChartType.
 */
package com.dynatrace.diagnostics.portlets.chart.measuretable;

import com.dynatrace.diagnostics.portlets.chart.TreeStateAwareTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.util.ui.RgbColor;
import com.dynatrace.diagnostics.util.ui.RgbColors;

import java.util.ArrayList;

/**
 * Measure table for dashboard/region chart
 */
public class MeasureTableConfiguration extends TreeStateAwareTableConfiguration<MeasureTableRow> {
	private static final String TABLE_NAME = "The Measure table";

	/**
	 * These indices are used as positions by getColumnAt and columns.get, and they line up
	 * one-to-one with the order of the setColumn calls in initializeColumns. Reordering one side
	 * without the other would attach values and comparisons to the wrong headers.
	 */
	public static final int COLUMN_NAME = 0;
	public static final int COLUMN_AGENT_HOST = 1;
	public static final int COLUMN_GROUP_MONITOR = 2;
	public static final int COLUMN_COLOR = 3;
	public static final int COLUMN_AGGREGATION = 4;
	public static final int COLUMN_AVG_VALUE = 5;
	public static final int COLUMN_UNIT = 6;
	public static final int COLUMN_MIN_VALUE = 7;
	public static final int COLUMN_MAX_VALUE = 8;
	public static final int COLUMN_SUM_VALUE = 9;
	public static final int COLUMN_LAST_VALUE = 10;
	public static final int COLUMN_COUNT_VALUE = 11;
	public static final int COLUMN_SYSTEM_PROFILE = 12;
	public static final int COLUMN_THRESHOLD = 13;
	public static final int COLUMN_RATE = 14;
	public static final int COLUMN_SCALE = 15;
	public static final int COLUMN_POSITION = 16;

	private static final String COLUMN_HEADER_NAME = "Measure";
	private static final String COLUMN_HEADER_COLOR = "Color";
	private static final String COLUMN_HEADER_AGGREGATION = "Aggregation";
	private static final String COLUMN_HEADER_VALUE = "Avg";
	private static final String COLUMN_HEADER_UNIT = "Unit";
	private static final String COLUMN_HEADER_MIN_VALUE = "Min";
	private static final String COLUMN_HEADER_MAX_VALUE = "Max";
	private static final String COLUMN_HEADER_SUM_VALUE = "Sum";
	private static final String COLUMN_HEADER_LAST_VALUE = "Last Value";
	private static final String COLUMN_HEADER_COUNT_VALUE = "Count";
	private static final String COLUMN_HEADER_SYSTEM_PROFILE_NAME = "System Profile";
	private static final String COLUMN_HEADER_AGENT_HOST = "Agent/Host";
	private static final String COLUMN_HEADER_GROUP_MONITOR = "Agent Group/Monitor";
	private static final String COLUMN_HEADER_THRESHOLD = "Show Thresholds";
	private static final String COLUMN_HEADER_RATE = "Rate";
	private static final String COLUMN_HEADER_SCALE = "Scale";
	private static final String COLUMN_HEADER_POSITION = "Drawing Order";

	private static final String DEFAULT_VIEW_MODE = "Hierarchy";

	/**
	 * Starts as a line chart so the chartType.equals calls in compare and getValueForColumn have a
	 * non-null receiver before setChartType is ever called.
	 */
	private ChartType chartType = ChartTypes.LINE_CHART;

	public MeasureTableConfiguration() {
		// viewMode is inherited; new tables open in the hierarchy view.
		viewMode = DEFAULT_VIEW_MODE;
	}

	public void setChartType(ChartType chartType) {
		// The header rewrite reads columns through getColumnAt, so this expects initializeColumns
		// to have already run. A null type would make chartType.equals throw inside
		// updateColumnHeaders.
		this.chartType = chartType;
		updateColumnHeaders(chartType);
	}

	/**
	 * Example: switching to a percentile chart relabels Avg, Min, Max, Sum and Last Value as 25th,
	 * 50th, 75th, 90th and 95th Pct. Any other type restores the constant headers. The Count
	 * header is never changed.
	 */
	private void updateColumnHeaders(ChartType chartType) {
		if (chartType.equals(ChartTypes.PERCENTILE_CHART)) {
			getColumnAt(COLUMN_AVG_VALUE).setHeaderText("25th Pct");
			getColumnAt(COLUMN_MIN_VALUE).setHeaderText("50th Pct");
			getColumnAt(COLUMN_MAX_VALUE).setHeaderText("75th Pct");
			getColumnAt(COLUMN_SUM_VALUE).setHeaderText("90th Pct");
			getColumnAt(COLUMN_LAST_VALUE).setHeaderText("95th Pct");
		} else {
			getColumnAt(COLUMN_AVG_VALUE).setHeaderText(COLUMN_HEADER_VALUE);
			getColumnAt(COLUMN_LAST_VALUE).setHeaderText(COLUMN_HEADER_LAST_VALUE);
			getColumnAt(COLUMN_MIN_VALUE).setHeaderText(COLUMN_HEADER_MIN_VALUE);
			getColumnAt(COLUMN_MAX_VALUE).setHeaderText(COLUMN_HEADER_MAX_VALUE);
			getColumnAt(COLUMN_SUM_VALUE).setHeaderText(COLUMN_HEADER_SUM_VALUE);
		}
	}
	
	public ChartType getChartType() {
		return chartType;
	}

	@Override
	protected void initializeTable() {
		setTableParameters(TABLE_NAME, 0);
	}

	@Override
	protected void initializeColumns() {
		// Only the name column gets an initial sort direction (Up). Count, rate, scale and
		// position pass SortDirection.None plus an extra true flag.
		setColumn(COLUMN_HEADER_NAME, 150, ColumnFormat.None, SortDirection.Up);
		setColumn(COLUMN_HEADER_AGENT_HOST, 100, ColumnFormat.None);
		setColumn(COLUMN_HEADER_GROUP_MONITOR, 100, ColumnFormat.None);
		setColumn(COLUMN_HEADER_COLOR, 10, ColumnFormat.Color);
		setColumn(COLUMN_HEADER_AGGREGATION, 100, ColumnFormat.None);
		setColumn(COLUMN_HEADER_VALUE, 100, ColumnAlign.Right, ColumnFormat.Decimal);
		setColumn(COLUMN_HEADER_UNIT, 50, ColumnFormat.None);
		setColumn(COLUMN_HEADER_MIN_VALUE, 75, ColumnAlign.Right, ColumnFormat.Decimal);
		setColumn(COLUMN_HEADER_MAX_VALUE, 75, ColumnAlign.Right, ColumnFormat.Decimal);
		setColumn(COLUMN_HEADER_SUM_VALUE, 75, ColumnAlign.Right, ColumnFormat.Decimal);
		setColumn(COLUMN_HEADER_LAST_VALUE, 75, ColumnAlign.Right, ColumnFormat.Decimal);
		setColumn(COLUMN_HEADER_COUNT_VALUE, 75, ColumnAlign.Right,	ColumnFormat.Integer, SortDirection.None, true);
		setColumn(COLUMN_HEADER_SYSTEM_PROFILE_NAME, 100, ColumnFormat.None);
		setColumn(COLUMN_HEADER_THRESHOLD, 105, ColumnFormat.None);
		setColumn(COLUMN_HEADER_RATE, 50, ColumnAlign.Right, ColumnFormat.None, 
				SortDirection.None, true);
		setColumn(COLUMN_HEADER_SCALE, 50, ColumnAlign.Right, ColumnFormat.None, 
				SortDirection.None, true);
		setColumn(COLUMN_HEADER_POSITION, 50, ColumnAlign.Right, ColumnFormat.Integer,
				SortDirection.None, true);
	}

	@Override
	public int compare(MeasureTableRow e1, MeasureTableRow e2, int columnIndex) {
		// The percentile mapping here mirrors getValueForColumn, so a sort follows the numbers the
		// user sees. Double.compare gives a total order even for NaN, which sorts above every
		// number.
		switch (columnIndex) {
		case COLUMN_AVG_VALUE:
			if (chartType.equals(ChartTypes.PERCENTILE_CHART)) {
				return Double.compare(e1.getPercentile(25), e2.getPercentile(25));
			} else {
				return Double.compare(e1.getValue(), e2.getValue());
			}
		case COLUMN_MIN_VALUE:
			if (chartType.equals(ChartTypes.PERCENTILE_CHART)) {
				return Double.compare(e1.getPercentile(50), e2.getPercentile(50));
			} else {
				return Double.compare(e1.getMinValue(), e2.getMinValue());
			}
		case COLUMN_MAX_VALUE:
			if (chartType.equals(ChartTypes.PERCENTILE_CHART)) {
				return Double.compare(e1.getPercentile(75), e2.getPercentile(75));
			} else {
				return Double.compare(e1.getMaxValue(), e2.getMaxValue());
			}
		case COLUMN_SUM_VALUE:
			if (chartType.equals(ChartTypes.PERCENTILE_CHART)) {
				return Double.compare(e1.getPercentile(90), e2.getPercentile(90));
			} else {
				return Double.compare(e1.getSumValue(), e2.getSumValue());
			}
		case COLUMN_LAST_VALUE:
			if (chartType.equals(ChartTypes.PERCENTILE_CHART)) {
				return Double.compare(e1.getPercentile(95), e2.getPercentile(95));
			} else {
				return Double.compare(e1.getLastValue(), e2.getLastValue());
			}
		case COLUMN_COUNT_VALUE:
			// Count is sorted as an int, and its meaning does not change with the chart type.
			return CompareUtils.compareInt(e1.getCountValue(), e2.getCountValue());
		case COLUMN_THRESHOLD:
			// The boolean is boxed to use Boolean.compareTo, so rows with thresholds hidden sort
			// before rows with them shown.
			return ((Boolean)e1.showThreshold()).compareTo(e2.showThreshold());
		case COLUMN_POSITION:
			return CompareUtils.compareInt(e1.getChartSourceConfiguration().getPosition(), e2.getChartSourceConfiguration().getPosition());
		// Name, text, color, rate and scale columns fall through to the inherited comparison.
		default:
			return super.compare(e1, e2, columnIndex);
		}
	}

	@Override
	public Object getValueForColumn(MeasureTableRow obj, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_NAME:
			return obj.getName();
		case COLUMN_COLOR:
			// A row without a color falls back to white, so the color cell always receives a hex
			// string.
			RgbColor color = RgbColors.WHITE;
			if (obj.getColor() != null) {
				color = obj.getColor();
			}
			return ColorUtils.colorToHexString(color);
		case COLUMN_AGGREGATION:
			return obj.getAggregationTypeString();
		case COLUMN_AVG_VALUE:
			if (chartType.equals(ChartTypes.PERCENTILE_CHART)) {
				return obj.getPercentile(25);
			} else {
				return obj.getValue();
			}
		case COLUMN_UNIT:
			return obj.getUnitString();
		case COLUMN_MIN_VALUE:
			if (chartType.equals(ChartTypes.PERCENTILE_CHART)) {
				return obj.getPercentile(50);
			} else {
				return obj.getMinValue();
			}
		case COLUMN_MAX_VALUE:
			if (chartType.equals(ChartTypes.PERCENTILE_CHART)) {
				return obj.getPercentile(75);
			} else {
				return obj.getMaxValue();
			}
		case COLUMN_SUM_VALUE:
			if (chartType.equals(ChartTypes.PERCENTILE_CHART)) {
				return obj.getPercentile(90);
			} else {
				return obj.getSumValue();
			}
		case COLUMN_LAST_VALUE:
			if (chartType.equals(ChartTypes.PERCENTILE_CHART)) {
				return obj.getPercentile(95);
			} else {
				return obj.getLastValue();
			}
		case COLUMN_COUNT_VALUE:
			return obj.getCountValue();
		case COLUMN_SYSTEM_PROFILE:
			return obj.getSystemProfileName();
		case COLUMN_AGENT_HOST:
			return obj.getAgentAndHost();
		case COLUMN_GROUP_MONITOR:
			return obj.getAgentgroupAndMonitorInfo();
		case COLUMN_THRESHOLD:
			// The threshold column yields text here, although the label provider returns no text
			// for this column.
			return obj.showThreshold() ? "Visible" : "Not Visible";
		case COLUMN_RATE:
			return obj.getRateString();
		case COLUMN_SCALE:
			return obj.getScaleString();
		case COLUMN_POSITION:
			return obj.getChartSourceConfiguration().getPosition();
		default:
			// An index outside the known columns yields an empty string rather than null.
			return "";
		}
	}
	
	@Override
	public String getFormattedValueForColumn(MeasureTableRow obj, int columnIndex) {
		// Delegates so that typed and untyped callers share the dash handling for rows without a
		// value.
		return getFormattedValueForColumnUntyped(obj, columnIndex);
	}

	@Override
	public String getFormattedValueForColumnUntyped(Object obj, int columnIndex) {
		// The value is fetched before the switch, so it is computed even when the result becomes a
		// dash.
		Object value = getValueForColumnUntyped(obj, columnIndex);
		switch (columnIndex) {
		case COLUMN_AVG_VALUE:
		case COLUMN_MIN_VALUE:
		case COLUMN_MAX_VALUE:
		case COLUMN_SUM_VALUE:
		case COLUMN_LAST_VALUE:
		case COLUMN_COUNT_VALUE:
			// Example: for a row whose hasValue is false, all six numeric columns show "-" instead
			// of the formatted value, so a missing value is not shown as a number. Objects that
			// are not MeasureTableRow skip this check and go straight to the formatter.
			if (obj instanceof MeasureTableRow) {
				MeasureTableRow row = (MeasureTableRow)obj;
				if (!row.hasValue()) {
					return "-";
				}
			}
			// The column's own formatter (Decimal or Integer, as set in initializeColumns) renders
			// the value.
			return getColumnAt(columnIndex).getFormatter().format(value, true);
		default:
			return super.getFormattedValueForColumnUntyped(obj, columnIndex);
		}
	}

	@Override
	protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
		TableColumnGroup groupMain = new TableColumnGroup("main", "Measure Details");
		groupMain.addToList(columns.get(COLUMN_NAME));
		groupMain.addToList(columns.get(COLUMN_AGENT_HOST));
		groupMain.addToList(columns.get(COLUMN_GROUP_MONITOR));
		groupMain.addToList(columns.get(COLUMN_AGGREGATION));
		groupMain.addToList(columns.get(COLUMN_UNIT));
		groupMain.addToList(columns.get(COLUMN_AVG_VALUE));
		groupMain.addToList(columns.get(COLUMN_MIN_VALUE));
		groupMain.addToList(columns.get(COLUMN_MAX_VALUE));
		groupMain.addToList(columns.get(COLUMN_SUM_VALUE));
		groupMain.addToList(columns.get(COLUMN_LAST_VALUE));
		groupMain.addToList(columns.get(COLUMN_COUNT_VALUE));
		groupMain.addToList(columns.get(COLUMN_COLOR));
		groupMain.addToList(columns.get(COLUMN_SYSTEM_PROFILE));
		groupMain.addToList(columns.get(COLUMN_RATE));
		groupMain.addToList(columns.get(COLUMN_SCALE));
		groupMain.addToList(columns.get(COLUMN_THRESHOLD));
		groupMain.addToList(columns.get(COLUMN_POSITION));
		groups.add(groupMain);
	}
}
