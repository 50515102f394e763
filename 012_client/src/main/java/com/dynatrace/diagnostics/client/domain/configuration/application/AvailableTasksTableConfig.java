/*
 * Table configuration listing TaskTypeChooserInterface entries in a label column and a description
 * column, for picking a type to schedule. getValueForColumn maps each column index to getLabel or
 * getDescription, and compare sorts on the same values. AvailableMonitorsTableConfig reuses both
 * methods and the column constants.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.scheduling.api.TaskTypeChooserInterface;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import org.eclipse.swt.SWT;

public class AvailableTasksTableConfig extends
		TableConfiguration<TaskTypeChooserInterface> {

	public AvailableTasksTableConfig() {
	}

	/**
	 * Column indices, in the order initializeColumns declares the columns.
	 */
	public static final int COLUMN_TASK_TYPE = 0;
	public static final int COLUMN_TASK_DESCRIPTION = 1;

	protected void initializeTable() {
		setTableParameters("AvailableTasks", SWT.NONE);
	}

	public String getTableName() {
		return "AvailableTasks";
	}

	protected void initializeColumns() {
		// The first column starts sorted ascending by label.
		setColumn("Available Task", 200, TableColumnComponent.ColumnAlign.Left,
				TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.Up).setTooltipText(
				"Task Types available for scheduling.");
		setColumn("Description", 300, TableColumnComponent.ColumnAlign.Left,
				TableColumnComponent.ColumnFormat.None)
				.setTooltipText("Description of the Task Type.");
	}

	public Object getValueForColumn(TaskTypeChooserInterface obj, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_TASK_TYPE:
			return obj.getLabel();
		case COLUMN_TASK_DESCRIPTION:
			return obj.getDescription();
		// Any index other than 0 or 1 gives placeholder text.
		default:
			return "unknown column";
		}
	}

	/**
	 * Casts and delegates; an argument of another type throws ClassCastException.
	 */
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		return getValueForColumn((TaskTypeChooserInterface) obj, columnIndex);
	}

	/**
	 * Sorts by label or by description through CompareUtils.compareString; any other column index
	 * compares as equal.
	 */
	public int compare(TaskTypeChooserInterface e1, TaskTypeChooserInterface e2,
			int columnIndex) {
		switch (columnIndex) {
		case COLUMN_TASK_TYPE:
			return CompareUtils.compareString(e1.getLabel(), e2.getLabel());
		case COLUMN_TASK_DESCRIPTION:
			return CompareUtils.compareString(e1.getDescription(),
					e2.getDescription());
		}
		return 0;
	}

}
