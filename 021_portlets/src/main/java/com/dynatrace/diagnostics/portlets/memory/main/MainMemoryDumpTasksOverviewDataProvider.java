/*
 * Manages memory dump task schedules for the main memory dump portlet. The constructor binds the
 * overview to the memdump schedule type. prepareAddedTask builds a committed task reference with
 * default values for a newly added task. handleChangedTasksModel copies each incoming set of task
 * records into the existing tasks model and then announces the change.
 */
package com.dynatrace.diagnostics.portlets.memory.main;

import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpDataModelConfig;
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

public class MainMemoryDumpTasksOverviewDataProvider<DMC extends ResourceDumpDataModelConfig> extends ResourceDumpTasksOverviewDataProvider<DMC> {

	public MainMemoryDumpTasksOverviewDataProvider(PortletConfig<DMC> portletConfig, ResourceDumpDataProvider<DMC, ?> parentDataProvider) {
		super(portletConfig, TaskScheduleInterface.ScheduleType.memdump, parentDataProvider);
	}

	@Override
	public TaskScheduleReference<?, ?> prepareAddedTask() {
		// The task and its private schedule are fully configured first. Each reference is
		// committed only after the object it wraps is complete.
		MemoryDumpTaskSchedule newTask = new MemoryDumpTaskSchedule("MemoryDumpTask");
		// The defaults are a persistent agent schedule mode and a Total memory dump. The remaining
		// arguments are passed exactly as written.
		MemoryDumpTaskParams memoryDumpTaskParams = new MemoryDumpTaskParams( 
				new DumpTaskAgentInfo(DumpTaskAgentInfo.ScheduleMode.persistent),
				MemoryDumpType.Total, null, false, true, false );
		newTask.setParam(memoryDumpTaskParams);
		// The schedule gets one include entry built with default values, and it uses the JVM's
		// default time zone id.
		TimeTable schedule = new TimeTable();
		schedule.addInclude(new TimeTableEntry());
        schedule.setTimeZone(TimeZone.getDefault().getID());
		// A random UUID gives each new private schedule its own id.
		ScheduleReference scheduleReference = new ScheduleReference(UUID.randomUUID().toString(), schedule);
		scheduleReference.commitNewDataObject(schedule);
		newTask.setPrivateSchedule(scheduleReference);
		newTask.setDescription("Description for MemoryDumpTask");
		@SuppressWarnings("unchecked")
		TaskScheduleReference<MemoryDumpTaskParams, StringTaskResult> taskReference = new TaskScheduleReference("New Memory Dump Task Schedule" + System.currentTimeMillis(), (TaskSchedule) newTask);
		SessionReference serverSessionReference = new ServerSessionReference();
		// Each new task is bound to a server session reference before it is committed.
		taskReference.setSessionReference(serverSessionReference);
		taskReference.commitNewDataObject(newTask);
		return taskReference;
	}
	
	/**
	 * Fills the model stored in the data provider with data.
	 * 
	 * @param newModel the changed task records, may be null
	 */
	@Override
	protected void handleChangedTasksModel(Collection<TaskRecord> newModel) {
		// A null input becomes an empty list, so the table is cleared instead of failing.
		if (newModel == null) {
			newModel = Collections.emptyList();
		}
		UiUtils.updateTryRuns(newModel);
		
		// Retrieve the model from the data provider
		AnalyticsDataModel<TaskRecord> tasksModel = getDataModel();
		// If the provider has no model yet, the records are dropped and no event fires.
		if (tasksModel != null) {
			// The records are copied into a new list, so later changes to the caller's collection
			// don't reach the model.
			tasksModel.setData(new ArrayList<TaskRecord>(newModel));
			
			// Notify model refresh with "fake" oldValue/newValue, because old and new model are same instance
			firePropertyChange("taskModel", null, tasksModel);
		}
	}
	
}
