/*
 * Client-side base for talking to a diagnostics server. It keeps a list of session-establishment
 * listeners and passes connection events to a copy of that list. It routes portlet requests first
 * by request type and then by internal identifier. Most server operations come in two forms: an
 * asynchronous AsyncCallJob form and a blocking form that first calls checkThreadAccess. Both
 * forms end in a protected hook that returns an empty, null or unchanged result here. Schedule
 * requests edit a system profile's task schedule container, often through dialogs on the display
 * thread, then save the profile and refresh the requesting portlet.
 */
package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dashboard.DashboardStorageEntry;
import com.dynatrace.diagnostics.client.dashboard.ProgressMonitorWrapper;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.domain.configuration.application.AddTaskMonitorDialog;
import com.dynatrace.diagnostics.client.domain.configuration.application.EditSystemProfilePreferencesAction;
import com.dynatrace.diagnostics.client.domain.configuration.application.TaskAndMonitorEditDialog;
import com.dynatrace.diagnostics.client.domain.configuration.application.TaskTypeChooserDialog;
import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.SessionUtils;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionImportElement;
import com.dynatrace.diagnostics.core.plugin.AbstractPluginScheduleConfig;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.discovery.BundleInstallState;
import com.dynatrace.diagnostics.global.AgentBrowserInfo;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentMatching;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig;
import com.dynatrace.diagnostics.metadata.MetaClassBrowserInfo;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TaskIdentifier;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskRecordFilter;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleContainer;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TimeTable;
import com.dynatrace.diagnostics.scheduling.protocol.RemoteJobCenterInterface;
import com.dynatrace.diagnostics.sdk.PluginSchedule;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashboardPartInfo;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceDetails;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.AbstractPortletResponse;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;
import com.dynatrace.diagnostics.sdk.dashboard.requests.HotSensorPlacementAgentResult;
import com.dynatrace.diagnostics.sdk.dashboard.requests.HotSensorPlacementResult;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletResponse;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.security.PermissionDeniedException;
import com.dynatrace.diagnostics.sdk.security.PermissionExpecter;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.ServerSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpTaskParams;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.request.AddEditDeleteScheduleResponse;
import com.dynatrace.diagnostics.server.shared.request.AddScheduleRequest;
import com.dynatrace.diagnostics.server.shared.request.AgentInfoResponse;
import com.dynatrace.diagnostics.server.shared.request.ApiStringsOfSessionResponse;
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
import com.dynatrace.diagnostics.server.shared.request.EditStoredSessionRequest;
import com.dynatrace.diagnostics.server.shared.request.HotSensorPlacementRequest;
import com.dynatrace.diagnostics.server.shared.request.HotSensorPlacementResponse;
import com.dynatrace.diagnostics.server.shared.request.InternalPortletRequest;
import com.dynatrace.diagnostics.server.shared.request.InternalPortletResponse;
import com.dynatrace.diagnostics.server.shared.request.InternalRequestResponseIdentifier;
import com.dynatrace.diagnostics.server.shared.request.InternalSessionBasedRequest;
import com.dynatrace.diagnostics.server.shared.request.LicenseEditionIdRequest;
import com.dynatrace.diagnostics.server.shared.request.LicenseEditionIdResponse;
import com.dynatrace.diagnostics.server.shared.request.ModifyIncidentsRequest;
import com.dynatrace.diagnostics.server.shared.request.ModifyIncidentsResponse;
import com.dynatrace.diagnostics.server.shared.request.QuietSystemProfilesRequest;
import com.dynatrace.diagnostics.server.shared.request.RunSchedulesRequest;
import com.dynatrace.diagnostics.server.shared.request.RunSchedulesResponse;
import com.dynatrace.diagnostics.server.shared.request.SessionReferencesResponse;
import com.dynatrace.diagnostics.server.shared.request.StopSchedulesRequest;
import com.dynatrace.diagnostics.server.shared.request.StopSchedulesResponse;
import com.dynatrace.diagnostics.server.shared.request.StoredSessionRefreshResponse;
import com.dynatrace.diagnostics.server.shared.request.SuspendResumeScheduleRequest;
import com.dynatrace.diagnostics.server.shared.request.SystemProfileResponse;
import com.dynatrace.diagnostics.server.shared.request.SystemProfilesRequest;
import com.dynatrace.diagnostics.server.shared.request.SystemProfilesResponse;
import com.dynatrace.diagnostics.server.shared.util.MeasureConfigurationUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Abstract base for communication managers. Subclasses must implement the abstract hooks and may
 * override the protected ones that do nothing here. Public entry points funnel into those hooks:
 * asynchronous ones with a null connection and the job as exception handler, blocking ones with an
 * InternalCallExceptionHandler.
 */
public abstract class AbstractCommunicationManager implements CommunicationManagerInterface {

	/**
	 * Named after the runtime class, so a subclass instance logs under its own class name rather
	 * than this base class.
	 */
	protected final Logger log = Logger.getLogger(getClass().getName());

	/**
	 * Registered listeners, kept free of duplicates by addSessionEstablishmentListener. The field
	 * is not final because resetSessionEstablishmentListeners swaps in a fresh list; a notify loop
	 * already running keeps iterating its own copy.
	 */
	private ArrayList<SessionEstablishmentListener> establishmentListeners = new ArrayList<SessionEstablishmentListener>(0);
	/**
	 * Last known license result. This class only reads it and resets it to null; it stays null
	 * until something assigns it.
	 */
	protected LicenseResult licenseStatus = null;

	/**
	 * Exception handler for the blocking call variants. It records the latest throwable so that
	 * the caller can check it after the hook returns, and it logs each failure at WARNING level
	 * with the call description. performHotSensorPlacement reads the recorded throwable back and
	 * rethrows it.
	 */
	protected class InternalCallExceptionHandler implements StatefulExceptionHandlerInterface {
		private String callDescription = null;

		private Throwable throwable;

		protected InternalCallExceptionHandler(String callDescription) {
			this.callDescription = callDescription;
		}

		/**
		 * Overwrites any earlier throwable, so after several failures in one call only the last
		 * one can be read back.
		 */
		public void handleException(Throwable throwable) {
			this.throwable = throwable;
			log.log(Level.WARNING, "Failed to execute call: " + callDescription, throwable);
		}

		/**
		 * Null when no failure has been reported through this handler.
		 */
		public Throwable getThrowable() {
			return throwable;
		}

	}

	/**
	 * Notifies each listener about a session that already existed. It iterates over a copy, so a
	 * listener that adds or removes listeners during the callback does not cause a
	 * ConcurrentModificationException and does not change who is notified in this round.
	 */
	public void notifyAlreadyEstablished(ConnectEvent connectEvent, Session session) {
		final ArrayList<SessionEstablishmentListener> listeners =
				new ArrayList<SessionEstablishmentListener>(this.establishmentListeners);
		for (SessionEstablishmentListener establischmentListener : listeners) {
			establischmentListener.notifyAlreadyEstablished(connectEvent, session);
		}
	}

	/**
	 * Called before a session exists, so only the connect event is passed. It uses the same
	 * copy-then-iterate pattern as the other notify methods.
	 */
	public void notifyEstablishing(ConnectEvent connectEvent) {
		final ArrayList<SessionEstablishmentListener> listeners =
				new ArrayList<SessionEstablishmentListener>(this.establishmentListeners);
		for (SessionEstablishmentListener establischmentListener : listeners) {
			establischmentListener.notifyEstablishing(connectEvent);
		}
	}

	/**
	 * Passes the newly established session to every listener in the copy, in registration order.
	 */
	public void notifyEstablishmentSuccessful(ConnectEvent connectEvent, Session session) {
		final ArrayList<SessionEstablishmentListener> listeners =
				new ArrayList<SessionEstablishmentListener>(this.establishmentListeners);
		for (SessionEstablishmentListener establischmentListener : listeners) {
			establischmentListener.notifyEstablishmentSuccessful(connectEvent, session);
		}
	}

	/**
	 * Cancellation carries only the event and no session or cause.
	 */
	public void notifyEstablishmentCanceled(ConnectEvent connectEvent) {
		final ArrayList<SessionEstablishmentListener> listeners =
				new ArrayList<SessionEstablishmentListener>(this.establishmentListeners);
		for (SessionEstablishmentListener establischmentListener : listeners) {
			establischmentListener.notifyEstablishmentCanceled(connectEvent);
		}
	}

	/**
	 * The same throwable instance is handed to every listener. A listener that throws stops the
	 * loop, and later listeners are not notified.
	 */
	public void notifyEstablishmentFailed(ConnectEvent connectEvent, Throwable throwable) {
		final ArrayList<SessionEstablishmentListener> listeners =
				new ArrayList<SessionEstablishmentListener>(this.establishmentListeners);
		for (SessionEstablishmentListener establischmentListener : listeners) {
			establischmentListener.notifyEstablishmentFailed(connectEvent, throwable);
		}
	}

	/**
	 * Closing needs only the session, not the connect event that opened it.
	 */
	public void notifyEstablishmentClosed(Session session) {
		final ArrayList<SessionEstablishmentListener> listeners =
				new ArrayList<SessionEstablishmentListener>(this.establishmentListeners);
		for (SessionEstablishmentListener establischmentListener : listeners) {
			establischmentListener.notifyEstablishmentClosed(session);
		}
	}

	/**
	 * Returns the live list rather than a copy, so changes made by a subclass affect later
	 * notifications. After a reset, a reference obtained earlier points to the discarded list.
	 */
	protected final ArrayList<SessionEstablishmentListener> getEstablishmentListeners() {
		return establishmentListeners;
	}

	/**
	 * Package-private. It replaces the list instead of clearing it, so a notify loop or a subclass
	 * still holding the old list is not affected.
	 */
	void resetSessionEstablishmentListeners() {
		this.establishmentListeners = new ArrayList<SessionEstablishmentListener>(0);
	}

	/**
	 * Duplicate registrations are detected with equals and ignored, so a listener is notified at
	 * most once per event.
	 */
	public void addSessionEstablishmentListener(SessionEstablishmentListener listener) {
		if (this.establishmentListeners.contains(listener)) {
			return;
		}
		this.establishmentListeners.add(listener);
	}

	/**
	 * Removing a listener that was never added leaves the list unchanged.
	 */
	public void removeSessionEstablishmentListener(SessionEstablishmentListener listener) {
		this.establishmentListeners.remove(listener);
	}

	/**
	 * This base grants every management permission. Because hasPermissionForRequest calls it, no
	 * request is denied for management permissions unless a subclass overrides this method.
	 */
	public boolean hasPermission(Permission... permissions) {
		return true;
	}

	/**
	 * This base grants every system-profile permission, whatever the session reference is.
	 */
	public boolean hasSystemPermission(SessionReference sessionReference, Permission... permission) {
		return true;
	}

	public boolean hasAnySystemPermission(SessionReference sessionReference) {
		return true;
	}

	/**
	 * Resets the cached license result, so getLicenseStatus returns null until it is assigned
	 * again.
	 */
	public void clearLicenseStatus() {
		licenseStatus = null;
	}

	public LicenseResult getLicenseStatus() {
		return licenseStatus;
	}

	/**
	 * The extended alias is the plain alias unless a subclass overrides this method.
	 */
	public String getAliasExtended() {
		return getAlias();
	}

	/**
	 * Guard for every blocking call. Such calls block on server communication, so they are refused
	 * on the SWT display thread with an IllegalThreadStateException. Callers on the UI thread have
	 * to use the asynchronous CallListener variants instead.
	 */
	protected void checkThreadAccess() throws IllegalThreadStateException {
		if (Client.isDisplayThread()) {
			throw new IllegalThreadStateException("Invalid thread access: the requested operation is not able to be"
					+ " executed within UI thread");
		}
	}

	/**
	 * Same as the connection-based variant with a null connection. The hooks reached from here
	 * then use whatever connection they pick by default.
	 */
	public final PortletResponseInterface handlePortletRequest(ProgressInfoInterface progressInfo,
			PortletTypeInterface portletType, PortletRequestInterface portletRequest,
			PortletResponseInterface portletResponse) {
		return handlePortletRequestOnConnection(null, progressInfo, portletType, portletRequest, portletResponse);
	}

	/**
	 * Central request dispatcher. The steps run in a fixed order: thread guard, then permission
	 * check, then source details, then dispatch by request type. A request that fails the
	 * permission check returns the response already marked as denied, without source details and
	 * without reaching any hook.
	 */
	public final PortletResponseInterface handlePortletRequestOnConnection(Connection connection,
			ProgressInfoInterface progressInfo, PortletTypeInterface portletType,
			PortletRequestInterface portletRequest, PortletResponseInterface portletResponse) {

		// Runs before anything else, so a call from the UI thread fails even for requests that
		// would later be denied.
		checkThreadAccess();
		final RequestResponseType requestType = portletRequest.getRequestType();

		// hasPermissionForRequest has already called deny on the response, so it is returned
		// as-is.
		if (!hasPermissionForRequest(portletRequest, portletResponse)) {
			return portletResponse;
		}

		// Only responses derived from AbstractPortletResponse carry source details; other response
		// implementations skip this step.
		if (portletResponse instanceof AbstractPortletResponse) {
			((AbstractPortletResponse)portletResponse).setSourceDetails(getSourceDetails());
		}

		// The casts below assume that the concrete request and response classes match the declared
		// request type. A mismatch throws ClassCastException.
		switch (requestType) {
		case Internal: {
			final InternalPortletRequest internalPortletRequest = (InternalPortletRequest)portletRequest;
			final InternalPortletResponse internalPortletResponse = (InternalPortletResponse)portletResponse;
			return handleInternalPortletRequest(connection, progressInfo, portletType, internalPortletRequest,
					internalPortletResponse);
		}
		// Interactive requests never receive the connection; the interactive handler signature has
		// no parameter for it.
		case Interactive: {
			final InteractivePortletRequest interactivePortletRequest = (InteractivePortletRequest)portletRequest;
			final InteractivePortletResponse interactivePortletResponse = (InteractivePortletResponse)portletResponse;
			return handleInteractivePortletRequest(progressInfo, portletType, interactivePortletRequest,
					interactivePortletResponse);
		}
		case Custom: {
			final CustomPortletRequest customPortletRequest = (CustomPortletRequest)portletRequest;
			final CustomPortletResponse customPortletResponse = (CustomPortletResponse)portletResponse;
			return handleCustomPortletRequest(connection, progressInfo, portletType, customPortletRequest,
					customPortletResponse);
		}
		// An unknown request type is only logged, and the response is returned untouched.
		default: {
			log.log(Level.WARNING,
					TextUtils.merge("Unable to handle request with id ''{0}''",
							new Object[] { requestType.toString() }));
			return portletResponse;
		}
		}
	}


