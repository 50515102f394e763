/*
 * Extends the task data provider with clipboard copy and paste, the supported transfer types,
 * access to newly created tasks and a notification that the task table was refreshed.
 */
package com.dynatrace.diagnostics.portlets.scheduling;

import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.Transfer;

public interface TaskCompositeDataProviderInterface extends TaskDataProviderInterface {
    
	/**
	 * Copy takes the selected schedule references explicitly, while paste needs only the
	 * clipboard.
	 */
	void provideCopyDataSet(ClipboardFeeder clipboardFeeder, ArrayList<TaskScheduleReference<?, ?>> selectedTaskSchedules);
    void paste(ClipboardAccessor clipboardAccessor);
    List<TaskScheduleReference<?, ?>>getNewTasks();
	void notifyTaskTableRefreshed();
	Transfer[] getSupportedPasteTransfers();
	Transfer[] getSupportedCopyTransfers();

}
