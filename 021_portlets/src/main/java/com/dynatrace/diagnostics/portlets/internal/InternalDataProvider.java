/*
 * Abstract base for dashboard data providers that turns a request or response type plus an integer
 * id into a concrete request or response object. The final createPortletRequest and
 * createPortletResponse handle the Internal and Interactive types by resolving the id to that
 * type's identifier enum and delegating to the matching create method; every other type goes to
 * the superclass. The internal factories are final, so subclasses can only change the interactive
 * side. Any identifier not listed in a switch yields null.
 */
package com.dynatrace.diagnostics.portlets.internal;

import com.dynatrace.diagnostics.portlets.session.SessionsStatusRequest;
import com.dynatrace.diagnostics.portlets.session.SessionsStatusResponse;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.requests.EditSystemProfileRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletResponse;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionsBasedRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.server.shared.request.AddEditDeleteScheduleResponse;
import com.dynatrace.diagnostics.server.shared.request.AddScheduleRequest;
import com.dynatrace.diagnostics.server.shared.request.AgentInfoResponse;
import com.dynatrace.diagnostics.server.shared.request.CreateMemoryDumpRequest;
import com.dynatrace.diagnostics.server.shared.request.CreateMemoryDumpResponse;
import com.dynatrace.diagnostics.server.shared.request.CreateSampleRequest;
import com.dynatrace.diagnostics.server.shared.request.CreateSampleResponse;
import com.dynatrace.diagnostics.server.shared.request.CreateThreadDumpRequest;
import com.dynatrace.diagnostics.server.shared.request.CreateThreadDumpResponse;
import com.dynatrace.diagnostics.server.shared.request.CurrentSchedulesRequest;
import com.dynatrace.diagnostics.server.shared.request.CurrentSchedulesResponse;
import com.dynatrace.diagnostics.server.shared.request.DeleteScheduleRequest;
import com.dynatrace.diagnostics.server.shared.request.EditScheduleRequest;
import com.dynatrace.diagnostics.server.shared.request.HotSensorPlacementRequest;
import com.dynatrace.diagnostics.server.shared.request.HotSensorPlacementResponse;
import com.dynatrace.diagnostics.server.shared.request.IncidentManagementRequest;
import com.dynatrace.diagnostics.server.shared.request.IncidentManagementResponse;
import com.dynatrace.diagnostics.server.shared.request.InternalPortletRequest;
import com.dynatrace.diagnostics.server.shared.request.InternalPortletResponse;
import com.dynatrace.diagnostics.server.shared.request.InternalRequestResponseIdentifier;
import com.dynatrace.diagnostics.server.shared.request.InternalSessionBasedRequest;
import com.dynatrace.diagnostics.server.shared.request.LicenseEditionIdRequest;
import com.dynatrace.diagnostics.server.shared.request.LicenseEditionIdResponse;
import com.dynatrace.diagnostics.server.shared.request.ModifyIncidentsRequest;
import com.dynatrace.diagnostics.server.shared.request.ModifyIncidentsResponse;
import com.dynatrace.diagnostics.server.shared.request.QuietSystemProfilesRequest;
import com.dynatrace.diagnostics.server.shared.request.QuietSystemProfilesResponse;
import com.dynatrace.diagnostics.server.shared.request.RunSchedulesRequest;
import com.dynatrace.diagnostics.server.shared.request.RunSchedulesResponse;
import com.dynatrace.diagnostics.server.shared.request.SaveSystemProfileRequest;
import com.dynatrace.diagnostics.server.shared.request.SessionReferencesResponse;
import com.dynatrace.diagnostics.server.shared.request.StopSchedulesRequest;
import com.dynatrace.diagnostics.server.shared.request.StopSchedulesResponse;
import com.dynatrace.diagnostics.server.shared.request.StoredSessionRefreshResponse;
import com.dynatrace.diagnostics.server.shared.request.SuspendResumeScheduleRequest;
import com.dynatrace.diagnostics.server.shared.request.SystemProfileResponse;
import com.dynatrace.diagnostics.server.shared.request.SystemProfilesRequest;
import com.dynatrace.diagnostics.server.shared.request.SystemProfilesResponse;

