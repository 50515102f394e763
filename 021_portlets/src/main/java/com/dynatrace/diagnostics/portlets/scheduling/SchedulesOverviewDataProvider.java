/*
 * Turns task actions (stop, run, try, add, edit, delete, suspend/resume) into internal requests
 * sent through postRequest, and turns responses back into the task data model.
 * notifyResponseReceived keeps only internal ScheduledTaskResponse objects. A CurrentSchedules
 * response replaces the model's records and fires a "taskModel" property change to registered
 * listeners. Stop and run responses post a fresh refresh request, so the table reloads after those
 * actions. Subclasses change what is sent by overriding createDefaultScheduleRefreshRequest,
 * prepareAddedTask and getTaskSchedule.
 */
package com.dynatrace.diagnostics.portlets.scheduling;

import com.dynatrace.diagnostics.portlets.internal.InternalDataProvider;
import com.dynatrace.diagnostics.scheduling.api.TaskIdentifier;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.sdk.scheduling.SchedulesOverviewTableConfig;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.request.AddScheduleRequest;
import com.dynatrace.diagnostics.server.shared.request.CurrentSchedulesResponse;
import com.dynatrace.diagnostics.server.shared.request.DeleteScheduleRequest;
import com.dynatrace.diagnostics.server.shared.request.EditScheduleRequest;
import com.dynatrace.diagnostics.server.shared.request.InternalPortletResponse;
import com.dynatrace.diagnostics.server.shared.request.InternalRequestResponseIdentifier;
import com.dynatrace.diagnostics.server.shared.request.RunSchedulesRequest;
import com.dynatrace.diagnostics.server.shared.request.RunSchedulesResponse;
import com.dynatrace.diagnostics.server.shared.request.ScheduledTaskResponse;
import com.dynatrace.diagnostics.server.shared.request.StopSchedulesRequest;
import com.dynatrace.diagnostics.server.shared.request.StopSchedulesResponse;
import com.dynatrace.diagnostics.server.shared.request.SuspendResumeScheduleRequest;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class SchedulesOverviewDataProvider extends InternalDataProvider<SchedulesDataModelConfig, AnalyticsDataModel<TaskRecord>> implements TaskDataProviderInterface {
	/**
	 * Listeners added through addPropertyChangeListener live here, and the overridden
	 * firePropertyChange sends its events through this support object.
	 */
	private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	public SchedulesOverviewDataProvider(PortletConfig<SchedulesDataModelConfig> portletConfig) {
		super(portletConfig);
	}

	public SchedulesOverviewDataProvider(PortletConfig<SchedulesDataModelConfig> portletConfig, AnalyticsDataModel<TaskRecord> dataModel) {
		super(portletConfig, dataModel);
	}

	@Override
	protected AnalyticsDataModel<TaskRecord> createDefaultDataModel(String identifier) {
		return new AnalyticsDataModel<TaskRecord>();
	}

	@Override
	protected SchedulesDataModelConfig createDefaultDataModelConfig() {
		// The default config uses the overview table, so saveState records it as global.
		return new SchedulesDataModelConfig(new SchedulesOverviewTableConfig());
	}

	/**
	 * Public wrapper around the protected createInternalResponse.
	 */
	public InternalPortletResponse forwardCreateInternalResponse(InternalRequestResponseIdentifier requestIdentifier) {
		return this.createInternalResponse(requestIdentifier);
	}

	@Override
	public final void refreshTasksModel() {
		PortletRequestInterface request = createDefaultScheduleRefreshRequest();
		this.postRequest(request, "Refreshing Tasks model");
	}

	@Override
	public void stopTasks(Collection<? extends TaskIdentifier> tasks) {
		// Builds a map from key id to system profile id. If two tasks share a key id, only the
		// last one's profile id is kept. An empty collection still posts a request with an empty
		// map.
		HashMap<String, String> scheduleAndSystemprofileIds = new HashMap<String, String>();
		for (TaskIdentifier task : tasks) {
			scheduleAndSystemprofileIds.put(task.getKeyId(), task.getSystemProfileId());
		}

		StopSchedulesRequest request = (StopSchedulesRequest) this.createInternalRequest(InternalRequestResponseIdentifier.StopSchedules);
		request.setScheduleAndSystemprofileIds(scheduleAndSystemprofileIds);
		this.postRequest(request, "Stopping Tasks");
	}

	@Override
	public void runTasksNow(Collection<? extends TaskIdentifier> tasks) {
		HashMap<String, String> scheduleAndSystemprofileIds = new HashMap<String, String>();
		for (TaskIdentifier task : tasks) {
			scheduleAndSystemprofileIds.put(task.getKeyId(), task.getSystemProfileId());
		}

		RunSchedulesRequest request = (RunSchedulesRequest) this.createInternalRequest(InternalRequestResponseIdentifier.RunSchedulesNow);
		request.setScheduleAndSystemprofileIds(scheduleAndSystemprofileIds);
		this.postRequest(request, "Running Tasks now");
	}

	@Override
	public void tryTasksNow(Collection<? extends TaskIdentifier> tasks) {
		HashMap<String, String> scheduleAndSystemprofileIds = new HashMap<String, String>();
		for (TaskIdentifier task : tasks) {
			scheduleAndSystemprofileIds.put(task.getKeyId(), task.getSystemProfileId());
		}

		RunSchedulesRequest request = (RunSchedulesRequest) this.createInternalRequest(InternalRequestResponseIdentifier.TryRunSchedule);
		request.setScheduleAndSystemprofileIds(scheduleAndSystemprofileIds);
		this.postRequest(request, "Trying Tasks now");
	}

	@Override
	public TaskScheduleReference<?,?> addTask() {
		AddScheduleRequest request = (AddScheduleRequest) this.createInternalRequest(InternalRequestResponseIdentifier.AddSchedule);
		request.setSessionReference(this.getPortletConfig().getSessionReference());
		TaskScheduleReference<?, ?> task = prepareAddedTask();
		if(task != null) request.setTask(task);
		this.postRequest(request, "Adding Task");
		return null;
	}

	/**
	 * Hook for subclasses. The base returns null, so the base add request carries no task.
	 */
	protected TaskScheduleReference<?,?> prepareAddedTask() {
		return null;
	}
	
	@Override
	public void editTask(TaskIdentifier jobRef) {
		// A null jobRef is ignored and no request is posted.
		if (jobRef != null) {
			EditScheduleRequest request = (EditScheduleRequest) this.createInternalRequest(InternalRequestResponseIdentifier.EditSchedule);
			request.setSessionReference(this.getPortletConfig().getSessionReference());
			request.setTask(jobRef);
			this.postRequest(request, "Editing Task");
		}
	}

	@Override
	public void deleteTasks(Collection<? extends TaskIdentifier> tasks) {
		// A null or empty collection posts nothing, unlike stopTasks and runTasksNow, which post
		// even for an empty collection.
		if(tasks != null && !tasks.isEmpty()) {
			DeleteScheduleRequest request = (DeleteScheduleRequest) this.createInternalRequest(InternalRequestResponseIdentifier.DeleteSchedules);
			request.setSessionReference(this.getPortletConfig().getSessionReference());
			request.setTasks(tasks);
			this.postRequest(request, "Deleting Tasks");
		}
	}

	@Override
	public void suspendResumeTasks(Collection<? extends TaskIdentifier> tasks, boolean suspend) {
		if(tasks != null && !tasks.isEmpty()) {
			SuspendResumeScheduleRequest request = (SuspendResumeScheduleRequest) this.createInternalRequest(InternalRequestResponseIdentifier.SuspendResumeSchedules);
			request.setSessionReference(this.getPortletConfig().getSessionReference());
			request.setTasks(tasks);
			// One request type serves both directions, and the flag chooses between suspending and
			// resuming.
			request.setSuspend(suspend);
			this.postRequest(request, "Suspending/Resuming Tasks");			
		}
	}

	@Override
	public String performReferenceCheck(List<TaskRecord> tasks) {
		return null;
	}
	
	public void notifyResponseReceived(PortletResponseInterface portletResponse) {
		// Three guards drop null responses, non-internal responses and responses that are not a
		// ScheduledTaskResponse, all without any notice.
		if (portletResponse == null) {
			return;
		}

		if (portletResponse.getResponseType() != RequestResponseType.Internal) {
			return;
		}

		if (!(portletResponse instanceof ScheduledTaskResponse)) {
			return;
		}

		{
			ScheduledTaskResponse scheduledTaskResponse = (ScheduledTaskResponse) portletResponse;

			InternalRequestResponseIdentifier identifier = scheduledTaskResponse.getInternalRequestResponseIdentifier();

			Collection<String> failedSchedules = null;
			// Each case casts to the response class that belongs to its identifier, so a response
			// whose class does not match its identifier would fail the cast.
			switch (identifier) {
			case CurrentSchedules: {
				CurrentSchedulesResponse currentSchedulesResponse = (CurrentSchedulesResponse) scheduledTaskResponse;
				Collection<TaskRecord> currentJobRecords = currentSchedulesResponse.getCurrentJobRecords();
				this.handleChangedTasksModel(currentJobRecords);
				break;
			}
			// The failed schedules are read, but the handler only refreshes the model.
			case StopSchedules: {
				StopSchedulesResponse stopSchedulesResponse = (StopSchedulesResponse) scheduledTaskResponse;
				failedSchedules = stopSchedulesResponse.getFailedSchedules();
				this.handleStopSchedules(failedSchedules);
				break;
			}
			case RunSchedulesNow:
			case TryRunSchedule: {
				RunSchedulesResponse runSchedulesNowResponse = (RunSchedulesResponse) scheduledTaskResponse;
				failedSchedules = runSchedulesNowResponse.getFailedSchedules();
				this.handleRunNowSchedules(failedSchedules);
				break;
			}
			// Responses to add, edit, delete and suspend/resume end here, so this method triggers
			// no refresh for them.
			default:
				break;
			}
		}
	}

	protected void handleChangedTasksModel(Collection<TaskRecord> collection) {
		// A null collection is treated as empty, so the model is cleared rather than left holding
		// old records.
		if(collection == null) {
			collection = new ArrayList<TaskRecord>(0);
		}
		
		// The records pass through updateTryRuns before they are copied, so any change it makes
		// ends up in the model.
		UiUtils.updateTryRuns(collection);
		
		AnalyticsDataModel<TaskRecord> newModel = getDataModel();
		// The records are copied into a new list, while the model instance itself is reused. The
		// old value is passed as null because PropertyChangeSupport skips an event only when old
		// and new are both non-null and equal, so listeners are notified even though the model is
		// the same object.
		newModel.setData(new ArrayList<TaskRecord>(collection));
		this.firePropertyChange("taskModel", null, newModel); //$NON-NLS-1$
	}

	private void handleStopSchedules(Collection<String> failedSchedules) {
		// The failed list is not used; the model is refreshed whether the stop succeeded or not.
		this.refreshTasksModel();
	}

	private void handleRunNowSchedules(Collection<String> failedSchedules) {
		this.refreshTasksModel();
	}

	/**
	 * Fills the event with a description and a request without posting anything.
	 */
	public void createRefreshRequest(PortletRequestEvent refreshEvent) {
		refreshEvent.setEventDescription(getDefaultScheduleRefreshDescription());
		PortletRequestInterface request = createDefaultScheduleRefreshRequest();
		refreshEvent.setPortletRequest(request);
	}

	public String getDefaultScheduleRefreshDescription() {
		return "Refreshing current Tasks and Monitors"; //$NON-NLS-1$
	}

	/**
	 * The base request sets no session reference or schedule types; subclasses that need them
	 * override this method.
	 */
	public PortletRequestInterface createDefaultScheduleRefreshRequest() {
		return createInternalRequest(InternalRequestResponseIdentifier.CurrentSchedules);
	}
	
	@Override
	public TaskScheduleReference<?,?> getTaskSchedule(TaskIdentifier jobRef) {
		return null;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	@Override
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
	
	/**
	 * Both permission methods return ReadTasksMonitors regardless of the request or session.
	 */
	public Permission[] getRequiredManagementPermissions(PortletRequestInterface portletRequest) {
		return new Permission[] { Permission.ReadTasksMonitors };
	}
	
	public Permission[] getRequiredSystemPermissions(PortletRequestInterface portletRequest, SessionReference sessionReference) {
		return new Permission[] { Permission.ReadTasksMonitors };
	}
	
	protected boolean shouldHandleAsMajorPermissionDeniedResponse(PortletResponseInterface portletResponse) {
		// Compares the response id with the enum ordinal, so only CurrentSchedules responses count
		// as a major permission denial. Reordering the identifier enum would change which response
		// matches.
		return (portletResponse.getResponseId() == InternalRequestResponseIdentifier.CurrentSchedules.ordinal());
	}
}
