/*
 * Defines the nine columns of the schedules table for TaskRecord rows. initializeColumns declares
 * them in index order, getValueForColumn maps a column index to its cell value, and compare orders
 * two rows for one column. Times and duration compare as raw longs; every other column compares by
 * its cell value.
 */
package com.dynatrace.diagnostics.sdk.scheduling;

import java.util.Date;

import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

/**
 * The columns of the table of scheduled tasks and monitors of a system profile. A time that is
 * not set (0) shows empty.
 */
public class ScheduledTaskAndMonitorsTableConfig extends TableConfiguration<TaskRecord> {

	/**
	 * These indexes must match the order of the setColumn calls in initializeColumns.
	 * SchedulesOverviewTableConfig appends its column after COLUMN_TARGET.
	 */
	public static final int COLUMN_NAME = 0;
	public static final int COLUMN_TYPE = 1;
	public static final int COLUMN_SCHEDULE = 2;
	public static final int COLUMN_EXECUTION_STATUS = 3;
	public static final int COLUMN_RESULT_STATUS = 4;
	public static final int COLUMN_LAST_RUN = 5;
	public static final int COLUMN_NEXT_RUN = 6;
	public static final int COLUMN_DURATION = 7;
	public static final int COLUMN_TARGET = 8;

	@Override
	protected void initializeTable() {
		setTableParameters("Schedules", COLUMN_NAME);
	}

	@Override
	protected void initializeColumns() {
		// Only the name column is given a sort direction (Up).
		setColumn("Name", 200, ColumnFormat.None, SortDirection.Up);
		setColumn("Type", 100, ColumnFormat.None);
		setColumn("Schedule", 120, ColumnFormat.None);
		setColumn("Execution Status", 110, ColumnFormat.None);
		setColumn("Result Status", 90, ColumnFormat.None);
		setColumn("Last Run", 130, ColumnAlign.Right, ColumnFormat.Date);
		setColumn("Next Run", 130, ColumnAlign.Right, ColumnFormat.Date);
		setColumn("Duration", 80, ColumnAlign.Right, ColumnFormat.Duration);
		setColumn("Target", 120, ColumnFormat.None);
	}

	@Override
	public Object getValueForColumn(TaskRecord task, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_NAME:
			return task.getKeyId();
		case COLUMN_TYPE:
			// Enum-like values are shown as their string. A missing one stays null so the cell is
			// empty.
			return task.getScheduleType() == null ? null : task.getScheduleType().toString();
		case COLUMN_SCHEDULE:
			return task.getScheduleTemplateLabel();
		case COLUMN_EXECUTION_STATUS:
			return task.getExecutionStatus() == null ? null : task.getExecutionStatus().toString();
		case COLUMN_RESULT_STATUS:
			return task.getResultStatus() == null ? null : task.getResultStatus().toString();
		case COLUMN_LAST_RUN:
			// A time of 0 or less means it is not set. Returning null leaves the cell blank
			// instead of showing the epoch start.
			return task.getLastRun() > 0 ? new Date(task.getLastRun()) : null;
		case COLUMN_NEXT_RUN:
			return task.getNextRun() > 0 ? new Date(task.getNextRun()) : null;
		case COLUMN_DURATION:
			// A duration of 0 likewise shows empty.
			return task.getDuration() > 0 ? Long.valueOf(task.getDuration()) : null;
		case COLUMN_TARGET:
			return task.getTarget();
		// Any other index yields null; SchedulesOverviewTableConfig handles COLUMN_SYSTEM_PROFILE
		// before calling here.
		default:
			return null;
		}
	}

	@Override
	public int compare(TaskRecord t1, TaskRecord t2, int columnIndex) {
		switch (columnIndex) {
		// Sorting uses the raw long, so an unset time compares as the number 0 rather than as the
		// null its cell shows.
		case COLUMN_LAST_RUN:
			return CompareUtils.compareLong(t1.getLastRun(), t2.getLastRun());
		case COLUMN_NEXT_RUN:
			return CompareUtils.compareLong(t1.getNextRun(), t2.getNextRun());
		case COLUMN_DURATION:
			return CompareUtils.compareLong(t1.getDuration(), t2.getDuration());
		default:
			// The remaining columns compare the cell values, so type and status sort by their
			// text.
			return CompareUtils.compareObject(getValueForColumn(t1, columnIndex), getValueForColumn(t2, columnIndex));
		}
	}
}