/**
 * DMC is the data model configuration and DM the data model type, both passed through to
 * AbstractDataProvider unchanged.
 */
public abstract class InternalDataProvider<DMC extends DataModelConfig, DM extends DataModelInterface<?>> extends AbstractDataProvider<DMC, DM> {

	public InternalDataProvider(PortletConfig<DMC> portletConfig) {
		super(portletConfig);
	}

	public InternalDataProvider(PortletConfig<DMC> portletConfig, DM dataModel) {
		super(portletConfig, dataModel);
	}

	/**
	 * The integer id is resolved per type, so the same number names different identifiers under
	 * Internal and Interactive.
	 */
	@Override
	public final PortletRequestInterface createPortletRequest(RequestResponseType requestResponseType, int portletRequestId) {
		switch (requestResponseType) {
			case Internal:
				return createInternalRequest(InternalRequestResponseIdentifier.resolveOrdinal(portletRequestId));
			case Interactive:
				return createInteractiveRequest(InteractiveRequestResponseIdentifier.resolveOrdinal(portletRequestId));
		}
		// Reached for any type other than Internal or Interactive; those two always return from
		// the switch, even with null.
		return super.createPortletRequest(requestResponseType, portletRequestId);
	}

	@Override
	public final PortletResponseInterface createPortletResponse(RequestResponseType requestResponseType, int portletRequestId) {
		switch (requestResponseType) {
			case Internal:
				return createInternalResponse(InternalRequestResponseIdentifier.resolveOrdinal(portletRequestId));
			case Interactive:
				return createInteractiveResponse(InteractiveRequestResponseIdentifier.resolveOrdinal(portletRequestId));
		}
		return super.createPortletResponse(requestResponseType, portletRequestId);
	}

	/**
	 * Subclasses may override this to add interactive requests. DownloadSession and ExportSession
	 * share one request class and are told apart only by the identifier passed in.
	 */
	protected InteractivePortletRequest createInteractiveRequest(InteractiveRequestResponseIdentifier interactiveRequestResponseIdentifier) {
		switch (interactiveRequestResponseIdentifier) {
			case EditSystemProfile:
				return new EditSystemProfileRequest(getPortletId());
			case DownloadSession:
			case ExportSession:
				return new InteractiveSessionsBasedRequest(getPortletId(), interactiveRequestResponseIdentifier);
		}
		return null;
	}

	/**
	 * The base creates no interactive responses, so a subclass that expects one must override
	 * this, otherwise the caller receives null.
	 */
	protected InteractivePortletResponse createInteractiveResponse(InteractiveRequestResponseIdentifier interactiveRequestResponseIdentifier) {
		return null;
	}