	/**
	 * @param portletRequest
	 * @param portletResponse
	 * @return true if the permissions are granted
	 */
	public final boolean hasPermissionForRequest(PortletRequestInterface portletRequest,
			PortletResponseInterface portletResponse) {
		// Management permissions are checked first, and a null array means none are required. The
		// first failure denies the response with a PermissionDeniedException naming the required
		// permissions, logs it, and returns false.
		final Permission[] requiredManagementPermissions = portletRequest.getRequiredManagementPermissions();
		if (requiredManagementPermissions != null) {
			final boolean hasPermission = hasPermission(requiredManagementPermissions);
			if (!hasPermission) {
				final PermissionDeniedException permissionDeniedException =
						new PermissionDeniedException(requiredManagementPermissions);
				log.log(Level.WARNING,
						TextUtils.merge("No {0} permission to handle {1} request with id ''{2}'': {3}",
								new Object[] { "Management", portletRequest.getRequestType().toString(),
										String.valueOf(portletRequest.getRequestId()),
										permissionDeniedException.toString() }));
				portletResponse.deny(permissionDeniedException);
				return false;
			}
		}

		// Each system-profile expectation is checked against its own session reference, in list
		// order. The first one not granted denies the response and ends the check, so later
		// expectations are not evaluated.
		final List<PermissionExpecter.SystemPermissionExpection> requiredSystemPermissions =
				portletRequest.getRequiredSystemPermissions();
		for (PermissionExpecter.SystemPermissionExpection systemPermissionExpection : requiredSystemPermissions) {
			final SessionReference sessionReference = systemPermissionExpection.getSessionReference();
			final Permission[] permissions = systemPermissionExpection.getPermissions();
			final boolean hasPermission = hasSystemPermission(sessionReference, permissions);
			if (!hasPermission) {
				final PermissionDeniedException permissionDeniedException =
						new PermissionDeniedException(permissions);
				log.log(Level.WARNING,
						TextUtils.merge("No {0} permission to handle {1} request with id ''{2}'': {3}",
								new Object[] { "System Profile", portletRequest.getRequestType().toString(),
										String.valueOf(portletRequest.getRequestId()),
										permissionDeniedException.toString() }));
				portletResponse.deny(permissionDeniedException);
				return false;
			}
		}
		return true;
	}

