/*
 * Shows time zone ID strings as the rows of a two-column table. The table framework asks
 * getValueForColumn for each cell and compare for sorting. Both build their text from
 * java.util.TimeZone, so rows sort by the names shown rather than by the raw IDs. A single column
 * group lists both columns.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.util.ArrayList;
import java.util.TimeZone;

public class TimeZonesTableConfig extends TableConfiguration<String> {

	public static final int COLUMN_TIMEZONE    = 0;
	@SuppressWarnings("unused")
	private static final int COLUMN_DESCRIPTION = 1;
	
	protected void initializeTable() {
		// Uses the same table name that getTableName returns.
		setTableParameters("The Timezones table", 0);
	}

	@Override
	protected void initializeColumns() {
		//@nls
		setColumn("Timezone", 100, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None,
                TableColumnComponent.SortDirection.Up);
		setColumn("Description", 260, TableColumnComponent.ColumnFormat.None);
	}

	/**
	 * Maps a row's time zone ID to the text of the requested column, and returns a placeholder
	 * string for any other index.
	 */
	@Override
	public Object getValueForColumn(String timezone, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_TIMEZONE:
			return timezoneName(timezone);
		case COLUMN_DESCRIPTION:
			return timezoneDescription(timezone);
		default:
			return "unknown column"; //$NON-NLS-1$
		}
	}
	
	
	/**
	 * Uses the standard-time (non-daylight) short name. TimeZone falls back to GMT for an ID it
	 * does not know, so several unknown IDs would show the same name here.
	 */
	private String timezoneName(String timezone) {
		return TimeZone.getTimeZone(timezone).getDisplayName(false, TimeZone.SHORT);
	}
	
	/**
	 * Appends the raw ID after the long name, so zones with equal names still differ. For example,
	 * "UTC" gives "Coordinated Universal Time - UTC" in an English locale.
	 */
	private String timezoneDescription(String timezone) {
		return TimeZone.getTimeZone(timezone).getDisplayName(false, TimeZone.LONG) + " - " + timezone;
	}

	/**
	 * Untyped wrapper around {@link #getValueForColumn(String, int)}.
	 */	
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		@SuppressWarnings("unchecked")
		String timezone = (String) obj;
		return getValueForColumn(timezone, columnIndex);
	}
	
	@Override
	public int compare(String tz1, String tz2, int column) {
		// Display names are computed again on every comparison. An unknown column compares as
		// equal, so the rows keep their current order.
		switch (column)
		{
		case COLUMN_TIMEZONE:
			return CompareUtils.compareString(timezoneName(tz1), timezoneName(tz2));
		case COLUMN_DESCRIPTION:
			return CompareUtils.compareString(timezoneDescription(tz1), timezoneDescription(tz2));
		default:
			return 0; // failsave
		}
	}
	
	@Override
	public String getTableName() {
		return "The Timezones table"; 
	}
	
	protected void createColumnGroups(ArrayList<TableColumnGroup> columnGroups) {
		//@nls
		TableColumnGroup groupMain = new TableColumnGroup("main", "Details");
		// You should specify the columns to represent in each group
		//@nls
		groupMain.addToList(columns.get(COLUMN_TIMEZONE), "Timezone.");
		//@nls
		groupMain.addToList(columns.get(COLUMN_DESCRIPTION), "Description of Timezone.");
		columnGroups.add(groupMain);

	}
	
}