	/**
	 * Maps each internal identifier to its request class. Most constructors also receive the
	 * identifier, so requests that share a class stay distinguishable.
	 */
	public final InternalPortletRequest createInternalRequest(InternalRequestResponseIdentifier requestIdentifier) {
		switch (requestIdentifier) {
			case SessionReferences:
				return new InternalPortletRequest(getPortletId(), requestIdentifier);
			// StoredSessions and SystemProfile share the session-based request class, as
			// ConnectedAndDisconnectedAgents does below.
			case StoredSessions:
			case SystemProfile:
				return new InternalSessionBasedRequest(getPortletId(), requestIdentifier);
			case SystemProfiles:
				return new SystemProfilesRequest(getPortletId(), requestIdentifier);
			case QuietSystemProfiles:
				return new QuietSystemProfilesRequest(getPortletId(), requestIdentifier);
			case StoreSystemProfile:
				return new SaveSystemProfileRequest(getPortletId(), requestIdentifier);
			// The only internal request built without the identifier argument.
			case HotSensorPlacement:
				return new HotSensorPlacementRequest(getPortletId());
			case ConnectedAndDisconnectedAgents:
				return new InternalSessionBasedRequest(getPortletId(), requestIdentifier);
			// The three dump and sample requests also take the portlet configuration, which the
			// others do not.
			case CreateMemoryDump:
				return new CreateMemoryDumpRequest(getPortletId(), requestIdentifier, getPortletConfig());
			case CreateThreadDump:
				return new CreateThreadDumpRequest(getPortletId(), requestIdentifier, getPortletConfig());
			case CreateSample:
				return new CreateSampleRequest(getPortletId(), requestIdentifier, getPortletConfig());
			case CurrentSchedules:
				return new CurrentSchedulesRequest(getPortletId(), requestIdentifier);
			case StopSchedules:
				return new StopSchedulesRequest(getPortletId(), requestIdentifier);
			// Both ways of running schedules use one request class, differing by identifier.
			case RunSchedulesNow:
			case TryRunSchedule:
				return new RunSchedulesRequest(getPortletId(), requestIdentifier);
			case AddSchedule:
				return new AddScheduleRequest(getPortletId(), requestIdentifier);
			case EditSchedule:
				return new EditScheduleRequest(getPortletId(), requestIdentifier);
			case DeleteSchedules:
				return new DeleteScheduleRequest(getPortletId(), requestIdentifier);
			case SuspendResumeSchedules:
				return new SuspendResumeScheduleRequest(getPortletId(), requestIdentifier);
			case SessionStatus:
				return new SessionsStatusRequest(getPortletId(), requestIdentifier);
			case LicenseEditionId:
				return new LicenseEditionIdRequest(getPortletId(), requestIdentifier);
			case IncidentManagement:
				return new IncidentManagementRequest(getPortletId(), requestIdentifier);
			case ModifyIncidents:
				return new ModifyIncidentsRequest(getPortletId(), requestIdentifier);
		}
		// Null for any identifier the switch does not list.
		return null;
	}

	/**
	 * Covers the same identifiers as createInternalRequest. An identifier added to only one of the
	 * two switches makes the other return null for it.
	 */
	protected final InternalPortletResponse createInternalResponse(InternalRequestResponseIdentifier requestIdentifier) {
		switch (requestIdentifier) {
			// The first few responses are built without the identifier, unlike the later ones.
			case SessionReferences:
				return new SessionReferencesResponse();
			case StoredSessions:
				return new StoredSessionRefreshResponse();
			// A profile read and a profile store are both answered with a system profile response.
			case SystemProfile:
			case StoreSystemProfile:
				return new SystemProfileResponse();
			case SystemProfiles:
				return new SystemProfilesResponse();
			case QuietSystemProfiles:
				return new QuietSystemProfilesResponse();
			case HotSensorPlacement:
				return new HotSensorPlacementResponse();
			case ConnectedAndDisconnectedAgents:
				return new AgentInfoResponse(requestIdentifier);
			case CreateMemoryDump:
				return new CreateMemoryDumpResponse(requestIdentifier);
			case CreateThreadDump:
				return new CreateThreadDumpResponse(requestIdentifier);
			case CreateSample:
				return new CreateSampleResponse(requestIdentifier);
			case CurrentSchedules:
				return new CurrentSchedulesResponse(requestIdentifier);
			case StopSchedules:
				return new StopSchedulesResponse(requestIdentifier);
			case RunSchedulesNow:
			case TryRunSchedule:
				return new RunSchedulesResponse(requestIdentifier);
			// Adding, editing, deleting and suspending or resuming schedules all share one
			// response class, told apart by the identifier.
			case AddSchedule:
				return new AddEditDeleteScheduleResponse(requestIdentifier);
			case EditSchedule:
				return new AddEditDeleteScheduleResponse(requestIdentifier);
			case DeleteSchedules:
				return new AddEditDeleteScheduleResponse(requestIdentifier);
			case SuspendResumeSchedules:
				return new AddEditDeleteScheduleResponse(requestIdentifier);
			case SessionStatus:
				return new SessionsStatusResponse(requestIdentifier);
			case LicenseEditionId:
				return new LicenseEditionIdResponse(requestIdentifier);
			case IncidentManagement:
				return new IncidentManagementResponse(requestIdentifier);
			case ModifyIncidents:
				return new ModifyIncidentsResponse(requestIdentifier);
		}
		// Null for any identifier the switch does not list, matching the request side.
		return null;
	}

}
