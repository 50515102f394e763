/*
 * Schedules provider that works as a child of a SystemDataProvider. It forwards its requests
 * through the parent and looks up schedules in the parent's system data model rather than keeping
 * its own.
 */
package com.dynatrace.diagnostics.portlets.scheduling;

import com.dynatrace.diagnostics.portlets.system.SystemDataModel;
import com.dynatrace.diagnostics.portlets.system.SystemDataProvider;
import com.dynatrace.diagnostics.scheduling.api.TaskIdentifier;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.request.CurrentSchedulesRequest;
import com.dynatrace.diagnostics.server.shared.request.InternalRequestResponseIdentifier;

import java.util.ArrayList;

public class SchedulesDataProvider extends SchedulesOverviewDataProvider {

	/**
	 * The parent supplies the delegators, the request forwarding and the system data model.
	 * postRequest and getTaskSchedule dereference it without a check, so it must be non-null
	 * before either is called.
	 */
	SystemDataProvider parentDataProvider  = null;

	public SchedulesDataProvider(PortletConfig<SchedulesDataModelConfig> portletConfig, SystemDataProvider parentDataProvider) {
		super(portletConfig);
		this.parentDataProvider = parentDataProvider;
	}

	@Override
	public void postRequest(PortletRequestInterface portletRequest, String description) {
		// The parent's delegators are copied again on every post, so later changes on the parent
		// are picked up. The request is then forwarded to the parent instead of being posted here.
		this.setPortletRequestDelegator(this.parentDataProvider.getPortletRequestDelegator());
		this.setDashboardEventDelegator(this.parentDataProvider.getDashboardEventDelegator());
		this.parentDataProvider.forwardPostRequest(portletRequest, description);
	}

	@Override
	public PortletRequestInterface createDefaultScheduleRefreshRequest() {
		CurrentSchedulesRequest request = (CurrentSchedulesRequest) this.createInternalRequest(InternalRequestResponseIdentifier.CurrentSchedules);
		// An empty schedule-type list is set, whereas the base request sets none. The session
		// reference from the portlet config is attached as well.
		ArrayList<TaskScheduleInterface.ScheduleType> scheduleTypes = new ArrayList<TaskScheduleInterface.ScheduleType>(1);
		request.setScheduleTypes(scheduleTypes);
		request.setSessionReference(this.getPortletConfig().getSessionReference());
		return request;
	}

	@Override
	public TaskScheduleReference<?,?> getTaskSchedule(TaskIdentifier jobRef) {
		SystemDataModel dataModel = this.parentDataProvider.getSystemDataModel();
		// Only the first data object is used, cast to ApplicationConfig. An empty model yields
		// null.
		if (dataModel.getDataObjects().length > 0) {
			ApplicationConfig applicationConfig = (ApplicationConfig) dataModel.getDataObjects()[0];

			for (TaskScheduleReference<?, ?> schedule : applicationConfig.getTaskScheduleContainer()) {
				// A schedule matches only when both its key id and its system profile id equal
				// those of jobRef. The first match is returned, and null is returned when nothing
				// matches.
				if (schedule.getKeyId().equals(jobRef.getKeyId()) && 
						schedule.getSystemProfileId().equals(jobRef.getSystemProfileId())) {
					return schedule;
				}
			}
		}
		return null;
	}
}