	/**
	 * Handles requests the client answers itself, by identifier. Each case casts to the matching
	 * request and response classes, calls blocking hooks (so it must run off the UI thread), and
	 * returns the same response object it was given. Some schedule cases open dialogs on the
	 * display thread and finish asynchronously after the response has been returned.
	 */
	private InternalPortletResponse handleInternalPortletRequest(Connection connection,
			ProgressInfoInterface progressInfo, PortletTypeInterface portletType,
			InternalPortletRequest internalPortletRequest, InternalPortletResponse internalPortletResponse) {
		final InternalRequestResponseIdentifier internalIdentifier = internalPortletRequest.getIdentifier();

		// Scratch variables reused by several cases, declared outside the switch because case
		// labels share one scope.
		InternalSessionBasedRequest sessionBasedRequest = null;
		SessionReference sessionReference = null;
		RemoteJobCenterInterface jobCenter = null;

		// Captured by anonymous listener classes below, which need the manager while `this` refers
		// to the listener itself.
		final CommunicationManagerInterface communicationManager = this;

		switch (internalIdentifier) {
		// Lists sessions with no session-type filter argument (null), restricted to purepath
		// stored sessions.
		case SessionReferences:
			final SessionReferencesResponse sessionReferenceResponse =
					(SessionReferencesResponse)internalPortletResponse;
			List<SessionReference> sessionReferences = getSessionReferences(connection, null,
					SessionMetaDataInterface.StoredSessionType.purepath);
			sessionReferenceResponse.setSessionReferences(sessionReferences);
			return sessionReferenceResponse;

		// Fills the response with stored session metadata from the blocking getStoredSessions.
		case StoredSessions:
			final StoredSessionRefreshResponse artifactRefreshResponse =
					(StoredSessionRefreshResponse)internalPortletResponse;
			final Collection<StoredSessionMetaData> artifactMetaData = getStoredSessions(connection);
			artifactRefreshResponse.setAvailableArtifacts(artifactMetaData);
			return artifactRefreshResponse;
		// When no profile is found, for example because the session reference is null, the
		// response is returned with neither reference nor profile set.
		case SystemProfile: {
			sessionBasedRequest = (InternalSessionBasedRequest)internalPortletRequest;
			final SystemProfileResponse systemProfileResponse = (SystemProfileResponse)internalPortletResponse;
			sessionReference = sessionBasedRequest.getSessionReference();
			ApplicationConfig systemProfile = getSystemProfile(connection, sessionReference);
			if (systemProfile != null) {
				systemProfileResponse.setSessionReference(sessionReference);
				systemProfileResponse.setSystemProfile(systemProfile);
			}
			return systemProfileResponse;
		}

		// The response echoes the requested references alongside the profiles loaded for them, so
		// the receiver can relate the two.
		case SystemProfiles: {
			final SystemProfilesRequest getSystemProfilesRequest = (SystemProfilesRequest)internalPortletRequest;
			final SystemProfilesResponse getSystemProfileResponse =
					(SystemProfilesResponse)internalPortletResponse;
			getSystemProfileResponse.setSessionReferences(getSystemProfilesRequest.getSessionReferences());
			getSystemProfileResponse.setSystemProfiles(getSystemProfiles(connection,
					getSystemProfilesRequest.getSessionReferences()));
			return getSystemProfileResponse;
		}

		// Handled exactly like SystemProfiles. Only the request class differs, and the response
		// type is the same.
		case QuietSystemProfiles: {
			final QuietSystemProfilesRequest getSystemProfilesRequest =
					(QuietSystemProfilesRequest)internalPortletRequest;
			final SystemProfilesResponse getSystemProfileResponse =
					(SystemProfilesResponse)internalPortletResponse;
			getSystemProfileResponse.setSessionReferences(getSystemProfilesRequest.getSessionReferences());
			getSystemProfileResponse.setSystemProfiles(getSystemProfiles(connection,
					getSystemProfilesRequest.getSessionReferences()));
			return getSystemProfileResponse;
		}

		// Hot sensor placement in three steps. Agents flagged both hot-updateable and critical are
		// split off for confirmation, the rest are placed directly. Confirmed agents are added to
		// the selection, placement runs over the selection, and the result is shown in dialogs and
		// the status line.
		case HotSensorPlacement: {

			final HotSensorPlacementRequest hotSensorPlacementRequest =
					(HotSensorPlacementRequest)internalPortletRequest;
			final HotSensorPlacementResponse hotSensorPlacementResponse =
					(HotSensorPlacementResponse)internalPortletResponse;

			final Collection<AgentInfo> agentInfos = hotSensorPlacementRequest.getAgentInfos();
			final List<AgentInfo> selectedAgentInfos = new ArrayList<AgentInfo>();

			// With no agents, only an informational dialog is shown asynchronously, and the
			// request is not marked as processed.
			if (agentInfos.size() == 0) {
				Client.getDisplay().asyncExec(new Runnable() {
					public void run() {
						DialogCenter.openInformation("No agents found to update.");
					}
				});
			} else {
				// agents where a hot update is critical need a confirmation
				final List<AgentInfo> agentsToConfirm = new ArrayList<AgentInfo>();

				// An agent that is critical but not hot-updateable goes straight into the
				// selection without confirmation, because both flags must be true.
				for (AgentInfo agentInfo : agentInfos) {
					if (agentInfo.isHotUpdateable() && agentInfo.isHotUpdateCritical()) {
						agentsToConfirm.add(agentInfo);
					} else {
						selectedAgentInfos.add(agentInfo);
					}
				}

				// ask the user to confirm each critical agent
				final String[] questions = new String[agentsToConfirm.size()];
				// In MessageFormat, the doubled single quotes become literal quotes around each
				// agent's instance name. questions[i] lines up with agentsToConfirm.get(i), so the
				// returned indices can be mapped back.
				for (int i = 0; i < agentsToConfirm.size(); i++) {
					questions[i] = MessageFormat
							.format("Performing Hot Sensor Placement on the agent ''{0}'' can lead to spurious crashes. Are you sure to perform a Hot Sensor Placement for this agent?",
									agentsToConfirm.get(i).getInstanceName());
				}

				// show confirmation only if we need confirmation
				if (questions.length > 0) {
					// The dialog returns the indices of the questions answered yes. Each index is
					// looked up in agentsToConfirm and the agent is appended to the selection.
					Client.runInDisplayThread(new Runnable() {
						public void run() {
							final Integer[] confirmedAgentsIndices =
									DialogCenter.openMultipleYesNoQuestionDialog("Confirm Hot Sensor Placement",
											questions, true);
							for (Integer index : confirmedAgentsIndices) {
								selectedAgentInfos.add(agentsToConfirm.get(index));
							}
						}
					}, false);
				}
				// Placement is skipped when nothing is selected, for example when every agent
				// needed confirmation and all were declined.
				if (selectedAgentInfos.size() > 0) {
					HotSensorPlacementResult hotSensorPlacementResult = null;
					try {
						// The blocking wrapper rethrows any throwable reported through its
						// handler, so server failures arrive in the catch block below.
						hotSensorPlacementResult =
								performHotSensorPlacement(connection, selectedAgentInfos, progressInfo);
						// A canceled placement leaves the response without a result and shows no
						// result dialog.
						if (!hotSensorPlacementResult.hasBeenCanceled()) {
							hotSensorPlacementResponse.setResult(hotSensorPlacementResult);
							showHotSensorPlacementResult("", hotSensorPlacementResult);
						}
					} catch (Throwable exception) {
						// Any Throwable ends up here, including one raised while reading or
						// showing the result. The failure is logged with the server alias and its
						// message is shown in an error dialog.
						log.log(Level.WARNING,
								TextUtils
										.merge("HotSensor Placement has been aborted. Failed to establish a connection to the dynaTrace server ''{0}''.",
												new Object[] { getSourceReference().getAlias() }), exception);
						showHotSensorPlacementError(exception.getLocalizedMessage());
					}
				}
				// Set whenever at least one agent was given, whether placement succeeded, failed
				// or was skipped.
				hotSensorPlacementRequest.setProcessed(true);
			}

			return hotSensorPlacementResponse;
		}

		case ConnectedAndDisconnectedAgents: {
			sessionBasedRequest = (InternalSessionBasedRequest)internalPortletRequest;
			final AgentInfoResponse agentInfoResponse = (AgentInfoResponse)internalPortletResponse;
			sessionReference = sessionBasedRequest.getSessionReference();
			// Both flags are true, so live-connected and disconnected agents are requested
			// together. Copying into a HashSet drops entries that are equal to each other.
			final Collection<AgentInfo> connectedAgents = getAgentInfos(connection, sessionReference, true, true);
			agentInfoResponse.setAgentInfos(new HashSet<AgentInfo>(connectedAgents));
			return agentInfoResponse;
		}

		// Collects current job records for the requested session and schedule types. After the
		// main query, it runs a second query for the "try." variants of the returned schedules.
		// Results go into one HashSet, so a record returned by both queries is kept once.
		case CurrentSchedules: {
			final CurrentSchedulesRequest currentSchedulesRequest =
					(CurrentSchedulesRequest)internalPortletRequest;
			final SessionReference currentSchedulesSessionReference = currentSchedulesRequest.getSessionReference();
			final String[] customScheduleMatchStrings = currentSchedulesRequest.getCustomScheduleMatchStrings();

			final List<TaskScheduleInterface.ScheduleType> scheduleTypes = currentSchedulesRequest.getScheduleTypes();

			final RemoteJobCenterInterface remoteJobCenter = getJobCenter(connection);
			// Stays empty when no job center is available, so the response then reports no records
			// rather than null.
			Collection<TaskRecord> currentJobRecords = new HashSet<TaskRecord>(0);
			if (remoteJobCenter != null) {
				Collection<TaskRecord> currentRootSchedules = new ArrayList<TaskRecord>(0);
				// Both branches build a filter on the session reference. The only difference is
				// that here the custom match strings are always set, while the else branch sets
				// them only when schedule types were given.
				if (!scheduleTypes.isEmpty() && currentSchedulesSessionReference != null) {
					final TaskRecordFilter jobRecordFilter = new TaskRecordFilter();
					jobRecordFilter.setSessionReference(currentSchedulesSessionReference);
					jobRecordFilter.setCustomMatchStrings(customScheduleMatchStrings);
					if (!scheduleTypes.isEmpty()) {
						final TaskScheduleInterface.ScheduleType[] scheduleTypesArray =
								new TaskScheduleInterface.ScheduleType[scheduleTypes.size()];
						jobRecordFilter.setScheduleTypes(scheduleTypes.toArray(scheduleTypesArray));
					}
					currentRootSchedules = remoteJobCenter.getCurrentJobRecords(connection,  jobRecordFilter);
				} else {
					final TaskRecordFilter jobRecordFilter = new TaskRecordFilter();
					jobRecordFilter.setSessionReference(currentSchedulesSessionReference);
					if (!scheduleTypes.isEmpty()) {
						jobRecordFilter.setCustomMatchStrings(customScheduleMatchStrings);
						final TaskScheduleInterface.ScheduleType[] scheduleTypesArray =
								new TaskScheduleInterface.ScheduleType[scheduleTypes.size()];
						jobRecordFilter.setScheduleTypes(scheduleTypes.toArray(scheduleTypesArray));
					}
					currentRootSchedules = remoteJobCenter.getCurrentJobRecords(connection, jobRecordFilter);
				}
				// A null result from the job center skips both adding records and the try-variant
				// query.
				if (currentRootSchedules != null) {
					currentJobRecords.addAll(currentRootSchedules);
					// build the ids with the try. prefix
					final String[] scheduleIds = new String[currentRootSchedules.size()];
					int i = 0;
					for (TaskRecord record : currentRootSchedules) {
						// Example: root records with key ids "A" and "B" give the filter ids
						// "try.A" and "try.B".
						scheduleIds[i] = "try." + record.getKeyId();
						i++;
					}
					// there might be records for try. tasks
					final TaskRecordFilter filter = new TaskRecordFilter();
					filter.setSessionReference(currentSchedulesSessionReference);
					filter.setScheduleIds(scheduleIds);
					if (!scheduleTypes.isEmpty()) {
						final TaskScheduleInterface.ScheduleType[] scheduleTypesArray =
								new TaskScheduleInterface.ScheduleType[scheduleTypes.size()];
						filter.setScheduleTypes(scheduleTypes.toArray(scheduleTypesArray));
					}
					filter.setCustomMatchStrings(customScheduleMatchStrings);
					Collection<TaskRecord> currentTrySchedules = new ArrayList<TaskRecord>(0);
					currentTrySchedules = remoteJobCenter.getCurrentJobRecords(connection, filter);
					if (currentTrySchedules != null) {
						currentJobRecords.addAll(currentTrySchedules);
					}
				}
			}
			final CurrentSchedulesResponse currentSchedulesResponse =
					(CurrentSchedulesResponse)internalPortletResponse;
			currentSchedulesResponse.setCurrentJobRecords(currentJobRecords);
			return currentSchedulesResponse;
		}

		// Interrupts each requested schedule in the profile mapped to it and collects the ids that
		// could not be stopped. A missing job center or a null map leaves the failure list empty.
		case StopSchedules: {
			final StopSchedulesRequest stopSchedulesRequest = (StopSchedulesRequest)internalPortletRequest;
			final Map<String, String> scheduleAndSystemprofileIds =
					stopSchedulesRequest.getScheduleAndSystemprofileIds();
			jobCenter = getJobCenter(connection);
			final List<String> failedSchedules = new ArrayList<String>(0);
			if (jobCenter != null && scheduleAndSystemprofileIds != null) {
				for (String scheduleId : scheduleAndSystemprofileIds.keySet()) {
					// The "try." variant is interrupted as well, whatever the plain schedule
					// returned. A schedule is reported as
					// failed only when both calls return false.
					boolean result = jobCenter.interruptTask(connection, scheduleId, 
							scheduleAndSystemprofileIds.get(scheduleId));
					// also stop the try. variant of the task
					result = jobCenter.interruptTask(connection, 
							"try." + scheduleId,
							scheduleAndSystemprofileIds.get(scheduleId)) || result;
					// Example: the plain task returns false and "try.X" returns true, so result is
					// true and X is not listed. Only false from both calls lists it.
					if (!result) {
						failedSchedules.add(scheduleId);
					}
				}
			}
			final StopSchedulesResponse stopSchedulesResponse = (StopSchedulesResponse)internalPortletResponse;
			stopSchedulesResponse.setFailedSchedules(failedSchedules);
			return stopSchedulesResponse;
		}

		// Runs each schedule once right away. The map value is the system profile id passed
		// alongside the schedule id, and ids for which the job center returns false are reported
		// as failed.
		case RunSchedulesNow: {
			final RunSchedulesRequest runSchedulesNowRequest = (RunSchedulesRequest)internalPortletRequest;
			final Map<String, String> scheduleAndSystemprofileIds =
					runSchedulesNowRequest.getScheduleAndSystemprofileIds();
			jobCenter = getJobCenter(connection);
			final List<String> failedSchedules = new ArrayList<String>(0);
			if (jobCenter != null && scheduleAndSystemprofileIds != null) {
				for (String scheduleId : scheduleAndSystemprofileIds.keySet()) {
					final boolean result = jobCenter.runScheduleNow(connection, scheduleId, scheduleAndSystemprofileIds.get(scheduleId));
					if (!result) {
						failedSchedules.add(scheduleId);
					}
				}
			}
			final RunSchedulesResponse runSchedulesNowResponse = (RunSchedulesResponse)internalPortletResponse;
			runSchedulesNowResponse.setFailedSchedules(failedSchedules);
			return runSchedulesNowResponse;
		}

		// Performs a try run of the requested schedules. Ordinary schedules are just run now.
		// Monitor plugin schedules are cloned into a non-persistent, run-once "try." copy, which
		// is scheduled and then run. Failures are reported by the record's key id.
		case TryRunSchedule: {
			boolean result = false;
			TaskScheduleReference<?, ?> taskReference = null;
			final RunSchedulesRequest tryRunSchedulesRequest = (RunSchedulesRequest)internalPortletRequest;
			final Map<String, String> scheduleAndSystemprofileIds = 
					tryRunSchedulesRequest.getScheduleAndSystemprofileIds();
			jobCenter = getJobCenter(connection);
			final List<String> failedSchedules = new ArrayList<String>(0);
			if (jobCenter != null && scheduleAndSystemprofileIds != null) {
				// monitor plugin schedules need additional steps, all others are run directly
				final TaskRecordFilter filter = new TaskRecordFilter();
				// Only the current job records for the requested ids are processed. An id with no
				// record is neither run nor reported as failed.
				filter.setScheduleIds(scheduleAndSystemprofileIds.keySet().toArray(new String[] {}));
				final Collection<TaskRecord> taskRecords = jobCenter.getCurrentJobRecords(connection, filter);
				for (TaskRecord taskRecord : taskRecords) {
					// Records with the monitor plugin executor id take the clone path; every other
					// executor is run directly by key and profile id.
					if (taskRecord.getExecutorId().equals("MonitorPluginExecutor")) {
						// handle monitor task schedules
						final ApplicationConfig applicationConfig = 
								getSystemProfile(connection, 
										SessionReference.createSessionReference(SessionType.live,
												taskRecord.getSystemProfileId()));
						// Reset for each record, so a reference found for an earlier record is
						// never reused.
						taskReference = null;
						if (applicationConfig != null) {
							final TaskScheduleContainer taskScheduleContainer = applicationConfig.getTaskScheduleContainer();
							if (taskScheduleContainer != null) {
								 final Collection<TaskScheduleReference<?, ?>> taskScheduleReferences =
										 (Collection)taskScheduleContainer;
								// A reference is taken only when its key id and system profile id
								// both match the record and its data object is non-null. The first
								// such match ends the search.
								for (TaskScheduleReference<?, ?> taskScheduleReference : taskScheduleReferences) {
									if (taskScheduleReference.getKeyId().equals(taskRecord.getKeyId())) {
										TaskSchedule<?, ?> schedule = 
												(TaskSchedule<?, ?>)taskScheduleReference.getDataObjectReadOnly();
										if (schedule != null) {
											if (taskScheduleReference.getSystemProfileId().equals(
													taskRecord.getSystemProfileId())) {
												taskReference = taskScheduleReference;
												break;
											}
										}
									}
								}
							}
						} 
						// When the profile or a matching reference is missing, the record counts
						// as failed and nothing is scheduled.
						if (taskReference != null && applicationConfig != null) {
							// change the reference data to be executed immediately and once
							final TaskScheduleReference<?, ?> clonedTaskScheduleReference = taskReference.clone();
							final TaskSchedule<?, ?> clonedSchedule =
									clonedTaskScheduleReference.getNewDataObjectForModification();
							if (clonedSchedule instanceof PluginSchedule) {
								final PluginSchedule pluginSchedule = (PluginSchedule)clonedSchedule;
								// The try-run flag is set only when the bit with value 2 is set in
								// the plugin configuration's role type. Example: role type 3 has
								// that bit set, role type 1 does not.
								if ((pluginSchedule.getParam().getPluginConfig()
										.getRoleType()
										& 2) != 0) {
									pluginSchedule.getParam().setTryRun(true);
								}
							}
							// Example: key id "M1" becomes "try.M1", which is the id that
							// CurrentSchedules and StopSchedules look for.
							clonedTaskScheduleReference.setKeyId("try."
									+ clonedTaskScheduleReference.getKeyId());
							clonedTaskScheduleReference.setRuntimeId(0);
							// The private run-now-and-once timetable, together with
							// setPersistant(false), turns the copy into a single transient
							// execution.
							final TimeTable timeTable = new TimeTable();						
							timeTable.scheduleNowAndOnce();
							clonedSchedule.setPrivateSchedule(new ScheduleReference(timeTable));
							clonedSchedule.setPersistant(false); // one-time run, not persisted
							// Commits the modified schedule to the cloned reference before it is
							// handed to the job center, so the job center receives the try
							// settings.
							clonedTaskScheduleReference.commitNewDataObjectUntyped(clonedSchedule);
							// The clone is first scheduled and monitored, then started
							// immediately. Only the second call decides whether the record counts
							// as failed.
							jobCenter.scheduleAndMonitorJob(connection, clonedTaskScheduleReference);
							result = jobCenter.runScheduleNow(connection, clonedTaskScheduleReference); 
						} else {
							result = false;
						}
						
					} else {
						// handle any other schedules than monitors
						result = jobCenter.runScheduleNow(connection, taskRecord.getKeyId(),
								taskRecord.getSystemProfileId());
					}
					if (!result) {
						failedSchedules.add(taskRecord.getKeyId());
					}
				}
			}
			final RunSchedulesResponse tryRunSchedulesResponse = (RunSchedulesResponse)internalPortletResponse;
			tryRunSchedulesResponse.setFailedSchedules(failedSchedules);
			return tryRunSchedulesResponse;
		}

		// Adds a new task or monitor schedule. Without a session reference, it offers every
		// enabled live system profile. A dialog on the display thread picks the profile and
		// schedule type, preferences are fetched asynchronously, and an editor dialog builds the
		// schedule, which is then saved into the chosen profile.
		case AddSchedule: {
			final AddScheduleRequest addScheduleRequest = (AddScheduleRequest)internalPortletRequest;
			sessionReference = addScheduleRequest.getSessionReference();

			final TaskScheduleReference<?, ?> taskScheduleReference = addScheduleRequest.getTask();

			final List<ApplicationConfig> applicationConfigs = new ArrayList<ApplicationConfig>();
			// Only live references whose system profile is enabled are considered, and profiles
			// that cannot be loaded are left out.
			if (sessionReference == null) {
				final List<SessionReference> allReferences = getSessionReferences(SessionType.live);
				for (SessionReference loopSessionReference : allReferences) {
					final LiveSessionReference loopLiveSessionReference =
							(LiveSessionReference)loopSessionReference;
					if (loopLiveSessionReference.isSystemProfileEnabled()) {
						ApplicationConfig loopApplicationConfig = getSystemProfile(connection,
								loopLiveSessionReference);
						if (loopApplicationConfig != null) {
							applicationConfigs.add(loopApplicationConfig);
						}
					}
				}
			} else {
				ApplicationConfig applicationConfig = getSystemProfile(connection, sessionReference);
				if (applicationConfig != null) {
					applicationConfigs.add(applicationConfig);
				}
			}

			// Fetched here, off the UI thread, because the display-thread code below cannot make
			// blocking calls.
			final RemoteJobCenterInterface remoteJobCenter = getJobCenter(connection);
			final String portletId = addScheduleRequest.getPortletId().toString();
			// syncExec blocks this worker until the selection step finishes. The preference fetch
			// it starts runs as a separate job, so the response below is returned before the
			// schedule is saved.
			Client.getDisplay().syncExec(new Runnable() {
				public void run() {
					ApplicationConfig applicationConfig;
					boolean taskScheduleTypeSelected;
					boolean monitorScheduleTypeSelected;
					// Shortcut: with exactly one candidate profile and a predefined task, no
					// dialog opens, and the type comes from the task's executor id.
					if (applicationConfigs.size() == 1 && taskScheduleReference != null) {
						applicationConfig = applicationConfigs.get(0);
						taskScheduleTypeSelected = !((TaskSchedule)taskScheduleReference.getDataObjectReadOnly())
								.getExecutorId().equals("MonitorPluginExecutor");
						monitorScheduleTypeSelected = !taskScheduleTypeSelected;
					} else {
						// check which schedule types should be created
						AddTaskMonitorDialog.Type type = null;
						if (taskScheduleReference!= null) {
							if (((TaskSchedule)taskScheduleReference.getDataObjectReadOnly()).getExecutorId().equals(
									"MonitorPluginExecutor")) {
								type = AddTaskMonitorDialog.Type.monitor;
							} else {
								type = AddTaskMonitorDialog.Type.task;
							}
						} 
						final AddTaskMonitorDialog dialog = new AddTaskMonitorDialog(applicationConfigs, type);
						// Any return code other than 0 from the dialog ends the add without
						// changes.
						if (dialog.open() != 0) {
							return;
						}
						applicationConfig = dialog.getSelectedApplicationConfig();
						taskScheduleTypeSelected = dialog.isTaskTypeSelected();
						monitorScheduleTypeSelected = dialog.isMonitorTypeSelected();
					}

					// Continues only when the type flags are not both true. With one profile and a
					// task, exactly one flag is set by construction.
					if (applicationConfig != null && (!taskScheduleTypeSelected || !monitorScheduleTypeSelected)) {
						final SessionReference sessionReference =
								new LiveSessionReference(applicationConfig.getName());
						final ArrayList<TaskScheduleReference<?, ?>> addResultList = new ArrayList<TaskScheduleReference<?, ?>>(
								1);

						final CallListener<SystemProfilePreferencesSet> callListener =
								new UiSynchedCallListener<SystemProfilePreferencesSet>() {
									@Override
									protected void handleReturnValueInUI(SystemProfilePreferencesSet systemPreferencesSet) {

										// A null preference set means the fetch failed. Its job
										// has already shown a warning, so nothing is added here.
										if (systemPreferencesSet != null) {
											// Without a predefined task, a type chooser opens for
											// each selected kind. Each chooser result is appended,
											// and only the first element is saved later.
											if (taskScheduleReference == null) {

												if (taskScheduleTypeSelected) {
													addResultList.add(TaskTypeChooserDialog.openSelectTaskType(
															remoteJobCenter, applicationConfig, sessionReference,
															AbstractCommunicationManager.this,
															systemPreferencesSet, TaskTypeChooserDialog.TaskTypeChooserMode.tasks));
												}
												if (monitorScheduleTypeSelected) {
													addResultList
															.add(TaskTypeChooserDialog.openSelectTaskType(
																	remoteJobCenter, applicationConfig,
																	sessionReference,
																	AbstractCommunicationManager.this,
																	systemPreferencesSet,
																	TaskTypeChooserDialog.TaskTypeChooserMode.monitors));
												}
											} else {
												// The predefined task is bound to the chosen
												// session. Dump task parameters keep their own
												// session reference, so they are updated and the
												// modified data object is committed back.
												final TaskSchedule<?, ?> task =
														taskScheduleReference.getNewDataObjectForModification();
												taskScheduleReference.setSessionReference(sessionReference);
												if (task.getParam() instanceof DumpTaskParams) {
													DumpTaskParams params = (DumpTaskParams)task.getParam();
													params.setSessionReference(sessionReference);
													taskScheduleReference.commitNewDataObjectUntyped(task);
												}
												// The executor id chooses between the monitor editor
												// and the task editor. The final false argument is
												// what separates adding from editing, which passes
												// true.
												if (((TaskSchedule)taskScheduleReference.getDataObjectReadOnly())
														.getExecutorId().equals("MonitorPluginExecutor")) {
													addResultList.add(TaskAndMonitorEditDialog.openModifyMonitorSchedule(
															remoteJobCenter, communicationManager, systemPreferencesSet,
															taskScheduleReference, applicationConfig, false));
												} else {
													addResultList.add(TaskAndMonitorEditDialog.openModifyTaskSchedule(
															remoteJobCenter, communicationManager, systemPreferencesSet,
															taskScheduleReference, applicationConfig, false));
												}
											}
											// Saves only if the editor returned a non-null
											// reference as the first entry.
											saveSystemProfile(addResultList, applicationConfig, portletId,
													sessionReference);

										}
									}
								};
						fetchSystemProfilePreferencesSet(callListener, sessionReference, true);
					}
				}
			});

			final AddEditDeleteScheduleResponse addScheduleResponse =
					(AddEditDeleteScheduleResponse)internalPortletResponse;
			return addScheduleResponse;
		}

		// Edits an existing schedule on a clone, so a canceled dialog leaves the stored schedule
		// untouched. The edited key id and data object are then copied back onto the original
		// reference, and the profile is saved.
		case EditSchedule: {
			final EditScheduleRequest editScheduleRequest = (EditScheduleRequest)internalPortletRequest;
			final TaskIdentifier taskReference = editScheduleRequest.getTask();
			// The self-monitoring profile id maps to the server session instead of a live session
			// reference.
			if (taskReference.getSystemProfileId().equals("dynaTrace Self-Monitoring")) {
				sessionReference = new ServerSessionReference();
			} else {
				sessionReference =
						SessionReference.createSessionReference(SessionType.live, taskReference.getSystemProfileId());
			}
			jobCenter = getJobCenter(connection);

			TaskScheduleReference<?, ?> taskScheduleReference = null;
			final ApplicationConfig applicationConfig = getSystemProfile(connection, sessionReference);

			if (applicationConfig != null) {
				final TaskScheduleContainer taskScheduleContainer = applicationConfig.getTaskScheduleContainer();
				if (taskScheduleContainer != null) {
					 final Collection<TaskScheduleReference<?, ?>> taskScheduleReferences =
							 (Collection)taskScheduleContainer;
					// The first reference matching both key id and system profile id is edited. If
					// none matches, the response is returned without opening a dialog.
					for (TaskScheduleReference<?, ?> reference : taskScheduleReferences) {
						if (reference.getKeyId().equals(taskReference.getKeyId())) {
							if (reference.getSystemProfileId().equals(taskReference.getSystemProfileId())) {
								taskScheduleReference = reference;
								break;
							}
						}
					}
					if (taskScheduleReference != null) {
						final TaskScheduleReference<?, ?> originalTaskScheduleReference = taskScheduleReference;
						final TaskScheduleReference<?, ?> clonedTaskScheduleReference = originalTaskScheduleReference.clone();

						final ArrayList<TaskScheduleReference<?, ?>> editResultList =
								new ArrayList<TaskScheduleReference<?, ?>>(1);

						final RemoteJobCenterInterface finalEditJobCenter = jobCenter;
						final ApplicationConfig finalEditApplicationConfig = applicationConfig;
						final SessionReference finalSessionReference = sessionReference;

						// Preferences are fetched asynchronously, and the editor opens in the UI
						// callback. The response below returns before editing finishes.
						fetchSystemProfilePreferencesSet(new UiSynchedCallListener<SystemProfilePreferencesSet>() {
							@Override
							public boolean showInDialog() {
								return false;
							}

							@Override
							protected void handleReturnValueInUI(SystemProfilePreferencesSet systemPreferencesSet) {

								if (systemPreferencesSet != null) {
									if (((TaskSchedule)clonedTaskScheduleReference.getDataObjectReadOnly())
											.getExecutorId().equals("MonitorPluginExecutor")) {
										editResultList.add(TaskAndMonitorEditDialog.openModifyMonitorSchedule(
												finalEditJobCenter, communicationManager, systemPreferencesSet,
												clonedTaskScheduleReference, finalEditApplicationConfig, true));
									} else {
										editResultList.add(TaskAndMonitorEditDialog.openModifyTaskSchedule(
												finalEditJobCenter, communicationManager, systemPreferencesSet,
												clonedTaskScheduleReference, finalEditApplicationConfig, true));
									}
									// The editor result may be null. Only a non-null first entry
									// changes the original reference.
									if (!editResultList.isEmpty()) {
										final TaskScheduleReference<?, ?> editedTask = editResultList.get(0);
										if (editedTask != null) {
											final TaskSchedule<?, ?> task =
													(TaskSchedule<?, ?>)editedTask.getDataObjectReadOnly();
											// A renamed key is carried over before the data object
											// is committed, so the original keeps the identity
											// chosen in the dialog.
											if (!originalTaskScheduleReference.getKeyId().equals(editedTask.getKeyId())) {
												originalTaskScheduleReference.setKeyId(editedTask.getKeyId());
											}
											originalTaskScheduleReference.commitNewDataObjectUntyped(task);
											final EditSystemProfilePreferencesAction action =
													new EditSystemProfilePreferencesAction() {
														@Override
														public void actionFinished() {
															String portletId = editScheduleRequest.getPortletId()
																	.toString();
															PortletInterface portletById = Client
																	.getDashboardManager().getActiveDashboard()
																	.getPortletById(portletId);
															if (portletById != null) {
																Client.getDashboardManager().refreshActiveDashboardData(
																		new RefreshEvent(),
																		new PortletInterface[] { portletById });
															}
														}
													};
											// Saves the profile that contains the original
											// reference. Afterwards the requesting portlet is
											// refreshed if it is on the active dashboard.
											action.saveSystemProfile(AbstractCommunicationManager.this,
													finalSessionReference, finalEditApplicationConfig);
										}
									}

								}
							}
						}, finalSessionReference, true);

					}
				}
			}

			final AddEditDeleteScheduleResponse editScheduleResponse =
					(AddEditDeleteScheduleResponse)internalPortletResponse;
			return editScheduleResponse;
		}

		// Deletes schedules from one profile, or from all live profiles when no session reference
		// is given. Deleting monitor schedules also deletes their monitor measures. If any such
		// measure fails a referential integrity check, the user must confirm first.
		case DeleteSchedules: {
			final DeleteScheduleRequest deleteScheduleRequest = (DeleteScheduleRequest)internalPortletRequest;
			sessionReference = deleteScheduleRequest.getSessionReference();
			final Collection<? extends TaskIdentifier> jobRefs = deleteScheduleRequest.getTasks();
			List<SessionReference> allReferences;
			if (sessionReference == null) {
				allReferences = getSessionReferences(SessionType.live);
			} else {
				allReferences = new ArrayList<SessionReference>(1);
				allReferences.add(sessionReference);
			}
			final List<ApplicationConfig> allConfigs = new ArrayList<ApplicationConfig>();
			for (SessionReference loopSessionReference : allReferences) {
				final ApplicationConfig loopApplicationConfig = getSystemProfile(connection, loopSessionReference);
				if (loopApplicationConfig != null) {
					allConfigs.add(loopApplicationConfig);
				}
			}

			// Works out ahead of time which measures the deletion would cascade to, without
			// changing any profile.
			final Map<MeasureReference<?>, ApplicationConfig> measuresToDelete = getMeasuresToDelete(connection,
					jobRefs, allConfigs);

			String confirmText = getConfirmText(measuresToDelete);

			final Connection finalConnection = connection;
			final List<ApplicationConfig> finalAllConfigs = allConfigs;
			final Collection<? extends TaskIdentifier> finalJobRefs = jobRefs;
			// With a confirmation text, the deletion is deferred to the display thread and runs
			// only when the user answers yes. Without one, it runs at once on this worker thread.
			if (confirmText != null) {
				Client.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (DialogCenter.openQuestionDialog(Client.getShell(), "Confirm measure deletion",
								confirmText)) {
							deleteTasks(finalConnection, deleteScheduleRequest, finalJobRefs, finalAllConfigs);
						}
					}
				});
			} else {
				deleteTasks(connection, deleteScheduleRequest, jobRefs, allConfigs);
			}

