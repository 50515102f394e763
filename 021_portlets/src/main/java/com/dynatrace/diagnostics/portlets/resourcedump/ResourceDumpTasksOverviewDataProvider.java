/*
 * Feeds the scheduled-task overview inside the resource dump portlet, reusing the generic
 * schedules provider but tied to a parent ResourceDumpDataProvider. Posted requests are routed
 * through that parent. The default refresh asks for current schedules of one schedule type, passes
 * along the parent's custom match strings, and is scoped to the portlet's session. New tasks start
 * out as a thread dump task schedule bound to the server session.
 */
package com.dynatrace.diagnostics.portlets.resourcedump;

import com.dynatrace.diagnostics.portlets.scheduling.SchedulesDataModelConfig;
import com.dynatrace.diagnostics.portlets.scheduling.SchedulesOverviewDataProvider;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.StringTaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TimeTable;
import com.dynatrace.diagnostics.scheduling.api.TimeTableEntry;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.sessions.ServerSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpTaskAgentInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpTaskSchedule;
import com.dynatrace.diagnostics.server.shared.request.CurrentSchedulesRequest;
import com.dynatrace.diagnostics.server.shared.request.InternalRequestResponseIdentifier;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.UUID;

public class ResourceDumpTasksOverviewDataProvider<DMC extends ResourceDumpDataModelConfig>
        extends SchedulesOverviewDataProvider {
    /**
     * Set by the constructor; postRequest and the refresh request both dereference it, so it must
     * not be left null.
     */
    ResourceDumpDataProvider<DMC, ?> parentDataProvider = null;

    /**
     * Becomes the only type in the current-schedules request; the constructor replaces this
     * default.
     */
    TaskScheduleInterface.ScheduleType scheduleType = TaskScheduleInterface.ScheduleType.threaddump;
    
    /**
     * The config is cast through a wildcard so the base class accepts it as a
     * SchedulesDataModelConfig config; generics are erased, so nothing is checked at run time.
     */
    @SuppressWarnings("unchecked")
	public ResourceDumpTasksOverviewDataProvider(PortletConfig<DMC> portletConfig,TaskScheduleInterface.ScheduleType scheduleType, ResourceDumpDataProvider<DMC, ?> parentDataProvider) {
        // use SchedulesDataModelConfig
    	super((PortletConfig<SchedulesDataModelConfig>) (PortletConfig<?>) portletConfig);    	
        this.scheduleType = scheduleType;
    	this.parentDataProvider = parentDataProvider;
    }

    @Override
    public void postRequest(PortletRequestInterface portletRequest, String description) {
        parentDataProvider.forwardPostRequest(portletRequest, description);
    }

    @Override
    public TaskScheduleReference<?,?> prepareAddedTask() 
    {
        // A thread dump task is built here whatever value scheduleType holds.
        ThreadDumpTaskSchedule newTask = new ThreadDumpTaskSchedule("ThreadDumpTask"); 
        ThreadDumpTaskParams threadDumpTaskParams = new ThreadDumpTaskParams(new DumpTaskAgentInfo(
                DumpTaskAgentInfo.ScheduleMode.persistent), null, false);
        newTask.setParam(threadDumpTaskParams);
        // The private schedule gets one default include entry and the JVM's default time zone id.
        TimeTable schedule = new TimeTable();
        schedule.addInclude(new TimeTableEntry());
        schedule.setTimeZone(TimeZone.getDefault().getID());
        
        // A random UUID keys the schedule reference, and the schedule is committed as a new data
        // object before the task takes it.
        ScheduleReference scheduleReference = new ScheduleReference(UUID.randomUUID().toString(), schedule);
        scheduleReference.commitNewDataObject(schedule);
        newTask.setPrivateSchedule(scheduleReference);
        newTask.setDescription("Description for ThreadDumpTask");//$NON-NLS-1$
        
        // The current-millis suffix keeps names of task references created by separate calls
        // apart.
        TaskScheduleReference<ThreadDumpTaskParams,StringTaskResult> taskReference = new TaskScheduleReference<ThreadDumpTaskParams,StringTaskResult>("New Thread Dump Task Schedule" + System.currentTimeMillis(), newTask);
        
        // the new task is bound to the server session
       SessionReference serverSessionReference = new ServerSessionReference();
       taskReference.setSessionReference(serverSessionReference);

        // The task reference is committed as a new data object only after its session reference is
        // set.
        taskReference.commitNewDataObject(newTask);
        return taskReference;
    }

    @Override
    public PortletRequestInterface createDefaultScheduleRefreshRequest() {
        CurrentSchedulesRequest request = (CurrentSchedulesRequest) createInternalRequest(
                InternalRequestResponseIdentifier.CurrentSchedules);

        ArrayList<TaskScheduleInterface.ScheduleType> scheduleTypes = new ArrayList<TaskScheduleInterface.ScheduleType>(1);
        scheduleTypes.add(scheduleType);
        request.setScheduleTypes(scheduleTypes);

        // The parent's custom match strings go into the request alongside the single schedule
        // type.
        request.setCustomScheduleMatchStrings(parentDataProvider.getCustomMatches());
        request.setSessionReference(getPortletConfig().getSessionReference());
        return request;
    }
}
