package com.dynatrace.diagnostics.client.domain.configuration.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.scheduling.api.ExecutorRecord;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;

import org.junit.jupiter.api.Test;

/**
 * The Task Type Chooser's table shows a task type's label and description in its unformatted
 * columns, through each column's formatter as the chooser's label provider asks it.
 */
class AvailableTasksTableConfigTest {

	@Test
	void unformattedColumnsShowTheTypesLabelAndDescription() {
		AvailableTasksTableConfig config = new AvailableTasksTableConfig();
		ExecutorRecord threadDump = new ExecutorRecord("ThreadDumpTask", "Thread Dump", "Performs a Thread dump.", 0, true);
		assertEquals(ColumnFormat.None, config.getColumnAt(AvailableTasksTableConfig.COLUMN_TASK_TYPE).getColumnFormat());
		assertEquals("Thread Dump", config.getColumnAt(AvailableTasksTableConfig.COLUMN_TASK_TYPE).getFormatter()
				.format(config.getValueForColumn(threadDump, AvailableTasksTableConfig.COLUMN_TASK_TYPE)));
		assertEquals("Performs a Thread dump.", config.getColumnAt(AvailableTasksTableConfig.COLUMN_TASK_DESCRIPTION).getFormatter()
				.format(config.getValueForColumn(threadDump, AvailableTasksTableConfig.COLUMN_TASK_DESCRIPTION)));
	}
}
