/*
 * Serves the memory dump task overview as a tasks provider with the memdump schedule type. It
 * creates new selective memory dump tasks with default settings. When the task list changes, it
 * puts the new list into the analytics data model and fires a "taskModel" property change.
 */
package com.dynatrace.diagnostics.portlets.memory.selective;

import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpDataProvider;
import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpTasksOverviewDataProvider;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.StringTaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TimeTable;
import com.dynatrace.diagnostics.scheduling.api.TimeTableEntry;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.sessions.ServerSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpTaskAgentInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskSchedule;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.TimeZone;
import java.util.UUID;

public class SelectiveMemoryDumpTasksOverviewDataProvider<DMC extends SelectiveDumpDataModelConfig> extends
		ResourceDumpTasksOverviewDataProvider<DMC> {

	/**
	 * Constructor
	 * 
	 * @param portletConfig
	 *            portlet config
	 * @param parentDataProvider
	 *            Parent data provider.
	 */
	public SelectiveMemoryDumpTasksOverviewDataProvider(PortletConfig<DMC> portletConfig,
			ResourceDumpDataProvider<DMC, ?> parentDataProvider) {
		super(portletConfig, TaskScheduleInterface.ScheduleType.memdump, parentDataProvider);
	}

	/**
	 * Builds a selective dump schedule in persistent agent schedule mode. Its private TimeTable
	 * has one default include entry in the JVM's default time zone and is stored under a random
	 * UUID key. The task reference carries a server session. The name ends in the current
	 * milliseconds, so a call at 12345 gives "New Memory Dump Task Schedule12345", and two tasks
	 * created in the same millisecond get the same name.
	 */
	@Override
	public TaskScheduleReference<?, ?> prepareAddedTask() {
		MemoryDumpTaskSchedule newTask = new MemoryDumpTaskSchedule("MemoryDumpTask");
		MemoryDumpTaskParams memoryDumpTaskParams = new MemoryDumpTaskParams(new DumpTaskAgentInfo(DumpTaskAgentInfo.ScheduleMode.persistent), MemoryDumpType.Selective, null, false, true, false);
		
		newTask.setParam(memoryDumpTaskParams);

		TimeTable schedule = new TimeTable();
		schedule.addInclude(new TimeTableEntry());
		schedule.setTimeZone(TimeZone.getDefault().getID());
		ScheduleReference scheduleReference = new ScheduleReference(UUID.randomUUID().toString(), schedule);
		scheduleReference.commitNewDataObject(schedule);
		newTask.setPrivateSchedule(scheduleReference);
		newTask.setDescription("Description for MemoryDumpTask");

		TaskScheduleReference<MemoryDumpTaskParams, StringTaskResult> taskReference = new TaskScheduleReference<MemoryDumpTaskParams, StringTaskResult>(
				"New Memory Dump Task Schedule" + System.currentTimeMillis(), (TaskSchedule) newTask);
		SessionReference serverSessionReference = new ServerSessionReference();
		taskReference.setSessionReference(serverSessionReference);
		
		taskReference.commitNewDataObject(newTask);		

		return taskReference;
	}

	@Override
	protected void handleChangedTasksModel(Collection<TaskRecord> newTasks) {
		if (newTasks == null) {
			newTasks = Collections.emptyList();
		}
		UiUtils.updateTryRuns(newTasks);
		AnalyticsDataModel<TaskRecord> newModel = getDataModel();
		newModel.setData(new ArrayList<TaskRecord>(newTasks));
		firePropertyChange("taskModel", null, newModel);
	}
}