			final AddEditDeleteScheduleResponse deleteScheduleResponse =
					(AddEditDeleteScheduleResponse)internalPortletResponse;
			return deleteScheduleResponse;
		}

		// Pauses or resumes the given schedules in each profile that contains them. A profile is
		// saved only when at least one of its references was found and changed.
		case SuspendResumeSchedules: {
			final SuspendResumeScheduleRequest suspendResumeScheduleRequest =
					(SuspendResumeScheduleRequest)internalPortletRequest;
			sessionReference = suspendResumeScheduleRequest.getSessionReference();
			final boolean suspend = suspendResumeScheduleRequest.isSuspend();
			final Collection<? extends TaskIdentifier> jobRefs = suspendResumeScheduleRequest.getTasks();
			List<SessionReference> allReferences;
			if (sessionReference == null) {
				allReferences = getSessionReferences(SessionType.live);
			} else {
				allReferences = new ArrayList<SessionReference>(1);
				allReferences.add(sessionReference);
			}
			// Profiles that cannot be loaded are skipped, so a failure for one session does not
			// stop the others.
			for (SessionReference loopSessionReference : allReferences) {
				final ApplicationConfig applicationConfig = getSystemProfile(connection, loopSessionReference);
				if (applicationConfig == null) {
					continue;
				}
				final TaskScheduleContainer taskScheduleContainer = applicationConfig.getTaskScheduleContainer();
				boolean changed = false;
				for (TaskIdentifier jobRef : jobRefs) {
					// A job reference missing from this profile's container returns null and is
					// ignored for this profile.
					final TaskScheduleReference<?, ?> taskScheduleReference =
							taskScheduleContainer.getTaskScheduleReference(jobRef);
					if (taskScheduleReference != null) {
						// The paused flag goes on a modifiable copy of the data object, which has
						// to be committed back to the reference to take effect.
						final TaskSchedule<?, ?> schedule = taskScheduleReference.getNewDataObjectForModification();
						schedule.setPaused(suspend);
						taskScheduleReference.commitNewDataObjectUntyped(schedule);
						changed = true;
					}
				}
				if (changed) {
					final EditSystemProfilePreferencesAction action = new EditSystemProfilePreferencesAction() {
						@Override
						public void actionFinished() {
							String portletId = suspendResumeScheduleRequest.getPortletId().toString();
							PortletInterface portletById =
									Client.getDashboardManager().getActiveDashboard().getPortletById(portletId);
							if (portletById != null) {
								Client.getDashboardManager().refreshActiveDashboardData(new RefreshEvent(),
										new PortletInterface[] { portletById });
							}
						}
					};
					// Here `this` is the manager, because the switch is not inside an anonymous
					// class. Each changed profile is saved separately.
					action.saveSystemProfile(this, loopSessionReference, applicationConfig);
				}
			}

			final AddEditDeleteScheduleResponse suspendResumeScheduleResponse =
					(AddEditDeleteScheduleResponse)internalPortletResponse;
			return suspendResumeScheduleResponse;
		}

		// Dump, sample, license and incident requests are handed to dedicated hooks. Those hooks
		// return the response unchanged in this base unless overridden, and the license and
		// incident hooks are abstract.
		case CreateMemoryDump: {
			final CreateMemoryDumpRequest createMemoryDumpRequest = (CreateMemoryDumpRequest)internalPortletRequest;
			final CreateMemoryDumpResponse createMemoryDumpResponse = (CreateMemoryDumpResponse)internalPortletResponse;
			return handleCreateMemoryDumpRequest(connection, progressInfo, createMemoryDumpRequest,
					createMemoryDumpResponse);
		}

		case CreateThreadDump: {
			final CreateThreadDumpRequest createThreadDumpRequest =
					(CreateThreadDumpRequest)internalPortletRequest;
			final CreateThreadDumpResponse createThreadDumpResponse =
					(CreateThreadDumpResponse)internalPortletResponse;
			return handleCreateThreadDumpRequest(connection, progressInfo, createThreadDumpRequest,
					createThreadDumpResponse);
		}

		case CreateSample: {
			final CreateSampleRequest createSampleRequest = (CreateSampleRequest)internalPortletRequest;
			final CreateSampleResponse createSampleResponse = (CreateSampleResponse)internalPortletResponse;
			return handleCreateSampleRequest(connection, progressInfo, createSampleRequest, createSampleResponse);
		}

		case LicenseEditionId: {
			final LicenseEditionIdRequest licenseEditionIdRequest =
					(LicenseEditionIdRequest)internalPortletRequest;
			final LicenseEditionIdResponse licenseEditionIdResponse =
					(LicenseEditionIdResponse)internalPortletResponse;
			return handleLicenseEditionIdRequest(connection, progressInfo, licenseEditionIdRequest,
					licenseEditionIdResponse);
		}

		case ModifyIncidents: {
			final ModifyIncidentsRequest modifyIncidentsRequest =
					(ModifyIncidentsRequest)internalPortletRequest;
			final ModifyIncidentsResponse modifyIncidentsResponse =
					(ModifyIncidentsResponse)internalPortletResponse;
			return handleModifyIncidentsRequest(connection, progressInfo, modifyIncidentsRequest,
					modifyIncidentsResponse);
		}

		case ApiStringsOfSession: {
			final InternalSessionBasedRequest request = (InternalSessionBasedRequest)internalPortletRequest;

			// Queries with a null connection rather than the one passed to this handler, through
			// the blocking getAvailableAPIs, which logs failures.
			final Collection<String> availableAPIs = getAvailableAPIs(null, new InternalCallExceptionHandler(
					"Requesting available APIs"), request.getSessionReference());
			final ApiStringsOfSessionResponse apiStringsOfSessionResponse =
					(ApiStringsOfSessionResponse)internalPortletResponse;
			apiStringsOfSessionResponse.setApis(availableAPIs);
			return apiStringsOfSessionResponse;
		}

		// Identifiers without a case are logged, and the response is returned unchanged.
		default: {
			log.log(Level.WARNING,
					TextUtils.merge("Unable to handle internal request with id ''{0}''",
							new Object[] { internalIdentifier.toString() }));
			return internalPortletResponse;
		}
		}
	}


	/**
	 * @return The source details for the underlying data access.
	 */
	protected abstract AbstractSourceDetails getSourceDetails();

	/**
	 * Adds the first reference returned by a dialog to the profile's task schedule container and
	 * saves the profile. When saving finishes, the requesting portlet is refreshed. An empty list
	 * or a null first entry, such as a canceled dialog, saves nothing.
	 */
	private void saveSystemProfile(final ArrayList<TaskScheduleReference<?, ?>> addResultList,
			final ApplicationConfig applicationConfig, final String portletId,
			final SessionReference sessionReference) {
		if (!addResultList.isEmpty()) {
			final TaskScheduleReference<?, ?> addedTaskReference = addResultList.get(0);
			if (addedTaskReference != null) {
				final TaskScheduleContainer taskScheduleContainer =
						applicationConfig.getTaskScheduleContainer();
				taskScheduleContainer.add(addedTaskReference);
				final EditSystemProfilePreferencesAction action = new EditSystemProfilePreferencesAction() {
					@Override
					public void actionFinished() {
						final DashboardInterface activeDashboard =
								Client.getDashboardManager().getActiveDashboard();
						// The active dashboard or the portlet may be gone by the time saving
						// finishes. Both are checked before the refresh.
						if (activeDashboard != null) {
							final PortletInterface portletById = activeDashboard.getPortletById(portletId);
							if (portletById != null) {
								Client.getDashboardManager().refreshActiveDashboardData(new RefreshEvent(),
										new PortletInterface[] { portletById });
							}
						}
					}
				};
				action.saveSystemProfile(this, sessionReference, applicationConfig);
			}
		}
	}

	/**
	 * Builds the deletion confirmation text, or returns null when no confirmation is needed. With
	 * one affected measure, the text includes that measure's integrity-check message. With
	 * several, it only gives the count, and it is set only if at least one check reports a
	 * problem.
	 */
	private String getConfirmText(final Map<MeasureReference<?>, ApplicationConfig> measuresToDelete) {
		String confirmText = null;
		if (measuresToDelete.size() > 0) {
			if (measuresToDelete.size() == 1) {
				final MeasureReference<?> measure = measuresToDelete.keySet().iterator().next();
				final ApplicationConfig applicationConfig = measuresToDelete.values().iterator().next();

				// A null result from the integrity check means no confirmation is needed for this
				// measure.
				final String referenceCheckResult = MeasureConfigurationUtils.referentialIntegrityCheck(measure, applicationConfig);
				if (referenceCheckResult != null) {
					confirmText =
							TextUtils.merge("Deleting the Monitors will also remove Measures. Do you really want to" +
									" delete {0} Measures, related detail data will be affected?",
									new Object[] { measuresToDelete.size() })
									+ "\n" + referenceCheckResult;
				}
			} else {
				for (MeasureReference<?> measureReference : measuresToDelete.keySet()) {
					ApplicationConfig applicationConfig = measuresToDelete.get(measureReference);
					String referenceCheckResult = MeasureConfigurationUtils.referentialIntegrityCheck(measureReference, applicationConfig);
					if (referenceCheckResult != null) {
						confirmText =
								TextUtils
										.merge("Deleting the Monitors will also remove Measures. Do you really want to" +
												" delete {0} Measures, related detail data will be affected?",
												new Object[] { measuresToDelete.size() });
					}
				}
			}
		}
		return confirmText;
	}

	/**
	 * Removes the schedules from each profile whose name equals the job's system profile id,
	 * together with any monitor measures that refer to a removed monitor schedule. The container
	 * revision is raised, and each changed profile is saved through its live session reference.
	 */
	private void deleteTasks(Connection connection, DeleteScheduleRequest deleteScheduleRequest,
			final Collection<? extends TaskIdentifier> jobRefs,
			List<ApplicationConfig> allConfigs) {
		for (ApplicationConfig applicationConfig : allConfigs) {
			final TaskScheduleContainer taskScheduleContainer = applicationConfig.getTaskScheduleContainer();
			boolean changed = false;
			for (TaskIdentifier jobRef : jobRefs) {
				if (jobRef.getSystemProfileId().equals(applicationConfig.getName())) {
					// removeTaskReference returns null when the container does not hold the job.
					// changed is set either way, so the profile is still saved with a new
					// revision.
					final TaskScheduleReference<?, ?> removeTaskReference =
							taskScheduleContainer.removeTaskReference(jobRef);
					changed = true;
					taskScheduleContainer.changeRevision();
					if (removeTaskReference != null) {
						// handle any deleted monitor schedules
						String keyId = removeTaskReference.getKeyId();
						// Measures are tied to a monitor schedule through the schedule id in their
						// monitor measure config. Only measures of type MonitorMeasure whose id
						// equals the removed key are cascade-deleted.
						if (keyId != null) {
							if ("MonitorPluginExecutor".equals(((TaskSchedule<?, ?>)removeTaskReference
									.getDataObjectReadOnly())
									.getExecutorId())) {
								// search for measures related to this schedule
								for (Iterator<MeasureReferenceInterface<?>> iterator =
										applicationConfig.getMeasureSubscription().iterator(); iterator
										.hasNext();) {
									MeasureReference<?> measureReference = (MeasureReference<?>) iterator.next();
									if (measureReference != null && measureReference.getMeasure() != null
											&& MeasureType.MonitorMeasure.equals(measureReference.getMeasure()
													.getMeasureType())) {
										if (keyId.equals(((MonitorMeasureConfig)measureReference.getMeasure()
												.getConfig())
												.getMonitorScheduleId())) {
											// related measure found
											applicationConfig.deleteCascade(measureReference);
											// Removing through the iterator keeps the subscription
											// loop valid while elements are deleted.
											iterator.remove();
										}
									}
								}
							}
						}
					} else {
						// When the profile does not hold the schedule, the job center is asked to
						// remove it by key and profile id instead.
						final RemoteJobCenterInterface jobCenter = getJobCenter(connection);
						if (jobCenter != null) {
							jobCenter.removeSchedule(connection, jobRef.getKeyId(), jobRef.getSystemProfileId());
						}
					}
				}
			}
			if (changed) {
				final EditSystemProfilePreferencesAction action = new EditSystemProfilePreferencesAction() {
					@Override
					public void actionFinished() {
						String portletId = deleteScheduleRequest.getPortletId().toString();
						PortletInterface portletById =
								Client.getDashboardManager().getActiveDashboard().getPortletById(portletId);
						if (portletById != null) {
							Client.getDashboardManager().refreshActiveDashboardData(new RefreshEvent(),
									new PortletInterface[] { portletById });
						}
					}
				};
				action
						.saveSystemProfile(this, applicationConfig.getSessionReference(SessionType.live),
								applicationConfig);
			}
		}
	}


	/**
	 * Dry run of the measure cascade in deleteTasks: it returns each affected measure mapped to
	 * its profile and changes nothing. Lookup is by key id alone, without comparing the job's
	 * system profile id with the profile name.
	 */
	private Map<MeasureReference<?>, ApplicationConfig> getMeasuresToDelete(Connection connection,
			final Collection<? extends TaskIdentifier> jobRefs,
			List<ApplicationConfig> allConfigs) {
		final Map<MeasureReference<?>, ApplicationConfig> measuresToDelete =
				new HashMap<MeasureReference<?>, ApplicationConfig>();
		for (ApplicationConfig applicationConfig : allConfigs) {
			final TaskScheduleContainer taskScheduleContainer = applicationConfig.getTaskScheduleContainer();
			for (TaskIdentifier jobRef : jobRefs) {
				final TaskScheduleReference<?, ?> removeTaskReference =
						taskScheduleContainer.get(jobRef.getKeyId());
				if (removeTaskReference != null) {
					// handle any deleted monitor schedules
					final String keyId = removeTaskReference.getKeyId();
					if (keyId != null) {
						if ("MonitorPluginExecutor".equals(((TaskSchedule<?, ?>)removeTaskReference
								.getDataObjectReadOnly())
								.getExecutorId())) {
							// search for measures related to this schedule
							for (Iterator<MeasureReferenceInterface<?>> iterator =
									applicationConfig.getMeasureSubscription().iterator(); iterator
									.hasNext();) {
								MeasureReference<?> measureReference = (MeasureReference<?>) iterator.next();
								if (measureReference != null && measureReference.getMeasure() != null
										&& MeasureType.MonitorMeasure.equals(measureReference.getMeasure()
												.getMeasureType())) {
									// A measure is mapped to the last profile visited that
									// contains it, because put replaces earlier values for the
									// same key.
									if (keyId.equals(((MonitorMeasureConfig)measureReference.getMeasure().getConfig())
											.getMonitorScheduleId())) {
										// related measure found
										measuresToDelete.put(measureReference, applicationConfig);
									}
								}
							}
						}
					}
				}
			}
		}
		return measuresToDelete;
	}

	

	/**
	 * Summarizes a placement result per agent and in total. It opens a result dialog and updates
	 * the status line, both asynchronously on the display thread.
	 */
	private void showHotSensorPlacementResult(String description, HotSensorPlacementResult result) {
		final Map<String, HotSensorPlacementAgentResult> agentSensorPlacementResults =
				result.getAgentSensorPlacementResults();
		final Map<String, String> agentResultStrings = new HashMap<String, String>(agentSensorPlacementResults.size());

		// The total is the number of agent entries, so every agent is counted once whatever its
		// status.
		int agentCountTotal = agentSensorPlacementResults.size();
		int agentCountSuccess = 0;
		int agentCountSkipped = 0;
		int agentCountFailed = 0;
		int agentCountIncomplete = 0;
		int transformationCount = 0;

		for (Map.Entry<String, HotSensorPlacementAgentResult> entry : agentSensorPlacementResults.entrySet()) {
			String agentName = entry.getKey();
			HotSensorPlacementAgentResult agentResult = entry.getValue();

			// The skipped variants with a reason (disconnected, unsupported, unavailable) all
			// increase the same skipped counter, and only the per-agent text tells them apart.
			switch (agentResult.getStatus()) {
			case success: {
				agentResultStrings.put(agentName, "...Success!");
				agentCountSuccess++;
				break;
			}

			case error: {
				agentResultStrings.put(agentName, "...Failed!");
				agentCountFailed++;
				break;
			}

			case incomplete: {
				agentResultStrings.put(agentName, "...Incomplete!");
				agentCountIncomplete++;
				break;
			}

			case skipped: {
				agentResultStrings.put(agentName, "...Skipped!");
				agentCountSkipped++;
				break;
			}
			case skippedDisconnected: {
				agentResultStrings.put(agentName, "...Skipped! (Not Connected)");
				agentCountSkipped++;
				break;
			}
			case skippedDotNet: {
				agentResultStrings.put(agentName, "...Skipped! (not available)");
				agentCountSkipped++;
				break;
			}
			case skippedIBMJVM: {
				agentResultStrings.put(agentName, "...Skipped! (IBM JVM not supported)");
				agentCountSkipped++;
				break;
			}
			case skippedNotAvailable: {
				// Here the text is built from the status itself instead of a fixed message.
				agentResultStrings.put(agentName, "..." + agentResult.getStatus());
				agentCountSkipped++;
				break;
			}
			}

			// Transformations are added up for every agent, including failed and skipped ones.
			transformationCount += agentResult.getCurrentTransformationCount();
		}

		// Example: agents with success, skippedDisconnected and error give "Overall Result:"
		// followed by "3 Agents processed  [1 skipped, 1 succeeded, 0 incomplete, 1 failed]". The
		// two spaces come from the consecutive appends.
		StringBuilder message = new StringBuilder();
		message.append("Overall Result:\n");
		message.append(agentCountTotal);
		message.append(" Agents processed ");
		message.append(" [");
		message.append(agentCountSkipped);
		message.append(" skipped, ");
		message.append(agentCountSuccess);
		message.append(" succeeded, ");
		message.append(agentCountIncomplete);
		message.append(" incomplete, ");
		message.append(agentCountFailed);
		message.append(" failed");
		message.append("]");
		message.append("\n");

		// The dialog gets the full per-agent result map together with the summary built here.
		Client.getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				DialogCenter.openHotSensorPlacementResultDialog(Client.getShell(), message.toString(),
						agentSensorPlacementResults);
			}
		});

		// The status line reports the summed transformation count against the number of successful
		// agents only.
		showHotSensorPlacementStatus(transformationCount, agentCountSuccess);
	}

	/**
	 * Both this error dialog and the status line below go through the display's asyncExec, so they
	 * can be called from worker threads.
	 */
	private void showHotSensorPlacementError(final String errorMessage) {
		Client.getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				DialogCenter.openError(errorMessage, Client.getActiveShell());
			}
		});
	}

	private void showHotSensorPlacementStatus(final int transformationCount, final int agentCountSuccess) {
		Client.getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				Client.setStatusLineMessage("Hot Sensor Placement performed " + transformationCount + " Sensors on "
						+ agentCountSuccess + " agents");
			}
		});
	}

	// --- Interactive Request Handling ---//

	protected InteractivePortletResponse
			handleInteractivePortletRequest(ProgressInfoInterface progressInfo,
					PortletTypeInterface portletType, InteractivePortletRequest interactivePortletRequest,
					InteractivePortletResponse interactivePortletResponse) {

		// This base handles no interactive identifier. Each one is logged and the response is
		// returned unchanged, so subclasses override this method to support them.
		final InteractiveRequestResponseIdentifier interactiveIdentifier =
				interactivePortletRequest.getIdentifier();

		log.log(Level.WARNING,
				TextUtils.merge("Unable to handle ui request with id ''{0}''",
						new Object[] { interactiveIdentifier.toString() }));
		return interactivePortletResponse;
	}


	// --- Custom Request Handling ---//

	protected CustomPortletResponse handleCustomPortletRequest(Connection connection,
			ProgressInfoInterface progressInfo, PortletTypeInterface portletType,
			CustomPortletRequest customPortletRequest, CustomPortletResponse customPortletResponse) {
		// Custom requests pass through unchanged unless a subclass overrides this hook.
		return customPortletResponse;
	}

	/**
	 * The dump and sample hooks return the given response unchanged in this base.
	 */
	protected CreateMemoryDumpResponse handleCreateMemoryDumpRequest(Connection connection,
			ProgressInfoInterface progressInfo, CreateMemoryDumpRequest createMemoryDumpRequest,
			CreateMemoryDumpResponse createMemoryDumpResponse) {
		return createMemoryDumpResponse;
	}

	protected CreateThreadDumpResponse handleCreateThreadDumpRequest(Connection connection,
			ProgressInfoInterface progressInfo, CreateThreadDumpRequest createThreadDumpRequest,
			CreateThreadDumpResponse createThreadDumpResponse) {
		return createThreadDumpResponse;
	}

	protected CreateSampleResponse handleCreateSampleRequest(Connection connection,
			ProgressInfoInterface progressInfo, CreateSampleRequest createSampleRequest,
			CreateSampleResponse createSampleResponse) {
		return createSampleResponse;
	}


	// --- Preference Handling ---//

	public void fetchSystemProfilePreferencesSet(final CallListener<SystemProfilePreferencesSet> callListener,
			final SessionReference sessionReference, boolean runnableInBackground) {
		// Schedules a job that calls the abstract hook with a null connection and a new exception
		// handler, passing the job's progress monitor through.
		AsyncCallJob<SystemProfilePreferencesSet> job = new AsyncCallJob<SystemProfilePreferencesSet>(getAlias(),
				"Requesting system preferences", callListener, runnableInBackground) {
			@Override
			protected SystemProfilePreferencesSet execute(IProgressMonitor progressMonitor) {
				return fetchSystemProfilePreferencesSet(null, sessionReference, new InternalCallExceptionHandler(
						"Requesting system preferences"), progressMonitor);
			}

			// A null result is taken to mean the dashlet's session no longer exists, and a warning
			// is shown on the display thread. The listener has already been told by
			// super.jobFinished.
			@Override
			public void jobFinished(Object owner, SystemProfilePreferencesSet result) {
				super.jobFinished(owner, result);
				if (result == null) {
					Client.runInDisplayThread(new Runnable() {

						public void run() {
							DialogCenter
									.openWarning("The Session for this Dashlet does no longer exist. Please select an new Data Source.");
						}
					}, true);
				}

			}
		};
		job.scheduleServerCallJob();
	}

	/**
	 * Returns null when the preferences cannot be loaded; the asynchronous wrapper above relies on
	 * that to warn the user.
	 */
	protected abstract SystemProfilePreferencesSet fetchSystemProfilePreferencesSet(Connection connection,
			SessionReference sessionReference, ExceptionHandlerInterface exceptionHandler,
			IProgressMonitor progressMonitor);

	@Override
	public final void getDashboardConfiguration(CallListener<DashboardConfig> callListener,
			final String dashboardName, final DashboardLocation location) {
		// The job passes itself as the exception handler, so failures inside the hook are reported
		// through the job to the call listener.
		AsyncCallJob<DashboardConfig> job = new AsyncCallJob<DashboardConfig>(getAlias(),
				"Requesting dashboard configuration", callListener) {
			@Override
			protected DashboardConfig execute() {
				return getDashboardConfiguration(null, this, dashboardName, location);
			}
		};
		job.scheduleServerCallJob();
	}

	/**
	 * Blocking variant that logs failures and returns whatever the hook returns, null in this
	 * base.
	 */
	public final DashboardConfig getDashboardConfiguration(String dashboardName, DashboardLocation location) {
		checkThreadAccess();
		return getDashboardConfiguration(null, new InternalCallExceptionHandler("Requesting dashboard configuration"),
				dashboardName, location);
	}

	/**
	 * Returns the dashboard configuration by the given name resp. location.
	 */
	protected DashboardConfig getDashboardConfiguration(Connection connection,
			ExceptionHandlerInterface exceptionHandler, String dashboardName, DashboardLocation location) {
		// This base has no dashboard store, so every lookup returns null.
		return null;
	}


	// --- Dashboard Configuration Handling ---//

	public final void getAvailableDashboardInfos(CallListener<List<AbstractDashboardPartInfo>> callListener) {
		// Asynchronous listing of dashboard infos with a null connection. In this base the
		// listener receives an empty list.
		AsyncCallJob<List<AbstractDashboardPartInfo>> job = new AsyncCallJob<List<AbstractDashboardPartInfo>>(
				getAlias(), "Requesting dashboard infos", callListener) {
			@Override
			protected List<AbstractDashboardPartInfo> execute() {
				return getAvailableDashboardInfos(null, this);
			}
		};
		job.scheduleServerCallJob();
	}

	/**
	 * Returns all available dashboard infos (without the actual view).
	 */
	protected List<AbstractDashboardPartInfo> getAvailableDashboardInfos(Connection connection,
			ExceptionHandlerInterface exceptionHandler) {
		return new ArrayList<AbstractDashboardPartInfo>(0);
	}

	@Override
	public final void deleteDashboards(CallListener<Boolean> callListener,
			final List<DashboardStorageEntry> storageEntries, boolean runnableInBackground) {
		// Passes runnableInBackground to the job, unlike the other dashboard jobs, which use the
		// constructor without it.
		AsyncCallJob<Boolean> job = new AsyncCallJob<Boolean>(getAlias(), "Deleting dashboards", callListener,
				runnableInBackground) {
			@Override
			protected Boolean execute() {
				return deleteDashboards(null, this, storageEntries);
			}
		};
		job.scheduleServerCallJob();
	}

	/**
	 * @return true if the dashboards were deleted
	 */
	protected boolean deleteDashboards(Connection connection, ExceptionHandlerInterface exceptionHandler,
			List<DashboardStorageEntry> storageEntries) {
		// Reports false, nothing deleted, unless a subclass overrides it.
		return false;
	}

	/**
	 * @param location the custom location for the stored dashboard
	 */
	@Override
	public final void storeDashboardConfiguration(CallListener<Boolean> callListener,
			final DashboardConfig dashboardConfig, final String newName, final DashboardLocation location) {
		// The job snapshots the final arguments; the hook decides what newName and location mean.
		AsyncCallJob<Boolean> job = new AsyncCallJob<Boolean>(getAlias(), "Saving dashboard", callListener) {
			@Override
			protected Boolean execute() {
				return storeDashboardConfiguration(null, this, dashboardConfig, newName, location);
			}
		};
		job.scheduleServerCallJob();
	}

	/**
	 * @param location the custom location for the stored dashboard
	 */
	protected boolean storeDashboardConfiguration(Connection connection, ExceptionHandlerInterface exceptionHandler,
			DashboardConfig dashboardConfig, String newName, DashboardLocation location) {
		return false;
	}

	/**
	 * @param location the custom location for the stored dashboard
	 */
	@Override
	public final void getDashboardConfigurationStorageState(CallListener<Integer> callListener,
			final String dashboardName, final UUID dashboardTimestampId, final DashboardLocation location) {
		// Hands the stored timestamp id to the hook so it can compare it with the stored state.
		AsyncCallJob<Integer> job = new AsyncCallJob<Integer>(getAlias(), "Saving dashboard", callListener) {
			@Override
			protected Integer execute() {
				return getDashboardConfigurationStorageState(null, this, dashboardName, dashboardTimestampId,
						location);
			}
		};
		job.scheduleServerCallJob();
	}

	/**
	 * @param location the custom location for the stored dashboard
	 */
	protected int getDashboardConfigurationStorageState(Connection connection,
			ExceptionHandlerInterface exceptionHandler, String dashboardName, UUID dashboardTimestampId,
			DashboardLocation location) {
		// Returns 0 in this base, whatever the arguments are.
		return 0;
	}


	// --- Session Handling ---//

	/**
	 * @param sessionsToDelete list of sessions to delete
	 */
	@Override
	public final void deleteSessions(CallListener<List<SessionReference>> callListener,
			final List<SessionReference> sessionsToDelete, boolean runnableInBackground) {
		// The listener receives the list returned by the hook, which is empty in this base.
		AsyncCallJob<List<SessionReference>> job = new AsyncCallJob<List<SessionReference>>(getAlias(),
				"Deleting sessions", callListener, runnableInBackground) {
			@Override
			protected List<SessionReference> execute() {
				return deleteSessions(null, this, sessionsToDelete);
			}
		};
		job.scheduleServerCallJob();
	}

	/**
	 * @param sessionsToDelete list of sessions to delete
	 * @return the deleted sessions
	 */
	protected List<SessionReference> deleteSessions(Connection connection, ExceptionHandlerInterface exceptionHandler,
			List<SessionReference> sessionsToDelete) {
		return new ArrayList<SessionReference>(0);
	}

	public void renameSession(VoidCallListener callListener, final SessionReference sessionReference,
			boolean runnableInBackground) {
		// The job gets an empty VoidCallListener, and the caller's listener is passed to the hook
		// instead. Completion is therefore signaled by the hook, not by the job finishing.
		AsyncCallJob<Object> job = new AsyncCallJob<Object>(getAlias(), "Renaming session", new VoidCallListener(),
				runnableInBackground) {
			@Override
			protected Object execute() {
				renameSession(null, this, sessionReference, callListener);
				return null;
			}
		};
		job.scheduleServerCallJob();
	}

	protected void renameSession(Connection connection, ExceptionHandlerInterface exceptionHandler,
			SessionReference sessionReference, VoidCallListener callListener) {
	}

	public void modifySession(VoidCallListener callListener, final SessionReference sessionReference,
			boolean runnableInBackground, final EditStoredSessionRequest.ModificationAbility modificationAbility) {
		// Uses the same split as renameSession: the job has its own empty listener, and the
		// caller's listener and modification ability go to the hook.
		AsyncCallJob<Object> job = new AsyncCallJob<Object>(getAlias(), "Editing stored session",
				new VoidCallListener(), runnableInBackground) {
			@Override
			protected Object execute() {
				modifySession(null, this, sessionReference, callListener, modificationAbility);
				return null;
			}
		};
		job.scheduleServerCallJob();
	}

	protected void modifySession(Connection connection, ExceptionHandlerInterface exceptionHandler,
			SessionReference sessionReference, VoidCallListener callListener,
			EditStoredSessionRequest.ModificationAbility modificationAbility) {
	}

	public void sendModifiedSessions(VoidCallListener callListener, final Collection<StoredSessionMetaData> metaData,
			boolean runnableInBackground) {
		// The whole metadata collection is passed to the hook in one call.
		AsyncCallJob<Object> job = new AsyncCallJob<Object>(getAlias(), "Editing stored session",
				new VoidCallListener(), runnableInBackground) {
			@Override
			protected Object execute() {
				sendModifiedSessions(null, this, metaData, callListener);
				return null;
			}
		};
		job.scheduleServerCallJob();
	}

	protected void sendModifiedSessions(Connection connection, ExceptionHandlerInterface exceptionHandler,
			Collection<StoredSessionMetaData> metaData, VoidCallListener callListener) {
	}

	@Override
	public final void getSystemProfiles(CallListener<List<ApplicationConfig>> callListener,
			boolean runnableInBackground) {
		// Schedules a job that returns every profile the hook provides, an empty list in this
		// base.
		AsyncCallJob<List<ApplicationConfig>> job = new AsyncCallJob<List<ApplicationConfig>>(getAlias(),
				"Requesting system profiles", callListener, runnableInBackground) {
			@Override
			protected List<ApplicationConfig> execute() {
				return getSystemProfiles(null, this);
			}
		};
		job.scheduleServerCallJob();
	}

	protected List<ApplicationConfig> getSystemProfiles(Connection connection,
			ExceptionHandlerInterface exceptionHandler) {
		return new ArrayList<ApplicationConfig>(0);
	}

	@Override
	public void getSystemProfiles(CallListener<List<ApplicationConfig>> callListener,
			final List<SessionReference> sessionReferences, boolean runnableInBackground) {
		// Unlike the method above, this is not final and forwards the references to the
		// collection-based hook.
		AsyncCallJob<List<ApplicationConfig>> job = new AsyncCallJob<List<ApplicationConfig>>(getAlias(),
				"Requesting system profiles", callListener, runnableInBackground) {
			@Override
			protected List<ApplicationConfig> execute() {
				return getSystemProfiles(null, this, sessionReferences);
			}
		};
		job.scheduleServerCallJob();
	}

	@Override
	public final void getSystemProfile(CallListener<ApplicationConfig> callListener,
			final SessionReference sessionReference, boolean runnableInBackground) {
		// The listener receives null in this base, because the exception-handler hook returns
		// null.
		AsyncCallJob<ApplicationConfig> job = new AsyncCallJob<ApplicationConfig>(getAlias(),
				"Requesting system profile", callListener, runnableInBackground) {
			@Override
			protected ApplicationConfig execute() {
				return getSystemProfile(null, this, sessionReference);
			}
		};
		job.scheduleServerCallJob();
	}

	@Override
	public final void getAgentGroupConfigs(CallListener<Collection<AgentGroupReference>> callListener,
			final SessionReference sessionReference, final String[] agentGroupIds, boolean runnableInBackground) {
		// The id array selects specific agent groups; the overload below without ids calls the
		// abstract hook.
		AsyncCallJob<Collection<AgentGroupReference>> job = new AsyncCallJob<Collection<AgentGroupReference>>(
				getAlias(),
				"Requesting Agent Groups", callListener, runnableInBackground) {
			@Override
			protected Collection<AgentGroupReference> execute() {
				return getAgentGroupConfigs(null, this, sessionReference, agentGroupIds);
			}
		};
		job.scheduleServerCallJob();
	}

	@Override
	public void getAgentGroupConfigs(CallListener<Collection<AgentGroupReference>> callListener,
			final SessionReference sessionReference, boolean runnableInBackground) {
		AsyncCallJob<Collection<AgentGroupReference>> job = new AsyncCallJob<Collection<AgentGroupReference>>(
				getAlias(), "Requesting Agent Groups", callListener, runnableInBackground) {
			@Override
			protected Collection<AgentGroupReference> execute() {
				return getAgentGroupConfigs(null, this, sessionReference);
			}
		};
		job.scheduleServerCallJob();
	}

	/**
	 * Returns null without a server call when the reference is null. Case code relies on null
	 * meaning no profile.
	 */
	protected final ApplicationConfig getSystemProfile(Connection connection, SessionReference sessionReference) {
		checkThreadAccess();
		if (sessionReference == null) {
			return null;
		}
		return getSystemProfile(connection, new InternalCallExceptionHandler("Requesting system profile"),
				sessionReference);
	}

	/**
	 * Blocking wrapper; failures are logged by the handler rather than thrown.
	 */
	protected final List<ApplicationConfig> getSystemProfiles(Connection connection,
			Collection<SessionReference> sessionReferences) {
		checkThreadAccess();
		return getSystemProfiles(connection, new InternalCallExceptionHandler("Requesting system profiles"),
				sessionReferences);
	}

	protected final Collection<AgentGroupReference> getAgentGroupConfigs(Connection connection,
			SessionReference sessionReference, String[] agentGroupConfigUUIDs) {
		checkThreadAccess();
		return getAgentGroupConfigs(connection, new InternalCallExceptionHandler("Requesting Agent Groups"),
				sessionReference, agentGroupConfigUUIDs);
	}

	protected final Collection<AgentGroupReference> getAgentGroupConfigs(Connection connection,
			SessionReference sessionReference) {
		checkThreadAccess();
		return getAgentGroupConfigs(connection, new InternalCallExceptionHandler("Requesting Agent Groups"),
				sessionReference);
	}

	/**
	 * Turns handler-reported failures into exceptions. After the hook returns, the throwable
	 * recorded by the handler, if any, is rethrown. The result is returned only when no failure
	 * was reported, and in this base it is null.
	 */
	protected final HotSensorPlacementResult performHotSensorPlacement(Connection connection,
			List<AgentInfo> agents, ProgressInfoInterface progressInfo) throws Throwable {
		checkThreadAccess();
		InternalCallExceptionHandler callListener =
				new InternalCallExceptionHandler("Performing hot sensor placement");
		HotSensorPlacementResult result =
				performHotSensorPlacement(connection, callListener, agents, progressInfo);
		final Throwable latestThrowable = callListener.getThrowable();
		if (latestThrowable != null) {
			throw latestThrowable;
		}
		return result;
	}

	/**
	 * Returns an empty collection in this base for any id array.
	 */
	protected Collection<AgentGroupReference> getAgentGroupConfigs(Connection connection,
			ExceptionHandlerInterface exceptionHandler, SessionReference sessionReference, String[] agentGroupConfigUUIds) {
		return new ArrayList<AgentGroupReference>(0);
	}

	/**
	 * Abstract because every subclass has to supply agent groups for a session.
	 */
	protected abstract Collection<AgentGroupReference> getAgentGroupConfigs(Connection connection,
			ExceptionHandlerInterface exceptionHandler, SessionReference sessionReference);

	/**
	 * Returns null in this base; the cases in the internal handler treat null as a missing
	 * profile.
	 */
	protected ApplicationConfig getSystemProfile(Connection connection, ExceptionHandlerInterface exceptionHandler,
			SessionReference sessionReference) {
		return null;
	}

	protected List<ApplicationConfig> getSystemProfiles(Connection connection,
			ExceptionHandlerInterface exceptionHandler, Collection<SessionReference> sessionReferences) {
		return new ArrayList<ApplicationConfig>(0);
	}

	protected HotSensorPlacementResult performHotSensorPlacement(Connection connection,
			ExceptionHandlerInterface exceptionHandler, List<AgentInfo> agents, ProgressInfoInterface progressInfo) {
		return null;
	}


	// --- Measure Request Handling ---//
	/**
	 * Discover the measures from a session that are useable in a Dashlet.
	 * 
	 * @param callListener callback to handle the measures
	 */
	public final void getMeasures(CallListener<Collection<MeasureReference<?>>> callListener,
			final SessionReference sessionReference, final boolean includeDynamicMeasures) {
		// Asynchronous measure discovery. The flag is forwarded to the hook, which returns null in
		// this base.
		AsyncCallJob<Collection<MeasureReference<?>>> job =
				new AsyncCallJob<Collection<MeasureReference<?>>>(getAlias(), "Requesting measures", callListener) {
					@Override
					protected Collection<MeasureReference<?>> execute() {
						return getMeasures(null, this, sessionReference, includeDynamicMeasures);
					}
				};
		job.scheduleServerCallJob();
	}

	/**
	 * Discover the measures from a session that are useable in a Dashlet.
	 */
	protected Collection<MeasureReference<?>> getMeasures(Connection connection,
			ExceptionHandlerInterface exceptionHandlerInterface, SessionReference sessionReference,
			boolean includeDynamicMeasures) {
		return null;
	}

	/**
	 * Discover the dynamic measures from a session that are useable in a Dashlet.
	 * 
	 * @param callListener callback to handle the measures
	 */
	public void getDynamicMeasures(CallListener<Collection<MeasureReference<?>>> callListener,
			final SessionReference sessionReference) {
		AsyncCallJob<Collection<MeasureReference<?>>> job =
				new AsyncCallJob<Collection<MeasureReference<?>>>(getAlias(), "Requesting dynamic measures",
						callListener) {
					@Override
					protected Collection<MeasureReference<?>> execute() {
						return getDynamicMeasures(null, this, sessionReference);
					}
				};
		job.scheduleServerCallJob();
	}

	protected Collection<MeasureReference<?>> getDynamicMeasures(Connection connection,
			ExceptionHandlerInterface exceptionHandler, SessionReference sessionReference) {
		return null;
	}

	/**
	 * Overload taking a parent measure UUID and returning identifiers instead of references; null
	 * in this base.
	 */
	protected Collection<UniqueMeasureIdentifier> getDynamicMeasures(Connection connection,
			ExceptionHandlerInterface exceptionHandler, SessionReference sessionReference,
			UUID parentMeasureUuid) {
		return null;
	}

	public void getMeasureCount(final CallListener<Long> callListener) {

	}


	// --- System Profile Storing ---//

	public void storeSystemProfile(CallListener<Integer> callListener, final SessionReference sessionReference,
			final ApplicationConfig systemProfile, boolean runnableInBackground) {
		// Asynchronous save. The listener receives the hook's Integer result.
		AsyncCallJob<Integer> job = new AsyncCallJob<Integer>(getAlias(), "Saving system profile", callListener,
				runnableInBackground) {
			@Override
			protected Integer execute() {
				return storeSystemProfile(null, this, sessionReference, systemProfile);
			}
		};
		job.scheduleServerCallJob();
	}

	protected Integer storeSystemProfile(Connection connection, ExceptionHandlerInterface exceptionHandler,
			SessionReference sessionReference, ApplicationConfig systemProfile) {
		// Returns the constant 2 without contacting anything.
		return 2;
	}

	// --- Agent Request Handling ---//

	public final void getLiveConnectedAgents(CallListener<Collection<AgentInfo>> callListener,
			SessionReference sessionReference, boolean includeDisconnected, boolean runnableInBackground) {
		// Live lookup: liveConnected is true, and the caller chooses whether disconnected agents
		// are included.
		getAgentInfos(callListener, sessionReference, true, includeDisconnected, runnableInBackground);
	}

	public final void getAgentsFromSession(CallListener<Collection<AgentInfo>> callListener,
			SessionReference sessionReference, boolean runnableInBackground) {
		// Session lookup: liveConnected is false and disconnected agents are always included.
		getAgentInfos(callListener, sessionReference, false, true, runnableInBackground);
	}

	private void getAgentInfos(CallListener<Collection<AgentInfo>> callListener,
			final SessionReference sessionReference, final boolean liveConnected,
			final boolean includeDisconnected, boolean runnableInBackground) {
		// Shared by both public agent queries; only the two flags differ.
		AsyncCallJob<Collection<AgentInfo>> job = new AsyncCallJob<Collection<AgentInfo>>(getAlias(),
				"Requesting agents", callListener, runnableInBackground) {
			@Override
			protected Collection<AgentInfo> execute() {
				return getAgentInfos(null, this, sessionReference, liveConnected, includeDisconnected);
			}
		};
		job.scheduleServerCallJob();
	}

	/**
	 * Blocking wrapper used by the internal request handler for connected and disconnected agents.
	 */
	protected final Collection<AgentInfo> getAgentInfos(Connection connection, SessionReference sessionReference,
			boolean liveConnected, boolean includeDisconnected) {
		checkThreadAccess();
		return getAgentInfos(connection, new InternalCallExceptionHandler("Requesting agents"), sessionReference,
				liveConnected, includeDisconnected);
	}

	/**
	 * Discovers all available agents.
	 */
	protected Collection<AgentInfo> getAgentInfos(Connection connection,
			ExceptionHandlerInterface exceptionHandler, SessionReference sessionReference, boolean liveConnected,
			boolean includeDisconnected) {
		// Returns an empty list in this base.
		return new ArrayList<AgentInfo>(0);
	}


	// --- Session Request Handling ---//

	/**
	 * Discover all sessions at once.
	 */
	public final void getSessionReferences(CallListener<List<SessionReference>> callListener,
			boolean runnableInBackground) {
		AsyncCallJob<List<SessionReference>> job = new AsyncCallJob<List<SessionReference>>(getAlias(),
				"Requesting sessions", callListener, runnableInBackground) {
			@Override
			protected List<SessionReference> execute() {
				// Passes null for both session type and stored session type to ask for all
				// sessions.
				return getSessionReferences(null, this, null, null);
			}
		};
		job.scheduleServerCallJob();
	}

	/**
	 * Discover sessions with a SessionType.
	 */
	public void getSessionReferences(CallListener<List<SessionReference>> callListener,
			final SessionType sessionType, final SessionMetaDataInterface.StoredSessionType storedSessionType,
			boolean runnableInBackground) {
		AsyncCallJob<List<SessionReference>> job = new AsyncCallJob<List<SessionReference>>(getAlias(),
				"Requesting sessions", callListener, runnableInBackground) {
			@Override
			protected List<SessionReference> execute() {
				return getSessionReferences(null, this, sessionType, storedSessionType);
			}
		};
		job.scheduleServerCallJob();
	}

	@Override
	public void getSessionReferences(CallListener<List<SessionReference>> callListener, SessionType sessionType,
			boolean runnableInBackground) {
		// Delegates with a null stored session type.
		getSessionReferences(callListener, sessionType, null, runnableInBackground);
	}

	/**
	 * Overloads that take a Connection check the thread and end in the protected hook with a new
	 * logging handler. The others forward with a null connection.
	 */
	public final List<SessionReference> getSessionReferences(Connection connection, SessionType sessionType) {
		checkThreadAccess();
		return getSessionReferences(connection, sessionType, null);
	}

	public final List<SessionReference> getSessionReferences(Connection connection, SessionType sessionType,
			SessionMetaDataInterface.StoredSessionType storedSessionType) {
		checkThreadAccess();
		return getSessionReferences(connection, new InternalCallExceptionHandler("Requesting sessions"), sessionType,
				storedSessionType);
	}

	/**
	 * Resolves to the (Connection, SessionType) overload with a null type.
	 */
	public final List<SessionReference> getSessionReferences(Connection connection) {
		return getSessionReferences(connection, null);
	}

	public final List<SessionReference> getSessionReferences(SessionType sessionType) {
		return getSessionReferences(null, sessionType);
	}

	public final List<SessionReference> getSessionReferences(SessionType sessionType,
			SessionMetaDataInterface.StoredSessionType storedSessionType) {
		return getSessionReferences(null, sessionType, storedSessionType);
	}

	/**
	 * The cast chooses the Connection-first overload, because a bare null first argument could
	 * also match the overload taking a SessionType first.
	 */
	public final List<SessionReference> getSessionReferences() {
		return getSessionReferences((Connection)null, null);
	}

	/**
	 * Discover sessions with a SessionType.
	 */
	protected List<SessionReference> getSessionReferences(Connection connection,
			ExceptionHandlerInterface exceptionHandler, SessionType sessionType,
			SessionMetaDataInterface.StoredSessionType storedSessionType) {
		return new ArrayList<SessionReference>(0);
	}

	/**
	 * Blocking wrapper; failures are logged and the hook's result is returned, an empty list in
	 * this base.
	 */
	public final Collection<StoredSessionMetaData> getStoredSessions(Connection connection) {
		checkThreadAccess();
		return getStoredSessions(connection, new InternalCallExceptionHandler("Requesting stored sessions"));
	}

	/**
	 * @return the stored session metadata
	 */
	protected Collection<StoredSessionMetaData> getStoredSessions(Connection connection,
			ExceptionHandlerInterface exceptionHandler) {
		return new ArrayList<StoredSessionMetaData>(0);
	}


	// --- Update Check Handling ---//

	/**
	 * @return true if a newer plugin version is available; false by default
	 */
	public boolean isNewPluginAvailable() {
		// Always reports false unless overridden.
		return false;
	}


	// --- Classes Request Handling ---//

	/**
	 * Returns all available classes.
	 */
	public final void browseClasses(CallListener<List<MetaClassBrowserInfo>> callListener,
			Collection<AgentMatching> agentMatchingGroups, boolean runnableInBackground) {
		AsyncCallJob<List<MetaClassBrowserInfo>> job = new AsyncCallJob<List<MetaClassBrowserInfo>>(getAlias(),
				"Requesting classes", callListener, runnableInBackground) {
			@Override
			protected List<MetaClassBrowserInfo> execute(IProgressMonitor monitor) {
				// The job's Eclipse progress monitor is wrapped into the client's progress
				// interface, with 100 passed as given.
				return browseClasses(null, this, new ProgressMonitorWrapper(monitor, 100), agentMatchingGroups);
			}
		};
		job.scheduleServerCallJob();
	}

	/**
	 * Returns all available classes.
	 */
	public final List<MetaClassBrowserInfo> browseClasses(ProgressInfoInterface progressInfo,
			Collection<AgentMatching> agentMatchingGroups) {
		// Blocking variant with the caller's progress info and a null connection.
		checkThreadAccess();
		return browseClasses(null, new InternalCallExceptionHandler("Requesting classes"), progressInfo,
				agentMatchingGroups);
	}

	/**
	 * Returns all available classes.
	 */
	protected List<MetaClassBrowserInfo> browseClasses(Connection connection,
			ExceptionHandlerInterface exceptionHandler, ProgressInfoInterface progressInfo,
			Collection<AgentMatching> agentMatchingGroups) {
		return new ArrayList<MetaClassBrowserInfo>(0);
	}


	// --- Session Exporting/Importing ---//

	public Collection<StoredSessionMetaData> importSession(IProgressMonitor progressMonitor, File sessionFile,
			Collection<SessionImportElement> importElements, SessionUtils.ImportVersion importVersion) {
		// Blocking import that logs failures, with the connection left to the abstract hook.
		checkThreadAccess();
		ExceptionHandlerInterface exceptionHandler = new InternalCallExceptionHandler("Importing Session");
		return importSession(progressMonitor, exceptionHandler, sessionFile, importElements, importVersion);
	}

	/**
	 * Returns metadata of imported sessions.
	 * 
	 * @param sessionFile the archived session file
	 */
	protected abstract Collection<StoredSessionMetaData> importSession(IProgressMonitor progressMonitor,
			ExceptionHandlerInterface exceptionHandler, File sessionFile,
			Collection<SessionImportElement> importElements, SessionUtils.ImportVersion importVersion);

	/**
	 * Asynchronous export. The job's progress monitor is wrapped and passed to the hook with a
	 * null connection, and the listener receives the exported file.
	 */
	public final void exportSessions(CallListener<File> callListener, final Collection<SessionReference> sessionReferences,
			final ExecPathSelector execPathSelector, final String fileName, final String sessionName,
			final String sessionDescription) {
		final AsyncCallJob<File> job = new AsyncCallJob<File>(getAlias(), "Exporting Session", callListener) {
			@Override
			protected File execute(IProgressMonitor monitor) {
				return exportSessions(null, this, new ProgressMonitorWrapper(monitor, 100), sessionReferences,
						execPathSelector, fileName, sessionName, sessionDescription);
			}
		};
		job.scheduleServerCallJob();
	}

	public final File exportSessions(ProgressInfoInterface progressInfo, ExceptionHandlerInterface exceptionHandler,
			Collection<SessionReference> sessionReferences, ExecPathSelector execPathSelector, String fileName,
			String sessionName, String sessionDescription) {
		checkThreadAccess();
		// A null handler is replaced by a logging one, so the hook always receives a handler.
		if (exceptionHandler == null) {
			exceptionHandler = new InternalCallExceptionHandler("Exporting Session");
		}
		return exportSessions(null, exceptionHandler, progressInfo, sessionReferences, execPathSelector, fileName,
				sessionName, sessionDescription);
	}

	/**
	 * @param sessionReferences the references of the sessions to export
	 * @param fileName the file name of the Session file to write
	 * @param sessionName the name of the Session file to write
	 * @param sessionDescription the description of the Session file to write
	 * @return the exported Session file; clean it up via {@link #exportSessionsFinished(File)}.
	 */
	protected File exportSessions(Connection connection, ExceptionHandlerInterface exceptionHandler,
			ProgressInfoInterface progressInfo, Collection<SessionReference> sessionReferences,
			ExecPathSelector execPathSelector, String fileName, String sessionName, String sessionDescription) {
		return null;
	}

	/**
	 * Cleanup for sessionFile on client side. This method has to be called after the sessionFile is persisted.
	 * 
	 * @param sessionFile the sessionFile returned via
	 *            {@link #exportSessions(ProgressInfoInterface, ExceptionHandlerInterface, Collection, ExecPathSelector, String, String, String)}
	 */
	public final void exportSessionsFinished(File sessionFile) {
		// Blocking cleanup that logs failures. In this base the hook does nothing.
		checkThreadAccess();
		exportSessionsFinished(null, new InternalCallExceptionHandler("Cleanup Exported Session"), sessionFile);
	}

	/**
	 * This method has to be called after the sessionFile is persisted.
	 */
	protected void exportSessionsFinished(Connection connection, ExceptionHandlerInterface exceptionHandler,
			File sessionFile) {
	}


	// --- Session File Handling ---//

	public final void streamFile(File sourceFile, File targetFile, ProgressInfoInterface progressInfo) {
		// The overload called here runs the thread check a second time; both checks pass off the
		// UI thread.
		checkThreadAccess();
		streamFile(new InternalCallExceptionHandler("Streaming File"), sourceFile, targetFile, progressInfo);
	}

	/**
	 * Forwards with a null connection; the hook does nothing in this base.
	 */
	public final void streamFile(ExceptionHandlerInterface exceptionHandler, File sourceFile, File targetFile,
			ProgressInfoInterface progressInfo) {
		checkThreadAccess();
		streamFile(null, exceptionHandler, sourceFile, targetFile, progressInfo);
	}

	protected void streamFile(Connection connection, ExceptionHandlerInterface exceptionHandler, File sourceFile,
			File targetFile, ProgressInfoInterface progressInfo) {
	}


	// --- Agent Browser Request Handling ---//

	/**
	 * Determine the browser information from a session.
	 */
	public final void getAgentBrowserInfo(CallListener<AgentBrowserInfo> callListener,
			final SessionReference sessionReference) {
		AsyncCallJob<AgentBrowserInfo> job = new AsyncCallJob<AgentBrowserInfo>(getAlias(),
				"Requesting agent browser infos", callListener) {
			@Override
			protected AgentBrowserInfo execute(IProgressMonitor monitor) {
				// Calls the remote hook directly, with the job as exception handler.
				return getAgentBrowserInfoRemote(null, this, sessionReference);
			}
		};
		job.scheduleServerCallJob();
	}

	/**
	 * Determine the browser information from a session.
	 */
	public final AgentBrowserInfo getAgentBrowserInfo(Connection connection,
			ExceptionHandlerInterface exceptionHandler, final SessionReference sessionReference) {
		// Blocking variant that uses the caller's handler and connection without wrapping them.
		checkThreadAccess();
		return getAgentBrowserInfoRemote(connection, exceptionHandler, sessionReference);
	}

	/**
	 * Determine the browser information from a session.
	 */
	protected AgentBrowserInfo getAgentBrowserInfoRemote(Connection connection,
			ExceptionHandlerInterface exceptionHandler, SessionReference sessionReference) {
		// Returns a new empty AgentBrowserInfo instead of null in this base.
		return new AgentBrowserInfo();
	}


	// --- API Request Handling ---//

	/**
	 * Determine the APIs from a session.
	 */
	public final void getAvailableAPIs(CallListener<Collection<String>> callListener,
			final SessionReference sessionReference) {
		// Passes true where the other job constructors take runnableInBackground.
		AsyncCallJob<Collection<String>> job = new AsyncCallJob<Collection<String>>(getAlias(),
				"Requesting available APIs", callListener, true) {
			@Override
			protected Collection<String> execute() {
				return getAvailableAPIsRemote(null, this, sessionReference);
			}
		};
		job.scheduleServerCallJob();
	}

	/**
	 * Determine the APIs from a session.
	 */
	public final Collection<String> getAvailableAPIs(Connection connection,
			ExceptionHandlerInterface exceptionHandler, final SessionReference sessionReference) {
		// Blocking variant; the internal request handler calls it with a null connection.
		checkThreadAccess();
		return getAvailableAPIsRemote(connection, exceptionHandler, sessionReference);
	}

	/**
	 * Determine the APIs from a session.
	 */
	protected Collection<String> getAvailableAPIsRemote(Connection connection,
			ExceptionHandlerInterface exceptionHandler, SessionReference sessionReference) {
		return new ArrayList<String>(0);
	}


	/**
	 * The job returns true without using the bundle, and runnableInBackground is not passed to the
	 * job.
	 */
	public void isSystemBundle(BundleDesc bundle, CallListener<Boolean> callListener, boolean runnableInBackground) {
		AsyncCallJob<Boolean> job = new AsyncCallJob<Boolean>(getAlias(), "Requesting Server Plugin State",
				callListener) {
			@Override
			protected Boolean execute(IProgressMonitor monitor) {
				return true;
			}
		};
		job.scheduleServerCallJob();
	}

	/**
	 * Returns true for every bundle in this base.
	 */
	public boolean isSystemBundle(BundleDesc bundle, ExceptionHandlerInterface exceptionHandler) {
		return true;
	}

	/**
	 * Both install-state queries return null in this base.
	 */
	public List<BundleInstallState> getSpecificBundleInstallState(BundleDesc[] bundles,
			ExceptionHandlerInterface exceptionHandler) {
		return null;
	}

	public List<BundleInstallState> getSiteBundlesInstallState(List<String> bundleSites,
			ExceptionHandlerInterface exceptionHandler) {
		return null;
	}


	// --- Session Cursor Request Handling ---//

	public final void findMatchingSessionForPath(CallListener<SessionReference> callListener,
			final String sessionID, final int agentID, final int tagID) {
		// Passes true in the slot where other jobs take runnableInBackground. The hook receives
		// the session, agent and tag ids unchanged.
		AsyncCallJob<SessionReference> job = new AsyncCallJob<SessionReference>(getAlias(),
				"Finding Sessions containing the specified Path", callListener, true) {
			@Override
			protected SessionReference execute() {
				return findMatchingSessionForPath(null, this, sessionID, agentID, tagID);
			}
		};
		job.scheduleServerCallJob();
	}

	/**
	 * Returns null, no matching session, unless overridden.
	 */
	protected SessionReference findMatchingSessionForPath(Connection connection,
			ExceptionHandlerInterface exceptionHandler, String sessionID, int agentID, int tagID) {
		return null;
	}

	/**
	 * Abstract, so each subclass must answer license edition requests routed from the internal
	 * request handler.
	 */
	protected abstract InternalPortletResponse handleLicenseEditionIdRequest(Connection connection,
			ProgressInfoInterface progressInfo, LicenseEditionIdRequest licenseEditionIdRequest,
			LicenseEditionIdResponse licenseEditionIdResponse);

	/**
	 * Variant used by the internal request handler, without an exception handler argument.
	 */
	protected abstract ModifyIncidentsResponse handleModifyIncidentsRequest(Connection connection,
			ProgressInfoInterface progressInfo, ModifyIncidentsRequest modifyIncidentsRequest,
			ModifyIncidentsResponse modifyIncidentsResponse);

	/**
	 * Variant that also takes an exception handler. Its relation to the variant above is left to
	 * the subclass.
	 */
	protected abstract ModifyIncidentsResponse handleModifyIncidentsRequest(Connection connection,
			ProgressInfoInterface progressInfo, ExceptionHandlerInterface callListener,
			ModifyIncidentsRequest modifyIncidentsRequest, ModifyIncidentsResponse modifyIncidentsResponse);

}
