package com.dynatrace.diagnostics.sdk.scheduling;

import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;

/**
 * The table of the schedules of all system profiles: the columns of the tasks of one profile and
 * the system profile of each.
 */
public class SchedulesOverviewTableConfig extends ScheduledTaskAndMonitorsTableConfig {

	public static final int COLUMN_SYSTEM_PROFILE = COLUMN_TARGET + 1;

	@Override
	protected void initializeColumns() {
		super.initializeColumns();
		setColumn("System Profile", 120, ColumnFormat.None);
	}

	@Override
	public Object getValueForColumn(TaskRecord task, int columnIndex) {
		if (columnIndex == COLUMN_SYSTEM_PROFILE) {
			return task.getSystemProfileId();
		}
		return super.getValueForColumn(task, columnIndex);
	}
}
