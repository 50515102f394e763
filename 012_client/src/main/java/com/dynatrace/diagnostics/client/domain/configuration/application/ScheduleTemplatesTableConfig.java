/*
 * Sets up the schedule table's two columns: Name shows the reference's key id and Summary shows
 * its time table's summary. The column constants must match the order of the setColumn calls,
 * because both compare and getValueForColumn choose a case by index. By default, the table sorts
 * ascending by name.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TimeTable;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

public class ScheduleTemplatesTableConfig extends TableConfiguration<ScheduleReference> {

	public static final int COLUMN_SCHEDULE_NAME = 0;
	public static final int COLUMN_SCHEDULE_SUMMARY = 1;

	@Override
	protected void initializeTable() {
		setTableParameters("ScheduleTemplates", 0);
	}

	@Override
	protected void initializeColumns() {
		setColumn("Name", 250, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.Up).setTooltipText("Schedule Name.");
		setColumn("Summary", 350, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None)
				.setTooltipText("Detailed Summary of the schedule.");
	}


	/**
	 * Sorting by the Summary column reads each reference's time table, so both references must
	 * hold one; any other column index compares as equal.
	 */
	@Override
	public int compare(ScheduleReference t1, ScheduleReference t2, int columnIndex) {

		switch (columnIndex) {
			case COLUMN_SCHEDULE_NAME:
				return CompareUtils.compareString(t1.getKeyId(), t2.getKeyId());
			case COLUMN_SCHEDULE_SUMMARY:
				return CompareUtils.compareString(t1.getDataObjectReadOnly().getSummary(),
						t2.getDataObjectReadOnly().getSummary());
			default:
				return 0;
		}
	}

	/**
	 * An index outside the two defined columns shows the text "unknown column" instead of failing.
	 */
	@Override
	public Object getValueForColumn(ScheduleReference obj, int columnIndex) {
		switch (columnIndex) {
			case COLUMN_SCHEDULE_NAME:
				return obj.getKeyId();
			case COLUMN_SCHEDULE_SUMMARY:
				return obj.getDataObjectReadOnly().getSummary();
			default:
				return "unknown column";
		}
	}

}
