/*
 * Turns requests raised by dashboard portlets into client actions, dialogs and server calls. The
 * dashboard manager passes each request event to handleInteractiveRequestEvent or
 * handleInternalRequestEvent. These switch on the request identifier, look up the communication
 * manager registered for the event's source reference and start the matching action. Most branches
 * mark the request processed at once and finish asynchronously, refreshing the requesting portlet
 * from a finish listener or call listener. Results the portlet needs back, such as picked
 * measures, saved profiles, stored-session metadata and incident records, are returned through the
 * dashboard manager's handlePortletResponse.
 */
package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CallListener;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.communication.DefaultCallListener;
import com.dynatrace.diagnostics.client.communication.ManageServerPreferencesAction;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.communication.VoidCallListener;
import com.dynatrace.diagnostics.client.core.actions.ImportSessionActionToNewDashboard;
import com.dynatrace.diagnostics.client.core.actions.RefreshAllAction;
import com.dynatrace.diagnostics.client.core.base.ReAnalyzeSessionAction;
import com.dynatrace.diagnostics.client.core.jobs.JobManager;
import com.dynatrace.diagnostics.client.dashboard.actions.NewDashboardAction;
import com.dynatrace.diagnostics.client.dashboard.actions.OpenDashboardsAction;
import com.dynatrace.diagnostics.client.dashboard.configuration.PortletCustomizeDialog;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.domain.agent.instrumentation.AbstractInstrumentationWizardAction;
import com.dynatrace.diagnostics.client.domain.agent.instrumentation.DecompileByteInstrumentedAction;
import com.dynatrace.diagnostics.client.domain.agent.instrumentation.DecompileMethodByteAction;
import com.dynatrace.diagnostics.client.domain.agent.instrumentation.DecompileMethodIlAction;
import com.dynatrace.diagnostics.client.domain.agent.instrumentation.DecompileMethodMixedAction;
import com.dynatrace.diagnostics.client.domain.agent.instrumentation.DecompileMethodSourceAction;
import com.dynatrace.diagnostics.client.domain.agent.instrumentation.DecompileMixedInstrumentedAction;
import com.dynatrace.diagnostics.client.domain.agent.instrumentation.DecompileSourceInstrumentedAction;
import com.dynatrace.diagnostics.client.domain.agent.instrumentation.InstrumentationWizardExcludeSensorRulesAction;
import com.dynatrace.diagnostics.client.domain.agent.instrumentation.InstrumentationWizardIncludeSensorRulesAction;
import com.dynatrace.diagnostics.client.domain.agent.instrumentation.InstrumentationWizardMemorySensorRulesAction;
import com.dynatrace.diagnostics.client.domain.agent.instrumentation.InstrumentationWizardRefineSenorRulesAction;
import com.dynatrace.diagnostics.client.domain.agent.instrumentation.OpenMethodInReflectorAction;
import com.dynatrace.diagnostics.client.domain.agent.instrumentation.SaveByteCodeInstrumentedAction;
import com.dynatrace.diagnostics.client.domain.agent.instrumentation.SaveMethodBytecodeAction;
import com.dynatrace.diagnostics.client.domain.configuration.action.AddTransactionConfigurationAction;
import com.dynatrace.diagnostics.client.domain.configuration.action.CreateBusinessTransactionRecordAction;
import com.dynatrace.diagnostics.client.domain.configuration.action.IncidentRuleDeleteAction;
import com.dynatrace.diagnostics.client.domain.configuration.action.IncidentRuleEditAction;
import com.dynatrace.diagnostics.client.domain.configuration.action.IncidentRuleEnableDisableAction;
import com.dynatrace.diagnostics.client.domain.configuration.action.OpenTransactionConfigurationAction;
import com.dynatrace.diagnostics.client.domain.configuration.action.SubscribeMeasuresRecordAction;
import com.dynatrace.diagnostics.client.domain.configuration.application.ClientDumpTaskManager;
import com.dynatrace.diagnostics.client.domain.configuration.application.EditMeasureAction;
import com.dynatrace.diagnostics.client.domain.configuration.application.EditSystemProfilePreferencesAction;
import com.dynatrace.diagnostics.client.domain.configuration.application.ExportSystemProfileAction;
import com.dynatrace.diagnostics.client.domain.configuration.application.ImportSystemProfileAction;
import com.dynatrace.diagnostics.client.domain.configuration.application.IncidentRuleEditDialog;
import com.dynatrace.diagnostics.client.domain.configuration.application.RenameSystemProfileDialog;
import com.dynatrace.diagnostics.client.domain.configuration.application.SessionStorageAction;
import com.dynatrace.diagnostics.client.domain.configuration.application.SystemProfilePreferencesDialog;
import com.dynatrace.diagnostics.client.domain.configuration.application.SystemProfileSaveCallListener;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker.MeasurePickerListener;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker.MeasurePickerSelection;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker.MeasurePickerState;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker.PickerFactory;
import com.dynatrace.diagnostics.client.domain.configuration.client.ClientConfig;
import com.dynatrace.diagnostics.client.domain.configuration.client.ServerConnectionConfig;
import com.dynatrace.diagnostics.client.domain.integration.ide.SourceLookupAction;
import com.dynatrace.diagnostics.client.domain.path.CreateBusinessTransactionNodeAction;
import com.dynatrace.diagnostics.client.domain.path.CreateBusinessTransactionPathAction;
import com.dynatrace.diagnostics.client.domain.path.SubscribeMeasuresNodeAction;
import com.dynatrace.diagnostics.client.domain.path.SubscribeMeasuresPathAction;
import com.dynatrace.diagnostics.client.domain.session.SearchPurePathAction;
import com.dynatrace.diagnostics.client.util.OnFinish;
import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.global.configuration.DisabledProfilesConfig;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.portlets.session.SessionsStatusResponse;
import com.dynatrace.diagnostics.scheduling.api.SamplingTaskResult;
import com.dynatrace.diagnostics.scheduling.api.StringTaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;
import com.dynatrace.diagnostics.sdk.dashboard.LocalSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInitializationException;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.PortletFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.layout.DashboardLayout;
import com.dynatrace.diagnostics.sdk.dashboard.layout.PortletFolder;
import com.dynatrace.diagnostics.sdk.dashboard.layout.RelationType;
import com.dynatrace.diagnostics.sdk.dashboard.requests.ActivateDashboardRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.AddPortletToDashboardRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomizeDashletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.DeleteAgentGroupsRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.DeleteConfigurationsRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.DeleteSessionsRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.DeleteTransactionsRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.EditSystemProfileRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionBasedRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionsBasedRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveStoredSessionsRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.OpenSessionInDashboardRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.ReAnalyzeSessionRequest;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.AssertingSessionMetaDataReceiver;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.types.ItemType;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ActionFinishEvent;
import com.dynatrace.diagnostics.sdk.ui.actions.AsyncActionFinishedListener;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.DisplayRate;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.sdk.units.Scales;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingTaskParams;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpTaskParams;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.server.shared.chartprocessing.AllIncidentsChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultIncidentRuleChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.server.shared.request.AddMeasureRequest;
import com.dynatrace.diagnostics.server.shared.request.AddMeasureResponse;
import com.dynatrace.diagnostics.server.shared.request.ConfigurationRequest;
import com.dynatrace.diagnostics.server.shared.request.CreateIncidentRuleRequest;
import com.dynatrace.diagnostics.server.shared.request.CreateMemoryDumpRequest;
import com.dynatrace.diagnostics.server.shared.request.CreateSampleRequest;
import com.dynatrace.diagnostics.server.shared.request.CreateThreadDumpRequest;
import com.dynatrace.diagnostics.server.shared.request.DecompileMethodRequest;
import com.dynatrace.diagnostics.server.shared.request.EditMeasureRequest;
import com.dynatrace.diagnostics.server.shared.request.EditStoredSessionRequest;
import com.dynatrace.diagnostics.server.shared.request.ExportPurePathsRequest;
import com.dynatrace.diagnostics.server.shared.request.IncidentManagementRequest;
import com.dynatrace.diagnostics.server.shared.request.IncidentManagementResponse;
import com.dynatrace.diagnostics.server.shared.request.IncidentRequest;
import com.dynatrace.diagnostics.server.shared.request.InstrumentationWizardRequest;
import com.dynatrace.diagnostics.server.shared.request.InternalPortletRequest;
import com.dynatrace.diagnostics.server.shared.request.OpenInIdeRequest;
import com.dynatrace.diagnostics.server.shared.request.OpenIntegrationLink;
import com.dynatrace.diagnostics.server.shared.request.PasteSystemProfileRequest;
import com.dynatrace.diagnostics.server.shared.request.SaveSystemProfileRequest;
import com.dynatrace.diagnostics.server.shared.request.SubscribeMeasureRequest;
import com.dynatrace.diagnostics.server.shared.request.SystemProfileEnableRequest;
import com.dynatrace.diagnostics.server.shared.request.SystemProfileResponse;
import com.dynatrace.diagnostics.server.shared.request.TransactionRequest;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;
import com.dynatrace.diagnostics.util.compatible.Version;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.internal.adaptor.EclipseEnvironmentInfo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;

/**
 * Helper class for ClientDashboardManager - will handle the portlet requests
 */
public class PortletRequestHandlerAssistant {

	/**
	 * Shared static logger. Only the add-portlet path (creation failures) and the measure picker
	 * (selections without a data object) write to it.
	 */
	private static Logger logger = LoggerFactory.make();

	/**
	 * The manager this assistant works for. Its active dashboard is searched when refreshing, it
	 * creates, activates and fills dashboards, and it delivers responses to the requesting
	 * portlet. It is set once in the constructor and never reassigned.
	 */
	private ClientDashboardManagerInterface dashboardManager;

	/**
	 * Constructor - creates the handler assistant set to be used from dashboard manager
	 * 
	 * @param dashboardManager the dashboard manager the requests are handled for
	 */
	PortletRequestHandlerAssistant(ClientDashboardManagerInterface dashboardManager) {
		// The manager is stored as given. Nothing checks it for null, yet every refresh and every
		// response path dereferences it.
		this.dashboardManager = dashboardManager;
	}

	/**
	 * Refreshes active dashboard's referenced portlet 
	 * @param portletRequest referenced portlet
	 */
	private void refreshPortlet(InteractivePortletRequest portletRequest) {
		// getPortletById looks portlets up by string id, so the request's portlet id object is
		// turned into a string with toString.
		final String portletId = portletRequest.getPortletId().toString();
		// One fresh event serves whichever of the refresh paths below is taken.
		RefreshEvent refreshEvent = new RefreshEvent();

		DashboardInterface activeDashboard = dashboardManager.getActiveDashboard();
		if (activeDashboard != null) {
			// When the requesting portlet is on the active dashboard, only that portlet is
			// refreshed, passed as a one-element array.
			PortletInterface portletById = dashboardManager.getActiveDashboard().getPortletById(portletId);
			if (portletById != null) {
				dashboardManager.refreshActiveDashboardData(refreshEvent, new PortletInterface[] { portletById });
			} else {
				// A portlet id not found on the active dashboard, and the case with no active
				// dashboard at all, both fall back to the broader quick-menu refresh.
				Client.getWindowAdvisor().getQuickMenuManager().refreshData(refreshEvent);
			}
		} else {
			// fallback doing an approx. Refresh - this may be successful
			Client.getWindowAdvisor().getQuickMenuManager().refreshData(refreshEvent);
		}
	}

	/**
	 * Gets the ServerCommunicationManager from registry
	 * @param sourceReference
	 * @return ServerCommunicationManager
	 */
	private ServerCommunicationManager getServerCommunicationManager(AbstractSourceReference sourceReference) {
		// The registry lookup is keyed by the source reference. It may return null or a manager of
		// another implementation.
		CommunicationManagerInterface communcationManager = CommunicationRegistry.getInstance().getCommunicationManager(sourceReference);
		// The instanceof test already rejects null, so the null check in front of it changes
		// nothing. Callers get null both when no manager is registered and when the manager is not
		// a server manager, and most of them branch on that null.
		if (communcationManager != null && (communcationManager instanceof ServerCommunicationManager)) {
			return (ServerCommunicationManager) communcationManager;
		} else {
			return null;
		}
	}

	/**
	 * Gets CommunicationManager from CommmunicationRegistry
	 * @param sourceReference
	 * @return CommunicationManagerInterface
	 */
	private CommunicationManagerInterface getCommunicationManager(AbstractSourceReference sourceReference) {
		// Unlike getServerCommunicationManager, any implementation is returned, which is enough
		// for requests that use only the generic interface. The result is null when the registry
		// has no manager for the source.
		return CommunicationRegistry.getInstance().getCommunicationManager(sourceReference);
	}

	/**
	 * Handles portlet input's automated responses. It handles Interactive Request types.
	 * @param portletRequestEvent
	 */
	@SuppressWarnings("unchecked")
	void handleInteractiveRequestEvent(PortletRequestEvent portletRequestEvent) {
		// The cast relies on the caller passing only interactive requests here. Any other request
		// class would throw ClassCastException before the switch.
		InteractivePortletRequest portletRequest = (InteractivePortletRequest) portletRequestEvent.getPortletRequest();
		AbstractSourceReference sourceReference = portletRequestEvent.getSourceReference();

		// All cases share one scope. Variables declared in an early case (communicationManager,
		// exportCommunicationManager, mode, action, record, pathInfo, nodeInfos, pathInfos) are
		// reassigned by later cases, so moving or deleting a declaration breaks the cases below
		// it. Nearly every case sets processed to true even when nothing could be done.
		// DynamicToConcreteMeasure and the default leave the flag as it was.
		switch (portletRequest.getIdentifier()) {
		case AddPortlet:
			// The request's own fields decide between a new dashboard and the current one. The
			// event's source reference is only a fallback for a request without a source.
			handleAddPortletToDashboardRequest((AddPortletToDashboardRequest) portletRequest, sourceReference);
			portletRequest.setProcessed(true);
			break;
		case CreateNewDashboard:
			// The portlet is refreshed as soon as run returns, not from a finish listener as in
			// the profile cases below.
			NewDashboardAction.instance().run();
			refreshPortlet(portletRequest);
			portletRequest.setProcessed(true);
			break;
		case ManageDashboards:
			OpenDashboardsAction.instance().run();
			refreshPortlet(portletRequest);
			portletRequest.setProcessed(true);
			break;
		case ManageServerPreferences:
			// With a server manager the preferences editor is opened for that server. Without one
			// the no-argument overload is used instead.
			ServerCommunicationManager manageCommunicationManager = getServerCommunicationManager(sourceReference);
			if (manageCommunicationManager != null) {
				ManageServerPreferencesAction.instance().editServerPreferences(manageCommunicationManager);
			} else {
				ManageServerPreferencesAction.instance().editServerPreferences();
			}
			refreshPortlet(portletRequest);
			portletRequest.setProcessed(true);
			break;
		case ExportSystemProfile:
			InteractiveSessionBasedRequest startStopSessionRecordingRequest = (InteractiveSessionBasedRequest) portletRequest;
			SessionReference sessionReference = startStopSessionRecordingRequest.getSessionReference();
			// Only the session reference is needed. When no manager is registered the export is
			// skipped without notice, but the request is still marked processed.
			CommunicationManagerInterface communicationManager = getCommunicationManager(sourceReference);
			if (communicationManager != null) {
				ExportSystemProfileAction action = new ExportSystemProfileAction();
				action.exportSystemProfile(communicationManager, sessionReference);
			}
			portletRequest.setProcessed(true);
			break;
		case EditSystemProfile:
			final EditSystemProfileRequest editSystemProfileRequest = (EditSystemProfileRequest) portletRequest;
			final SessionReference sessionReferenceToEdit = editSystemProfileRequest.getSessionReference();
			CommunicationManagerInterface editSystemProfileCommunicationManager = getCommunicationManager(sourceReference);
			if (editSystemProfileCommunicationManager != null) {
				EditSystemProfilePreferencesAction action = new EditSystemProfilePreferencesAction();
				// The refresh waits for the asynchronous preferences action to report completion,
				// so the portlet shows the edited state rather than the old one.
				action.setFinishListener(new AsyncActionFinishedListener() {
					@Override
					public void actionFinished(ActionFinishEvent event) {
						refreshPortlet(editSystemProfileRequest);
					}
				});
				// The mode starts at system and is overridden in order: agent group name, then
				// configuration name, then the incident-rules flag, so the last applicable one
				// wins. Example: agent group "AG" and configuration "C" both set give
				// configuration mode with target "C". If isShowIncidentRules is also true, the
				// mode becomes incidentrules with a null target.
				SystemProfilePreferencesDialog.ConfigurationMode configurationMode = SystemProfilePreferencesDialog.ConfigurationMode.system;

				String agentGroupName = editSystemProfileRequest.getAgentGroupName();
				String configurationName = editSystemProfileRequest.getConfigurationName();
				String configTarget = null;
				if (agentGroupName != null) {
					configurationMode = SystemProfilePreferencesDialog.ConfigurationMode.agentgroup;
					configTarget = agentGroupName;
				}
				if (configurationName != null) {
					configurationMode = SystemProfilePreferencesDialog.ConfigurationMode.configuration;
					configTarget = configurationName;
				}
				if (editSystemProfileRequest.isShowIncidentRules()) {
					configurationMode = SystemProfilePreferencesDialog.ConfigurationMode.incidentrules;
					configTarget = null;
				}
				action.editSystemProfilePreferences(editSystemProfileCommunicationManager, sessionReferenceToEdit, configurationMode, configTarget);
			}
			portletRequest.setProcessed(true);
			break;
		case EnableSystemProfile:
			final SystemProfileEnableRequest systemProfileEnableRequest = (SystemProfileEnableRequest) portletRequest;
			final Collection<SessionReference> enableSessionReferences = systemProfileEnableRequest.getSessionReferences();
			// true means enable, which takes the sessions' ids out of the disabled list; false
			// puts them in.
			final boolean enable = systemProfileEnableRequest.isEnabled();
			CommunicationManagerInterface enableSystemProfileCommunicationManager = getCommunicationManager(sourceReference);
			// Enabling and disabling change the server configuration, so only a server manager can
			// serve it. Any other manager, or none, does nothing.
			if (enableSystemProfileCommunicationManager instanceof ServerCommunicationManager) {
				final ServerCommunicationManager serverCommunicationManager = (ServerCommunicationManager) enableSystemProfileCommunicationManager;
				DefaultCallListener<ServerConfig> serverConfigCallAdapter = new DefaultCallListener<ServerConfig>() {
					@Override
					public void handleReturnValue(ServerConfig returnValue) {
						// A configuration without a disabled-profiles section gets a new, empty
						// one attached. That way the changes below become part of the
						// configuration that is sent back.
						DisabledProfilesConfig disabledProfilesConfig = returnValue.getDisabledProfilesConfig();
						if (disabledProfilesConfig == null) {
							disabledProfilesConfig = new DisabledProfilesConfig();
							returnValue.setDisabledProfilesConfig(disabledProfilesConfig);
						}
						// For each session its unique id is removed from or added to the disabled
						// list. The whole configuration is then sent to the server after each
						// change, and each send that returns a value refreshes the requesting
						// portlet.
						for (SessionReference sessionReference : enableSessionReferences) {
							if (enable) {
								disabledProfilesConfig.removeDisabledProfileName(sessionReference.getUniqueSessionId());
							} else {
								disabledProfilesConfig.addDisabledProfileName(sessionReference.getUniqueSessionId());
							}
							serverCommunicationManager.setServerConfiguration(returnValue, new VoidCallListener() {
								@Override
								public void handleReturnValue(Object returnValue) {
									refreshPortlet(portletRequest);
								}
							}, true);
						}
					}
				};
				// Only the read starts here. The update happens in the listener above once the
				// configuration arrives, so the request is marked processed before the server has
				// changed anything.
				serverCommunicationManager.getServerConfiguration(serverConfigCallAdapter, true);
			}
			portletRequest.setProcessed(true);
			break;
		case AddAgentGroup:
			InteractiveSessionBasedRequest addAgentGroupRequest = (InteractiveSessionBasedRequest) portletRequest;
			final SessionReference sessionReferenceToAddAgent = addAgentGroupRequest.getSessionReference();
			// The agent group is added through the same preferences action, with a finish listener
			// that refreshes the portlet only after the action completes.
			CommunicationManagerInterface addAgentCommunicationManager = getCommunicationManager(sourceReference);
			if (addAgentCommunicationManager != null) {
				EditSystemProfilePreferencesAction action = new EditSystemProfilePreferencesAction();
				action.setFinishListener(new AsyncActionFinishedListener() {
					@Override
					public void actionFinished(ActionFinishEvent event) {
						refreshPortlet(addAgentGroupRequest);
					}
				});
				action.addAgentGroup(addAgentCommunicationManager, sessionReferenceToAddAgent);
			}
			portletRequest.setProcessed(true);
			break;
		case CreateSystemProfile:
			// Creating a profile needs a server manager; with any other manager, or none, no
			// dialog appears.
			ServerCommunicationManager createServerCommunicationManager = getServerCommunicationManager(sourceReference);
			if (createServerCommunicationManager != null) {
				EditSystemProfilePreferencesAction action = new EditSystemProfilePreferencesAction();
				action.setFinishListener(new AsyncActionFinishedListener() {
					@Override
					public void actionFinished(ActionFinishEvent event) {
						refreshPortlet(portletRequest);
					}
				});
				action.createSystemProfile(createServerCommunicationManager);
			}
			portletRequest.setProcessed(true);
			break;
		case ImportSystemProfile:
			// Importing a profile also needs a server manager and refreshes the portlet from the
			// finish listener once the import action completes.
			ServerCommunicationManager serverCommunicationManager = getServerCommunicationManager(sourceReference);
			if (serverCommunicationManager != null) {
				ImportSystemProfileAction action = new ImportSystemProfileAction();
				action.setFinishListener(new AsyncActionFinishedListener() {
					@Override
					public void actionFinished(ActionFinishEvent event) {
						refreshPortlet(portletRequest);
					}
				});
				action.importSystemProfile(serverCommunicationManager);
			}
			portletRequest.setProcessed(true);
			break;
		case SearchPurePath:
			// Reuses the variable declared in the ExportSystemProfile case. Here the looked-up
			// manager is passed to the search as returned, without a null check.
			communicationManager = getCommunicationManager(sourceReference);
			SearchPurePathAction.searchPurePath(communicationManager);
			portletRequest.setProcessed(true);
			break;
		case ShutdownServer:
		case RestartServer:
			ServerCommunicationManager serverManagementCommunicationManager = getServerCommunicationManager(sourceReference);
			// Both the server manager and its connection configuration must exist; otherwise
			// nothing is shown and the request is just marked processed.
			if (serverManagementCommunicationManager != null && serverManagementCommunicationManager.getServerConnectionConfig() != null) {
				// An embedded server, recognised from the connection's address and port, is never
				// shut down from here. The user only gets a notice.
				if (ServerConnectionConfig.isEmbeddedServer(serverManagementCommunicationManager.getServerConnectionConfig().getServerAddress(), serverManagementCommunicationManager.getServerConnectionConfig().getServerPort())) {
					DialogCenter.openInformation("Shutdown of Embedded Server is not possible.");
				} else if (SWT.YES == DialogCenter.openConfirmDialog("Please confirm the server shutdown / restart")) {
					// Shutdown and restart share one call. The boolean is true only for the
					// RestartServer identifier, after the user answered YES to the confirmation.
					ManageServerPreferencesAction.instance().shutdownServer(serverManagementCommunicationManager, portletRequest.getIdentifier() == InteractiveRequestResponseIdentifier.RestartServer);
				}
			}
			portletRequest.setProcessed(true);
			break;
		case StartSessionRecording:
		case StopSessionRecording:
		case StoreSession:
		case ClearSession:
			InteractiveSessionBasedRequest startStopSessionRecordingRequest1 = (InteractiveSessionBasedRequest) portletRequest;
			SessionReference sessionReference2 = startStopSessionRecordingRequest1.getSessionReference();
			// Recording, storing and clearing sessions all need a server manager; without one the
			// request is only marked processed.
			ServerCommunicationManager startStopSessionRecordingCommunicationManager1 = getServerCommunicationManager(sourceReference);

			if (startStopSessionRecordingCommunicationManager1 != null) {
				final SessionStorageAction sessionStorageAction = new SessionStorageAction();
				sessionStorageAction.setFinishListener(new AsyncActionFinishedListener() {
					@Override
					public void actionFinished(ActionFinishEvent event) {
						refreshPortlet(portletRequest);
					}
				});
				// The case labels admit only these four identifiers, so exactly one of the calls
				// below runs. All of them share the single finish listener that refreshes the
				// portlet.
				InteractiveRequestResponseIdentifier identifier = portletRequest.getIdentifier();
				if (identifier == InteractiveRequestResponseIdentifier.StartSessionRecording) {
					sessionStorageAction.startSessionRecording(startStopSessionRecordingCommunicationManager1, sessionReference2);
				}
				if (identifier == InteractiveRequestResponseIdentifier.StopSessionRecording) {
					sessionStorageAction.stopSessionRecording(startStopSessionRecordingCommunicationManager1, sessionReference2);
				}
				if (identifier == InteractiveRequestResponseIdentifier.StoreSession) {
					sessionStorageAction.storeSession(startStopSessionRecordingCommunicationManager1, sessionReference2);
				}
				if (identifier == InteractiveRequestResponseIdentifier.ClearSession) {
					sessionStorageAction.clearSession(startStopSessionRecordingCommunicationManager1, sessionReference2);
				}
			}
			portletRequest.setProcessed(true);
			break;
		case ExportSession:
			InteractiveSessionsBasedRequest sessionsExportRequest = (InteractiveSessionsBasedRequest) portletRequest;
			final Collection<SessionReference> sessionReferences = sessionsExportRequest.getSessionReferences();
			// The confidential-strings flag is handed to the export unchanged.
			final boolean checkConfidentialStrings = sessionsExportRequest.isCheckConfidentialStrings();
			CommunicationManagerInterface exportCommunicationManager = getCommunicationManager(sourceReference);
			if (exportCommunicationManager != null) {
				final SessionStorageAction sessionStorageAction = new SessionStorageAction();
				sessionStorageAction.setFinishListener(new AsyncActionFinishedListener() {
					@Override
					public void actionFinished(ActionFinishEvent event) {
						refreshPortlet(portletRequest);
					}
				});
				sessionStorageAction.exportSessions(exportCommunicationManager, sessionReferences, checkConfidentialStrings);
			}
			portletRequest.setProcessed(true);
			break;
		case ExportPurePaths:
			ExportPurePathsRequest exportPurePathsRequest = (ExportPurePathsRequest) portletRequest;
			final SessionReference exportSessionReference = exportPurePathsRequest.getSessionReference();
			// the request carries the identifiers the viewer selected; plain ones are extended here
			Collection<ExtendedPathIdentifier> pathIdentifiers = null;
			// A request without path identifiers leaves pathIdentifiers null, which the export
			// call below receives as is.
			if (exportPurePathsRequest.getPathIdentifiers() != null) {
				pathIdentifiers = new ArrayList<ExtendedPathIdentifier>(exportPurePathsRequest.getPathIdentifiers().size());
				for (PathIdentifier pathIdentifier : exportPurePathsRequest.getPathIdentifiers()) {
					// Identifiers that are already extended are reused; plain ones are wrapped.
					// Example: [extended e, plain p] becomes [e, new ExtendedPathIdentifier(p)],
					// in the same order.
					pathIdentifiers.add(pathIdentifier instanceof ExtendedPathIdentifier ? (ExtendedPathIdentifier) pathIdentifier
							: new ExtendedPathIdentifier(pathIdentifier));
				}
			}
			DefaultExecPathSelector execPathSelector = exportPurePathsRequest.getExecPathSelector();
			final boolean storeOnly = exportPurePathsRequest.isStoreOnly();

			// Reuses the variable from the ExportSession case for this case's own lookup.
			exportCommunicationManager = getCommunicationManager(sourceReference);
			if (exportCommunicationManager != null) {
				final SessionStorageAction sessionStorageAction = new SessionStorageAction();
				sessionStorageAction.setFinishListener(new AsyncActionFinishedListener() {
					@Override
					public void actionFinished(ActionFinishEvent event) {
						// Only a store-only request triggers a full refresh when the action
						// finishes. A plain export refreshes nothing.
						if (storeOnly) {
							RefreshAllAction.instance().run();
						}
					}
				});
				// There are three outcomes. Store-only with at least one identifier and a server
				// manager stores the session restricted to exactly those paths. Store-only with
				// any other manager does nothing. Everything else, including store-only without
				// identifiers, exports with the request's selector and identifiers.
				if (storeOnly && pathIdentifiers != null && !pathIdentifiers.isEmpty()) {
					if (exportCommunicationManager instanceof ServerCommunicationManager) {
						// The request's selector is replaced by a new one in pathSelection mode,
						// filled from the extended identifiers built above.
						execPathSelector = new DefaultExecPathSelector();
						execPathSelector.setMode(ExecPathSelector.Mode.pathSelection);
						execPathSelector.setPathIdentifiersByExtended(pathIdentifiers);
						sessionStorageAction.storeSession((ServerCommunicationManager)exportCommunicationManager, exportSessionReference, execPathSelector, true, false);
					}
				} else {
					sessionStorageAction.exportPurePaths(exportCommunicationManager, exportSessionReference, execPathSelector, pathIdentifiers);
				}
			}
			portletRequest.setProcessed(true);
			break;
		case DownloadSession:
			InteractiveSessionsBasedRequest downloadRequest = (InteractiveSessionsBasedRequest) portletRequest;
			final Collection<SessionReference> sessionRefsToDownload = downloadRequest.getSessionReferences();
			CommunicationManagerInterface downloadCommunicationManager = getCommunicationManager(sourceReference);
			if (downloadCommunicationManager != null) {
				final SessionStorageAction sessionStorageAction = new SessionStorageAction();
				sessionStorageAction.setFinishListener(new AsyncActionFinishedListener() {
					@Override
					public void actionFinished(ActionFinishEvent event) {
						// A download ends with the import-to-dashboard refresh plus a quick-menu
						// refresh, not with a refresh of the requesting portlet.
						ImportSessionActionToNewDashboard.instance().refreshDashboardAfterImport();
						Client.getWindowAdvisor().getQuickMenuManager().refreshData(new RefreshEvent());
					}
				});
				sessionStorageAction.downloadSessions(downloadCommunicationManager, sessionRefsToDownload);
			}
			portletRequest.setProcessed(true);
			break;
		case ReAnalyzeSession:
			ReAnalyzeSessionRequest reAnalyzeSessionBasedRequest = (ReAnalyzeSessionRequest) portletRequest;
			final SessionReference sessionReferenceToAnalyze = reAnalyzeSessionBasedRequest.getSessionReference();
			final boolean isSkipDialog = reAnalyzeSessionBasedRequest.isSkipDialog();
			CommunicationManagerInterface reAnalyzeCommunicationManager = getCommunicationManager(sourceReference);
			if (reAnalyzeCommunicationManager != null) {
				AbstractAction action = new ReAnalyzeSessionAction(reAnalyzeCommunicationManager, sessionReferenceToAnalyze, isSkipDialog);
				action.setFinishListener(new AsyncActionFinishedListener() {
					@Override
					public void actionFinished(ActionFinishEvent event) {
						// A result that is a session info with a key id different from the
						// analysed session means the session was converted, and the user is shown
						// both ids. Example: analysing "A" with result key "B" shows the notice.
						// With skip-dialog set, the listener then returns without refreshing.
						if (event.getResult() instanceof PurePathSessionInfo) {
							PurePathSessionInfo sessionInfo = (PurePathSessionInfo) event.getResult();
							if (!sessionInfo.getKeyId().equals(sessionReferenceToAnalyze.getUniqueSessionId())) {
								DialogCenter.openInformation("Session Converted from '" + sessionReferenceToAnalyze.getUniqueSessionId() + "' to '" + sessionInfo.getKeyId() + "'. ");
								// no refresh when the dialog is skipped
								if (isSkipDialog) {
									return;
								}
							}
						}
						// Reached when the key id is unchanged, when the result is not a session
						// info, or when the dialog was not skipped.
						refreshPortlet(portletRequest);
					}
				});
				// The action already holds the manager, session and skip flag from its
				// constructor, so run needs no arguments.
				action.run();
			}
			portletRequest.setProcessed(true);
			break;
		case DeleteSessions:
			DeleteSessionsRequest deleteSessionsRequest = (DeleteSessionsRequest) portletRequest;
			List<SessionReference> sessionsToDelete = deleteSessionsRequest.getSessionReferences();
			// An empty selection ends the case early, marked processed, without contacting the
			// server.
			if (sessionsToDelete.isEmpty()) {
				portletRequest.setProcessed(true);
				return;
			}
			CommunicationManagerInterface deleteCommunicationManager = getCommunicationManager(sourceReference);
			if (deleteCommunicationManager != null) {
				final DeleteSessionsRequest deleteSessionsRequest2 = deleteSessionsRequest;
				deleteCommunicationManager.deleteSessions(new UiSynchedCallListener<List<SessionReference>>() {
					@Override
					public void handleReturnValueInUI(List<SessionReference> notDeletedSessions) {
						// The portlet is refreshed before the result is examined, so it updates
						// whether or not some deletions failed. An empty or null list of leftovers
						// shows no message.
						refreshPortlet(deleteSessionsRequest2);
						if (notDeletedSessions == null || notDeletedSessions.isEmpty()) {
							return;
						}
						// Example with leftovers "a" and "b": the header, a blank line, "a" and
						// "b" on separate lines with no newline after the last, a blank line, then
						// the hint.
						StringBuilder message = new StringBuilder();

						message.append("Could not delete listed Sessions:");
						int size = notDeletedSessions.size();
						int i = 1;
						message.append("\n");
						message.append("\n");
						for (SessionReference sessionReference : notDeletedSessions) {
							message.append(sessionReference.getAlias());
							// i counts from 1 up to size, so a separator follows every alias
							// except the last.
							if (i != size) {
								message.append("\n");
							}
							i++;
						}
						message.append("\n");
						message.append("\n");
						// The client and agent names come from Version and are merged into the {0}
						// and {1} placeholders.
						message.append(TextUtils.merge("The affected Sessions might be opened by another {0} or have connected {1}s.", new Object[] { Version.getClientName(), Version.getAgentName() }));
						DialogCenter.openInformation("Delete Session", message.toString(), Client.getShell());
					}
				}, sessionsToDelete, false);
			}
			portletRequest.setProcessed(true);
			break;
		case DeleteAgentGroups:
			DeleteAgentGroupsRequest deleteAgentGroupsRequest = (DeleteAgentGroupsRequest) portletRequest;
			final DeleteAgentGroupsRequest deleteAgentGroupsRequest2 = deleteAgentGroupsRequest;
			Map<SessionReference, List<String>> agentGroupIds = deleteAgentGroupsRequest.getAgentGroupIds();
			// An empty map of agent groups per session ends the case early, marked processed, with
			// no action started.
			if (agentGroupIds.isEmpty()) {
				portletRequest.setProcessed(true);
				return;
			}
			CommunicationManagerInterface deleteAgentGroupsCommunicationManager = getCommunicationManager(sourceReference);
			if (deleteAgentGroupsCommunicationManager != null) {
				EditSystemProfilePreferencesAction action = new EditSystemProfilePreferencesAction();
				action.setFinishListener(new AsyncActionFinishedListener() {
					@Override
					public void actionFinished(ActionFinishEvent event) {
						refreshPortlet(deleteAgentGroupsRequest2);
					}
				});
				// One action call deletes the groups of all listed sessions. The portlet refreshes
				// when that action finishes.
				action.deleteAgentGroups(deleteAgentGroupsCommunicationManager, agentGroupIds);
			}
			portletRequest.setProcessed(true);
			break;

		case DeleteConfigurations:
			DeleteConfigurationsRequest deleteConfigurationsRequest = (DeleteConfigurationsRequest) portletRequest;
			final DeleteConfigurationsRequest deleteConfigurationsRequest2 = deleteConfigurationsRequest;
			Map<SessionReference, List<String>> configurationIds = deleteConfigurationsRequest.getConfigurationIds();
			// As with agent groups, an empty map ends the case early and marked processed.
			if (configurationIds.isEmpty()) {
				portletRequest.setProcessed(true);
				return;
			}

			CommunicationManagerInterface deleteConfigurationsCommunicationManager = getCommunicationManager(sourceReference);
			if (deleteConfigurationsCommunicationManager != null) {
				EditSystemProfilePreferencesAction action = new EditSystemProfilePreferencesAction();
				action.setFinishListener(new AsyncActionFinishedListener() {
					@Override
					public void actionFinished(ActionFinishEvent event) {
						refreshPortlet(deleteConfigurationsRequest2);
					}
				});
				// One action deletes the listed configurations of every session in the map, then
				// refreshes the portlet.
				action.deleteConfigurations(deleteConfigurationsCommunicationManager, configurationIds);
			}
			portletRequest.setProcessed(true);
			break;

		case DeleteTransactions:
			DeleteTransactionsRequest deleteTransactionsRequest = (DeleteTransactionsRequest) portletRequest;
			final DeleteTransactionsRequest deleteTransactionsRequest2 = deleteTransactionsRequest;
			Map<SessionReference, List<String>> transactionIds = deleteTransactionsRequest.getTransactionIds();
			// An empty transaction map likewise ends the case early and marked processed.
			if (transactionIds.isEmpty()) {
				portletRequest.setProcessed(true);
				return;
			}

			CommunicationManagerInterface deleteTransactionsCommunicationManager = getCommunicationManager(sourceReference);
			if (deleteTransactionsCommunicationManager != null) {
				EditSystemProfilePreferencesAction action = new EditSystemProfilePreferencesAction();
				action.setFinishListener(new AsyncActionFinishedListener() {
					@Override
					public void actionFinished(ActionFinishEvent event) {
						refreshPortlet(deleteTransactionsRequest2);
					}
				});
				// One action deletes the listed transactions of every session in the map, then
				// refreshes the portlet.
				action.deleteTransactions(deleteTransactionsCommunicationManager, transactionIds);
			}
			portletRequest.setProcessed(true);
			break;

		case ActivateConfiguration:
			ConfigurationRequest activateConfigurationRequest = (ConfigurationRequest) portletRequest;
			final ConfigurationRequest activateConfigurationRequest2 = activateConfigurationRequest;
			final SessionReference activateConfigurationSessionReference = activateConfigurationRequest.getSessionReference();
			final String activateId = activateConfigurationRequest.getConfigurationId();

			CommunicationManagerInterface activateConfigurationsCommunicationManager = getCommunicationManager(sourceReference);
			if (activateConfigurationsCommunicationManager != null) {
				EditSystemProfilePreferencesAction action = new EditSystemProfilePreferencesAction();
				action.setFinishListener(new AsyncActionFinishedListener() {
					@Override
					public void actionFinished(ActionFinishEvent event) {
						refreshPortlet(activateConfigurationRequest2);
					}
				});
				// Activation is handed the configuration id from the request. Renaming takes the
				// same id, while adding a configuration needs only the session.
				action.activateConfiguration(activateConfigurationsCommunicationManager, activateConfigurationSessionReference, activateId);
			}
			portletRequest.setProcessed(true);
			break;

		case RenameConfiguration:
			ConfigurationRequest renameConfigurationRequest = (ConfigurationRequest) portletRequest;
			final ConfigurationRequest renameConfigurationRequest2 = renameConfigurationRequest;
			final SessionReference renameConfigurationSessionReference = renameConfigurationRequest.getSessionReference();
			final String renameId = renameConfigurationRequest.getConfigurationId();

			CommunicationManagerInterface renameConfigurationsCommunicationManager = getCommunicationManager(sourceReference);
			if (renameConfigurationsCommunicationManager != null) {
				EditSystemProfilePreferencesAction action = new EditSystemProfilePreferencesAction();
				action.setFinishListener(new AsyncActionFinishedListener() {
					@Override
					public void actionFinished(ActionFinishEvent event) {
						refreshPortlet(renameConfigurationRequest2);
					}
				});
				// Renaming goes through the same preferences action with the request's
				// configuration id, refreshing the portlet when finished.
				action.renameConfiguration(renameConfigurationsCommunicationManager, renameConfigurationSessionReference, renameId);
			}
			portletRequest.setProcessed(true);
			break;

		case AddConfiguration:
			ConfigurationRequest addConfigurationRequest = (ConfigurationRequest) portletRequest;
			final ConfigurationRequest addConfigurationRequest2 = addConfigurationRequest;
			final SessionReference addConfigurationSessionReference = addConfigurationRequest.getSessionReference();

			CommunicationManagerInterface addConfigurationsCommunicationManager = getCommunicationManager(sourceReference);
			if (addConfigurationsCommunicationManager != null) {
				EditSystemProfilePreferencesAction action = new EditSystemProfilePreferencesAction();
				action.setFinishListener(new AsyncActionFinishedListener() {
					@Override
					public void actionFinished(ActionFinishEvent event) {
						refreshPortlet(addConfigurationRequest2);
					}
				});
				// Adding a configuration gets no id from the request; only the session reference
				// is passed.
				action.addConfiguration(addConfigurationsCommunicationManager, addConfigurationSessionReference);
			}
			portletRequest.setProcessed(true);
			break;

		case RenameSession:
			InteractiveSessionBasedRequest renameRequest = (InteractiveSessionBasedRequest) portletRequest;
			final InteractiveSessionBasedRequest renameRequest2 = renameRequest;
			final SessionReference renameSessionReference = renameRequest.getSessionReference();
			// Renaming a live session clears it, so the user has to confirm first. Stored sessions
			// are renamed without asking.
			if (renameSessionReference.getType() == SessionType.live) {
				String message = TextUtils.merge("WARNING:  If Repository is not connected all previously collected data for this {0} will be lost.", new Object[] { "System Profile" }) + "\n" + "Session will be cleared. Do you want to proceed?";
				// Any answer but YES ends the case marked processed, without renaming.
				if (SWT.YES != DialogCenter.openConfirmDialog("Rename", message)) {
					portletRequest.setProcessed(true);
					return;
				}
			}

			CommunicationManagerInterface renameCommunicationManager = getCommunicationManager(sourceReference);
			if (renameCommunicationManager != null) {
				// The refresh hangs on callFinished, not on a returned value, so it runs when the
				// rename call ends.
				renameCommunicationManager.renameSession(new VoidCallListener() {
					@Override
					public void callFinished() {
						refreshPortlet(renameRequest2);
					}
				}, renameSessionReference, false);
			}
			portletRequest.setProcessed(true);
			break;

		case EditSession:
			EditStoredSessionRequest modifyRequest = (EditStoredSessionRequest) portletRequest;
			final EditStoredSessionRequest modifyRequest2 = modifyRequest;
			final SessionReference modifySessionReference = modifyRequest.getSessionReference();

			CommunicationManagerInterface modifyCommunicationManager = getCommunicationManager(sourceReference);
			if (modifyCommunicationManager != null) {
				// The modification ability from the request is passed through to the server call;
				// the portlet refreshes from callFinished.
				modifyCommunicationManager.modifySession(new VoidCallListener() {
					@Override
					public void callFinished() {
						refreshPortlet((InteractivePortletRequest) modifyRequest2);
					}
				}, modifySessionReference, false, modifyRequest2.getModificationAbility());
			}
			portletRequest.setProcessed(true);
			break;
		case SendModifiedSessions:
			InteractiveStoredSessionsRequest sendModifiedRequest = (InteractiveStoredSessionsRequest) portletRequest;
			final Collection<StoredSessionMetaData> modifiedMetaData = sendModifiedRequest.getMetaData();

			CommunicationManagerInterface communicationManagerToModify = getCommunicationManager(sourceReference);
			if (communicationManagerToModify != null) {
				// The edited stored-session metadata is sent as one collection, and the portlet
				// refreshes from callFinished.
				communicationManagerToModify.sendModifiedSessions(new VoidCallListener() {
					@Override
					public void callFinished() {
						refreshPortlet(portletRequest);
					}
				}, modifiedMetaData, false);
			}
			portletRequest.setProcessed(true);
			break;

		case InstrumentationWizard:
			InstrumentationWizardRequest instrumentationWizardRequest = (InstrumentationWizardRequest) portletRequest;
			SessionReference instrumentationWizardSessionReference = instrumentationWizardRequest.getSessionReference();
			Map<String, List<MetaMethod>> metaMethods = instrumentationWizardRequest.getMetaMethodsMap();
			String systemProfileName = instrumentationWizardRequest.getSystemProfileName();
			InstrumentationWizardRequest.RuleType ruleType = instrumentationWizardRequest.getRuleType();
			// Method rules need at least one method, so a null or empty map ends the case early.
			// Memory rules skip this check and use class names instead.
			if (ruleType == InstrumentationWizardRequest.RuleType.Method && (metaMethods == null || metaMethods.isEmpty())) {
				portletRequest.setProcessed(true);
				return;
			}
			// mode is declared here as a byte and reassigned by the later cases of this switch.
			byte mode = instrumentationWizardRequest.getMode();
			CommunicationManagerInterface instrumentationWizardCommunicationManager = getCommunicationManager(sourceReference);
			if (instrumentationWizardCommunicationManager != null) {
				AbstractInstrumentationWizardAction action = null;
				if (ruleType == InstrumentationWizardRequest.RuleType.Method) {
					// 0: refine, 1: exclude, 2: include, 3: exclude with elevation
					switch (mode) {
					case 0:
						action = new InstrumentationWizardRefineSenorRulesAction(instrumentationWizardCommunicationManager, instrumentationWizardSessionReference, metaMethods, systemProfileName);
						break;
					case 1:
						action = new InstrumentationWizardExcludeSensorRulesAction(instrumentationWizardCommunicationManager, instrumentationWizardSessionReference, metaMethods, systemProfileName);
						break;
					case 2:
						action = new InstrumentationWizardIncludeSensorRulesAction(instrumentationWizardCommunicationManager, instrumentationWizardSessionReference, metaMethods, systemProfileName);
						break;
					case 3:
						// Mode 3 reuses the exclude action with an extra true argument. Any mode
						// other than 0 to 3 leaves action null, so nothing runs.
						action = new InstrumentationWizardExcludeSensorRulesAction(instrumentationWizardCommunicationManager, instrumentationWizardSessionReference, metaMethods, systemProfileName, true);
						break;
					}
				} else if (ruleType == InstrumentationWizardRequest.RuleType.Memory) {
					// Memory rules get the class names, technology type and the raw mode. Any rule
					// type other than Method and Memory leaves action null.
					action = new InstrumentationWizardMemorySensorRulesAction(instrumentationWizardCommunicationManager, instrumentationWizardSessionReference, instrumentationWizardRequest.getMemoryRuleClassNames(), systemProfileName, instrumentationWizardRequest.getTechnologyType(), mode);
				}
				// When no action was built, the request is still marked processed without any
				// feedback.
				if (action != null) {
					action.run();
				}
			}
			portletRequest.setProcessed(true);
			break;
		case DecompileMethod:
			// Two input rules apply. An instrumented request needs agent info and a transformation
			// info; a plain one needs the method. Example: an instrumented request with agentInfo
			// set but transformationInfo null ends here, marked processed.
			DecompileMethodRequest decompileMethodRequest = (DecompileMethodRequest) portletRequest;
			boolean isInstrumented = decompileMethodRequest.isInstrumented();
			MetaMethod metaMethod = decompileMethodRequest.getMetaMethod();
			AgentInfo agentInfo = decompileMethodRequest.getAgentInfo();
			TransformationInfo transformationInfo = decompileMethodRequest.getTransformationInfo();
			List<TransformationInfo> transformationInfos = decompileMethodRequest.getTransformationInfos();
			if (isInstrumented) {
				if (agentInfo == null || transformationInfo == null) {
					portletRequest.setProcessed(true);
					return;
				}
			} else {
				if (metaMethod == null) {
					portletRequest.setProcessed(true);
					return;
				}
			}

			mode = decompileMethodRequest.getMode();
			ServerCommunicationManager decompileCommunicationManager = getServerCommunicationManager(sourceReference);
			if (decompileCommunicationManager != null) {
				AbstractAction action = null;
				// 0: byte code, 1: source, 2: mixed, 3: save, 4: IL, 10: reflector
				switch (mode) {
				// For modes 0 to 3 the instrumented flag chooses between the method-based action
				// and the agent-based action. The agent-based actions are given the list from
				// getTransformationInfos.
				case 0:
					if (!isInstrumented) {
						action = new DecompileMethodByteAction(metaMethod, decompileCommunicationManager);
					} else {
						action = new DecompileByteInstrumentedAction(agentInfo, transformationInfos, decompileCommunicationManager);
					}
					break;
				case 1:
					if (!isInstrumented) {
						action = new DecompileMethodSourceAction(metaMethod, decompileCommunicationManager);
					} else {
						action = new DecompileSourceInstrumentedAction(agentInfo, transformationInfos, decompileCommunicationManager);
					}
					break;
				case 2:
					if (!isInstrumented) {
						action = new DecompileMethodMixedAction(metaMethod, decompileCommunicationManager);
					} else {
						action = new DecompileMixedInstrumentedAction(agentInfo, transformationInfos, decompileCommunicationManager);
					}
					break;
				case 3:
					if (!isInstrumented) {
						action = new SaveMethodBytecodeAction(metaMethod, decompileCommunicationManager);
					} else {
						action = new SaveByteCodeInstrumentedAction(agentInfo, transformationInfos, decompileCommunicationManager);
					}
					break;
				// Modes 4 and 10 always build method-based actions, whatever the instrumented flag
				// says. Modes outside 0 to 4 and 10 leave action null.
				case 4:
					action = new DecompileMethodIlAction(metaMethod, decompileCommunicationManager);
					break;
				case 10:
					action = new OpenMethodInReflectorAction(metaMethod, decompileCommunicationManager);
					break;
				}
				if (action != null) {
					action.run();
				}
			}
			portletRequest.setProcessed(true);
			break;
		case MeasureSubscription:
			SubscribeMeasureRequest subscribeMeasureRequest = (SubscribeMeasureRequest) portletRequest;
			SessionReference subscribeMeasureSessionReference = subscribeMeasureRequest.getSessionReference();
			CommunicationManagerInterface subscribeMeasureCommunicationManager = getCommunicationManager(sourceReference);
			// Without a manager no subscription can be created, so the case ends early, marked
			// processed.
			if (subscribeMeasureCommunicationManager == null) {
				portletRequest.setProcessed(true);
				return;
			}
			// action is declared here and reused by the Transaction and Incident cases further
			// down.
			AbstractAction action = null;
			mode = subscribeMeasureRequest.getMode();
			Record record;
			PathInfo pathInfo;
			Collection<NodeInfo> nodeInfos;
			Collection<PathInfo> pathInfos;
			// 0: record based, 1: node based, 2: path based
			switch (mode) {
			case 0:
				record = subscribeMeasureRequest.getRecord();
				if (record != null) {
					action = new SubscribeMeasuresRecordAction(subscribeMeasureCommunicationManager, subscribeMeasureSessionReference, record);
				}
				break;
			case 1:
				// ofType drops entries of other classes, so node mode needs at least one NodeInfo
				// and a PathInfo after filtering. Example: a node list holding only objects of
				// other classes becomes empty, and no action is created.
				nodeInfos = ofType(subscribeMeasureRequest.getNodeInfos(), NodeInfo.class);
				pathInfo = ofType(subscribeMeasureRequest.getPathInfo(), PathInfo.class);
				if (nodeInfos != null && !nodeInfos.isEmpty() && pathInfo != null) {
					action = new SubscribeMeasuresNodeAction(subscribeMeasureCommunicationManager, subscribeMeasureSessionReference, pathInfo, nodeInfos);
				}
				break;
			case 2:
				// Path mode needs at least one PathInfo left after filtering; otherwise action
				// stays null and nothing runs.
				pathInfos = ofType(subscribeMeasureRequest.getPathInfos(), PathInfo.class);
				if (pathInfos != null && !pathInfos.isEmpty()) {
					action = new SubscribeMeasuresPathAction(subscribeMeasureCommunicationManager, subscribeMeasureSessionReference, pathInfos);
				}
				break;
			}
			if (action != null) {
				action.run();
			}
			portletRequest.setProcessed(true);
			break;
		
			 case EditMeasure:
				 
			     final EditMeasureRequest request = (EditMeasureRequest) portletRequest;

			      {
			        final LightweightUniqueMeasureIdentifier tmpLumi = request.getLumi();
			        final MeasureType measureType = request.getMeasureType();

			        final SessionReference session = request.getSessionReference();
			        final CommunicationManagerInterface comm = getCommunicationManager(sourceReference);

			        // The request is marked processed before anything else. Every exit below,
			        // whether no manager, a cancelled dialog, or a missing profile or measure,
			        // therefore leaves it processed.
			        portletRequest.setProcessed(true);

			        if (comm == null) {
			          break;
			        }

			        LightweightUniqueMeasureIdentifier concreteLumi;

			        // A dynamic measure that is not a monitor measure cannot be edited itself, so
			        // the user is offered its template, which is the parent identifier. Dynamic
			        // monitor measures and all static measures are edited directly.
			        if (tmpLumi.isDynamicMeasure()) {
			          if (!(MeasureType.MonitorMeasure == measureType)) {
			            final int returnCode = DialogCenter.openDontShowAgainWarningDialog("EditDynamicMeausre",
			                                                                               "Your selection contains a dynamically generated measure, which can not be configured. Would you like to configure its measure template instead?",
			                                                                               true);

			            // 1: dialog cancelled
			            if (1 == returnCode) {
			              // A return code of 1 leaves the switch without loading the profile, so
			              // nothing is edited.
			              break;
			            }

			            concreteLumi = tmpLumi.getParent();
			          } else {
			            concreteLumi = tmpLumi;
			          }
			        } else {
			          concreteLumi = tmpLumi;
			        }

			        // The system profile is loaded for the session, and the measure is looked up
			        // in its measure subscription. The user then edits the match in
			        // EditMeasureAction.
			        comm.getSystemProfile( new UiSynchedCallListener<ApplicationConfig>() {

			          @Override
			          protected void handleReturnValueInUI(final ApplicationConfig returnValue) {
			            if (returnValue == null) {
			              return;
			            }

			            // The lookup reference is filled only with these key fields copied from
			            // the chosen identifier; this is all getMeasureByReference receives.
			            final MeasureReference<?> mr = new MeasureReference();
			            mr.setKeyId(concreteLumi.getKeyId());
			            mr.setMetricGroupKeyId(concreteLumi.getMetricGroupKeyId());
			            mr.setAgentHost(concreteLumi.getAgentHost());
			            mr.setAgentName(concreteLumi.getAgentName());
			            mr.setParentKeyId(concreteLumi.getParentKeyId());
			            mr.setCollectorId(concreteLumi.getCollectorId());
			            mr.setMetricKeyId(concreteLumi.getMetricKeyId());

			            final MeasureReference<?> measure = (MeasureReference<?>) returnValue.getMeasureSubscription()
			                                                                                 .getMeasureByReference(mr);

			            // A measure that is not in the subscription opens no editor, and the user
			            // gets no message.
			            if (measure == null) {
			              return;
			            }

			            EditMeasureAction editAction = new EditMeasureAction(measure,
			                                                                 new OnFinish<EditMeasureAction.EditMeasureActionOnFinishData>() {

			                                                                   @Override
			                                                                   public void onFinish(EditMeasureAction.EditMeasureActionOnFinishData data) {
			                                                                     // 0: dialog confirmed
			                                                                     if (0 == data.getReturnVal().intValue()) {
			                                                                       MeasureReference<?> clone = data.getClone();

			                                                                       final Measure<?> realMeasure = measure.getMeasure();
			                                                                       Measure<?> realClonedMeasure = clone.getMeasure();

			                                                                       // Confirming the dialog does not save by itself. The
			                                                                       // edited clone is compared with the original through
			                                                                       // areEqual, and only a difference replaces the
			                                                                       // measure in the loaded profile and stores the
			                                                                       // profile for the session.
			                                                                       final boolean dirty = !AbstractStatefulObject.areEqual(realMeasure,
			                                                                                                                              realClonedMeasure);

			                                                                       if (dirty) {
			                                                                         returnValue.addOrReplaceMeasure((MeasureReference) clone);

			                                                                         // The stored result is not inspected:
			                                                                         // handleReturnValueInUI is empty, and showInDialog
			                                                                         // returns false.
			                                                                         comm.storeSystemProfile( new UiSynchedCallListener<Integer>() {

			                                                                           @Override
			                                                                           public boolean showInDialog() {
			                                                                             return false;
			                                                                           }

			                                                                           @Override
			                                                                           protected void handleReturnValueInUI(Integer returnValue) {
			                                                                           }

			                                                                         }, session, returnValue, true);
			                                                                       }
			                                                                     }
			                                                                   }
			                                                                 },
			                                                                 comm,
			                                                                 returnValue);

			            editAction.run();
			          }

			          @Override
			          public boolean showInDialog() {
			            // Returning false here, as in the store listener above, keeps this profile
			            // load out of dialog display.
			            return false;
			          }
			        }, session, false);
			      }
			      break;
			    
		case Transaction:
			TransactionRequest transactionRequest = (TransactionRequest) portletRequest;
			SessionReference transactionSessionReference = transactionRequest.getSessionReference();
			CommunicationManagerInterface transactionCommunicationManager = getCommunicationManager(sourceReference);
			// Without a manager no transaction action can be built, so the case ends early, marked
			// processed.
			if (transactionCommunicationManager == null) {
				portletRequest.setProcessed(true);
				return;
			}
			// Reset because action still holds whatever the MeasureSubscription case assigned in
			// an earlier call is not possible here, but the variable must be definitely assigned
			// before the mode switch reads it.
			action = null;
			mode = transactionRequest.getMode();
			// 0: record based, 1: node based, 2: path based, 3: open transaction, 4: add transaction
			switch (mode) {
			case 0:
				record = transactionRequest.getRecord();
				if (record != null) {
					action = new CreateBusinessTransactionRecordAction(transactionCommunicationManager, transactionSessionReference, record);
				}
				break;
			case 1:
				nodeInfos = ofType(transactionRequest.getNodeInfos(), NodeInfo.class);
				pathInfo = ofType(transactionRequest.getPathInfo(), PathInfo.class);
				if (nodeInfos != null && !nodeInfos.isEmpty() && pathInfo != null) {
					action = new CreateBusinessTransactionNodeAction(transactionCommunicationManager, transactionSessionReference, pathInfo, nodeInfos);
				}
				break;
			case 2:
				pathInfos = ofType(transactionRequest.getPathInfos(), PathInfo.class);
				if (pathInfos != null && !pathInfos.isEmpty()) {
					action = new CreateBusinessTransactionPathAction(transactionCommunicationManager, transactionSessionReference, pathInfos);
				}
				break;
			case 3:
				// Mode 3 opens only the first transaction name, and a null or empty list yields no
				// action. Example: ["T1", "T2"] opens "T1".
				final String transaction = transactionRequest.getTransactions() == null || transactionRequest.getTransactions().isEmpty() ? null
						: transactionRequest.getTransactions().get(0);
				if (transaction != null) {
					action = new OpenTransactionConfigurationAction(transactionCommunicationManager, transactionSessionReference, transaction);
				}
				break;
			case 4:
				// Mode 4 needs nothing from the request beyond the session, so it always builds an
				// action.
				action = new AddTransactionConfigurationAction(transactionCommunicationManager, transactionSessionReference);
				break;
			}
			if (action != null) {
				// A finish listener is attached only when an action was built. It refreshes the
				// portlet after the transaction dialog or action completes.
				action.setFinishListener(new AsyncActionFinishedListener() {
					@Override
					public void actionFinished(ActionFinishEvent event) {
						refreshPortlet(portletRequest);
					}
				});
				action.run();
			}
			portletRequest.setProcessed(true);
			break;
		case Incident:
			final IncidentRequest incidentRequest = (IncidentRequest) portletRequest;
			CommunicationManagerInterface incidentCommunicationManager = getCommunicationManager(sourceReference);
			if (incidentCommunicationManager == null) {
				portletRequest.setProcessed(true);
				return;
			}
			final String ruleConfigKeyId = incidentRequest.getRuleConfigKeyId();
			final SessionReference incidentSessionReference = incidentRequest.getSessionReference();
			// Both the rule key and the session are required; missing either ends the case early,
			// marked processed.
			if (ruleConfigKeyId == null || incidentSessionReference == null) {
				portletRequest.setProcessed(true);
				return;
			}

			// The rule editor is opened for the rule key, and the portlet refreshes when it
			// finishes.
			action = new IncidentRuleEditAction(incidentCommunicationManager, incidentSessionReference, ruleConfigKeyId);
			action.setFinishListener(new AsyncActionFinishedListener() {
				@Override
				public void actionFinished(ActionFinishEvent event) {
					refreshPortlet(portletRequest);
				}
			});
			action.run();
			portletRequest.setProcessed(true);
			break;
		case AddSeries:
			AddMeasureRequest addMeasureRequest = (AddMeasureRequest) portletRequest;
			CommunicationManagerInterface addSeriesCommunicationManager = getCommunicationManager(sourceReference);
			// The picker only opens here. The chosen series reach the portlet later from
			// okPressed, while the request is marked processed now. The manager is passed even
			// when null.
			useMeasurePickerForAdd(portletRequestEvent, addMeasureRequest, addSeriesCommunicationManager);
			portletRequest.setProcessed(true);
			break;
		case DynamicToConcreteMeasure:
			// Returns without touching the processed flag and without starting anything.
			return;
		case PasteSystemProfile:
			PasteSystemProfileRequest pasteSystemProfileRequest = (PasteSystemProfileRequest) portletRequest;
			final Collection<ApplicationConfig> systemProfiles = pasteSystemProfileRequest.getSystemProfiles();
			Set<String> invalidSystemProfileNames = pasteSystemProfileRequest.getInvalidSystemProfileNames();
			assert (systemProfiles != null);
			final ServerCommunicationManager pasteSystemProfileCommunicationManager = getServerCommunicationManager(portletRequestEvent.getSourceReference());
			// assert statements only run when assertions are enabled. Otherwise a null collection
			// or manager shows up later, at the copy or the send.
			assert (pasteSystemProfileCommunicationManager != null);

			// The loop runs over a copy because profiles the user declines are removed from the
			// request's own collection inside it. Removing from the collection being iterated
			// could break the iterator.
			ArrayList<ApplicationConfig> list = new ArrayList<ApplicationConfig>(systemProfiles);
			for (ApplicationConfig applicationConfig : list) {
				// Each profile gets a rename dialog that checks against the names already taken.
				// An accepted name joins that set, so two pasted profiles cannot both take it.
				// Example: renaming P1 to "X" makes "X" invalid in P2's dialog.
				String newName = RenameSystemProfileDialog.openContent(Client.getShell(), applicationConfig, invalidSystemProfileNames);
				if (newName != null) {
					invalidSystemProfileNames.add(newName);
					applicationConfig.setName(newName);
				} else {
					// A null name from the dialog removes that profile from what is sent.
					systemProfiles.remove(applicationConfig);
				}
			}

			// When every profile was declined, the case ends marked processed and nothing is sent.
			if (systemProfiles.isEmpty()) {
				portletRequest.setProcessed(true);
				return;
			}

			final PasteSystemProfileRequest pasteSystemRequest2 = pasteSystemProfileRequest;
			EditSystemProfilePreferencesAction action2 = new EditSystemProfilePreferencesAction();
			action2.setFinishListener(new AsyncActionFinishedListener() {
				@Override
				public void actionFinished(ActionFinishEvent event) {
					refreshPortlet(pasteSystemRequest2);
				}
			});

			// One remaining profile goes through the single-profile call, several through the
			// batch call. Both refresh the portlet when the action finishes.
			if (systemProfiles.size() == 1) {
				action2.sendNewSystemProfile(pasteSystemProfileCommunicationManager, systemProfiles.iterator().next());
			} else if (systemProfiles.size() > 1) {
				action2.sendNewSystemProfiles(pasteSystemProfileCommunicationManager, systemProfiles);
			}
			portletRequest.setProcessed(true);

			break;
		case OpenInIDE:
			OpenInIdeRequest openInIdeRequest = (OpenInIdeRequest) portletRequest;
			CommunicationManagerInterface ideCommunicationManager = getCommunicationManager(sourceReference);
			// Without a manager the source lookup is skipped, marked processed.
			if (ideCommunicationManager == null) {
				portletRequest.setProcessed(true);
				return;
			}
			// The lookup runs for the request's method with the looked-up manager.
			SourceLookupAction lookupAction = new SourceLookupAction(openInIdeRequest.getMetaMethod(), ideCommunicationManager);
			lookupAction.run();
			portletRequest.setProcessed(true);
			break;
		case OpenIntegrationLink:
			OpenIntegrationLink openIntegrationLinkRequest = (OpenIntegrationLink) portletRequest;
			CommunicationManagerInterface linkCommunicationManager = getCommunicationManager(sourceReference);
			SessionReference sessionRefForLink = openIntegrationLinkRequest.getSessionReference();
			// The manager is looked up before this check, but nothing is built or launched without
			// it.
			if (linkCommunicationManager == null) {
				portletRequest.setProcessed(true);
				return;
			}
			// Defaults: no server id part and the local clock. They stay in use when the manager
			// is not a server manager or when the server does not answer in time.
			String serverIdPart = "";
			long serverTime = System.currentTimeMillis();

			if (linkCommunicationManager instanceof ServerCommunicationManager) {
				final ServerCommunicationManager linkServerCommunicationManager = (ServerCommunicationManager) linkCommunicationManager;

				// the maps also hold null values for cancelled or failed calls
				final Map<Object, ServerConfig> serverConfig = Collections.synchronizedMap(new HashMap<Object, ServerConfig>());
				final Map<Object, Long> serverTimes = Collections.synchronizedMap(new HashMap<Object, Long>());

				CallListener<ServerConfig> listener = new CallListener<ServerConfig>() {
					@Override
					public void handleCancel(ServerConfig returnValue) {
						serverConfig.put(this, null);
					}

					@Override
					public void handleError(Throwable throwable) {
						serverConfig.put(this, null);
					}

					@Override
					public void handleReturnValue(ServerConfig returnValue) {
						serverConfig.put(this, returnValue);
					}

					@Override
					public boolean showInDialog() {
						return false;
					}
				};
				CallListener<Long> timeListener = new CallListener<Long>() {
					@Override
					public void handleCancel(Long returnValue) {
						serverTimes.put(this, null);
					}

					@Override
					public void handleError(Throwable throwable) {
						serverTimes.put(this, null);
					}

					@Override
					public void handleReturnValue(Long returnValue) {
						serverTimes.put(this, returnValue);
					}

					@Override
					public boolean showInDialog() {
						return false;
					}
				};
				// Both calls are started before the wait, so they run at the same time and share
				// the one timeout.
				linkServerCommunicationManager.getServerConfiguration(listener, true);
				linkServerCommunicationManager.getCurrentServerTime(timeListener);
				long startTime = System.currentTimeMillis();
				// wait up to 10 seconds for both answers
				try {
					// Polls every 100 ms until both maps hold an entry or 10,000 ms have passed
					// since startTime, so at most about 100 sleeps. An interrupt ends the wait
					// early, and the code goes on with whatever has arrived.
					while (startTime + 10 * 1000 > System.currentTimeMillis() && (serverConfig.size() <= 0 || serverTimes.size() <= 0)) {
						Thread.sleep(100);
					}
				} catch (InterruptedException ignoreEx) {
					// ignore
				}

				// The server id is appended only when the configuration arrived. Example: server
				// id "X" gives ";PS=X".
				if (serverConfig.get(listener) != null) {
					serverIdPart = ";PS=" + serverConfig.get(listener).getServerID();
				}
				if (serverTimes.get(timeListener) != null) {
					serverTime = serverTimes.get(timeListener);
				}
			}
			StringBuilder query = new StringBuilder();
			for (PathInfo pathInfo2 : openIntegrationLinkRequest.getPathids()) {
				String tmpQuery = "";

				// Example: a live-session path with tag id 5 and agent id 7, plus server part
				// ";PS=X", gives "PT=5;PA=7;PS=X". For a stored session ";RS=" and the session's
				// unique id come before the server part.
				tmpQuery = "PT=" + pathInfo2.getPathIdentifier().getTagId() + ";PA=" + pathInfo2.getPathIdentifier().getAgentId();
				if (sessionRefForLink.getType() == SessionType.stored) {
					tmpQuery += ";RS=" + sessionRefForLink.getUniqueSessionId();
				}
				tmpQuery += serverIdPart;
				// Path groups are joined with "&". Each path adds its encoded id, the server time
				// shared by all paths, and its own start time.
				if (query.length() > 0) {
					query.append("&");
				}
				// The one-argument URLEncoder.encode encodes with the platform default charset.
				query.append("purePathID=").append(URLEncoder.encode(tmpQuery));
				query.append("&dtraceSvrTime=" + serverTime);
				query.append("&purePathTime=" + pathInfo2.getStartTime());
			}
			// The whole address is wrapped in double quotes. The host is read from the client
			// configuration.
			String cmdLine = "\"https://" + Client.getClientConfig().getTrueSightHost() + "/getObject?" + query.toString() + "\"";
			// The address is launched only on win32, linux and macosx. On any other OS value
			// nothing opens, yet the request is still marked processed.
			if (EclipseEnvironmentInfo.getDefault().getOS().equals("win32")) {
				Program.launch(cmdLine);
			} else if (EclipseEnvironmentInfo.getDefault().getOS().equals("linux")) {
				// On Linux the browser command comes from a system property. When it is unset, a
				// default command is used and an info message tells how to set the property.
				String browser = System.getProperty("dynatrace.browser.executeable");
				if (browser == null) {
					Client.logInfo("Opening Truesight Host - using Browser \"mozilla\" by default." + " Please specify the Property \"dynatrace.browser.executeable\" to " + "select the browser you want to use.");
					browser = "mozilla";
				}
				Program.launch("\"" + browser + "\" " + cmdLine);
			} else if (EclipseEnvironmentInfo.getDefault().getOS().equals("macosx")) {
				Program.launch(cmdLine);
			}
			portletRequest.setProcessed(true);
			break;
		case ActivateDashboard:
			ActivateDashboardRequest activateDashboardRequest = (ActivateDashboardRequest) portletRequest;
			// Activation is handed to a job on the job manager. The request counts as processed as
			// soon as the job is scheduled.
			handleActivateDashboardRequest(activateDashboardRequest);
			portletRequest.setProcessed(true);
			break;
		case OpenSession:
			OpenSessionInDashboardRequest openSessionRequest = (OpenSessionInDashboardRequest) portletRequest;
			// The helper opens a new dashboard for the request's stored sessions.
			handleOpenSessionInDashboardRequest(openSessionRequest);
			portletRequest.setProcessed(true);
			break;
		case CustomizeDashlet:
			CustomizeDashletRequest customizeDashletRequest = (CustomizeDashletRequest) portletRequest;
			// The helper opens the customize dialog for the dashlet's viewer and configuration.
			handleCustomizeDashletRequest(customizeDashletRequest);
			portletRequest.setProcessed(true);
			break;
		case CreateIncidentRule:
			CreateIncidentRuleRequest createIncidentRuleRequest = (CreateIncidentRuleRequest) portletRequest;
			// Creating a rule needs the source reference for the manager lookup, so it is passed
			// along with the request.
			handleCreateIncidentRuleRequest(sourceReference, createIncidentRuleRequest);
			portletRequest.setProcessed(true);
			break;
		default:
			// Identifiers without a case here leave the request unprocessed.
			break;
		}
	}

	/**
	 * Handles the request of creating new Incident Rule in Portlet.
	 * @param sourceReference
	 * @param createIncidentRuleRequest
	 */
	private void handleCreateIncidentRuleRequest(AbstractSourceReference sourceReference, CreateIncidentRuleRequest createIncidentRuleRequest) {
		final SessionReference sessionReference = createIncidentRuleRequest.getSessionReference();
		// The manager is used without a null check. A source without a registered manager makes
		// the fetch below throw.
		final CommunicationManagerInterface communicationManager = getCommunicationManager(sourceReference);

		final CreateIncidentRuleRequest createIncidentRuleRequest2 = createIncidentRuleRequest;

		// Fetches the profile's preferences set, then opens the add-rule dialog inside the
		// callback with the profile's metric groups, agent groups and active profile
		// configuration.
		communicationManager.fetchSystemProfilePreferencesSet(new UiSynchedCallListener<SystemProfilePreferencesSet>() {
			@Override
			protected void handleReturnValueInUI(SystemProfilePreferencesSet systemProfilePreferencesSet) {
				// A missing session reference counts as realtime; otherwise only a live session
				// does. Example: a stored session gives false.
				boolean isRealtime = true;
				if (sessionReference != null) {
					isRealtime = sessionReference.getType() == SessionType.live;
				}

				ApplicationConfig applicationConfig = systemProfilePreferencesSet.getApplicationConfig();
				RuleConfigReference openAddRule = IncidentRuleEditDialog.openAddRule(communicationManager, systemProfilePreferencesSet, applicationConfig, applicationConfig.getMetricGroupFactory().getAllMetricGroups(), applicationConfig.getAgentGroups(), applicationConfig.getActiveProfileConfig(), isRealtime);
				// A null result from the dialog leaves the profile untouched and saves nothing.
				if (openAddRule != null) {
					// The new rule is appended to the loaded configuration, and the whole profile
					// is saved. The portlet refreshes only when the save reports success.
					applicationConfig.getIncidentRuleConfigs().add(openAddRule);

					EditSystemProfilePreferencesAction action = new EditSystemProfilePreferencesAction();
					action.saveSystemProfile(communicationManager, sessionReference, applicationConfig, new SystemProfileSaveCallListener() {
						@Override
						protected void notifySaveSuccess() {
							refreshPortlet((InteractivePortletRequest) createIncidentRuleRequest2);
						}
					});
				}
			}
		}, sessionReference, true);
	}

	/**
	 * Method to handle a request which asks to add a new portlet.
	 * Depending on the data provided within the request a new dashboard will be created, or
	 * a new portlet will be added. The new portlet might be restricted to a certain
	 * source and/or session.<br>
	 * If the request has no portlet type, an error portlet is created instead.
	 * @param request the request as sent from the <i>add portlet action</i>
	 * @param defaultSourceReference the source used if the request has none
	 */
	private void handleAddPortletToDashboardRequest(AddPortletToDashboardRequest request, AbstractSourceReference defaultSourceReference) {

		PortletTypeInterface type = request.getPortletType();
		// A request without a portlet type falls back to the registry's error portlet type, so a
		// portlet still appears.
		if (type == null) {
			// for failsafe let's create an error portlet
			type = PortletTypeRegistry.getInstance().getErrorPortletType();
		}
		// Only when the registry has no error type either does the request end here with nothing
		// added.
		if (type == null) {
			return;
		}

		boolean openInNewDashboard = request.isOpenInNewDashboard();
		AbstractSourceReference sourceReference = request.getSourceReference();
		// The request's own source wins; the event's source is used only when the request has
		// none.
		if (sourceReference == null) {
			sourceReference = defaultSourceReference;
		}
		SessionReference sessionReference = request.getSessionReference();
		AbstractSourceReference compareSourceReference = request.getCompareSourceReference();
		SessionReference compareSessionReference = request.getCompareSessionReference();
		FilterConfigInterface filterConfig = request.getFilterConfig();
		AddPortletToDashboardRequest.PortletConfigInitializer initializer = request.getPortletConfigInitializer();
		String portletName = request.getPortletName();
		ImageReference portletImage = request.getPortletImage();
		Object[] initialData = request.getInitialData();

		try {
			if (openInNewDashboard) {
				DashboardConfig dashboardConfig = new DashboardConfig();
				dashboardConfig.setDataSource(sourceReference, sessionReference);
				// Example: a type named "Chart" gives "Chart Dashboard" before
				// validateDashboardName may change it.
				dashboardConfig.setName(type.getName() + " " + "Dashboard");
				// delegate check to dashboard manager as it is aware of existing dashboard names
				dashboardManager.validateDashboardName(dashboardConfig);
				if (type.getIcon() != null) {
					dashboardConfig.setIcon(type.getIcon());
				}
				DashboardLayout layout = dashboardConfig.getLayout();
				PortletConfig<?> portletConfig = createNewPortletConfig(type, sourceReference, sessionReference, filterConfig, compareSourceReference, compareSessionReference, initializer, portletName, portletImage);
				// In a new dashboard the initial data is stored on the portlet config. For an
				// existing dashboard it is handed to addPortlet instead.
				portletConfig.setInitialParameters(initialData);

				dashboardConfig.addPortletConfig(portletConfig);
				// The portlet gets its own folder, with relation LEFT and ratio 0.95f against the
				// area keyed by the first argument. The folder is then added to the new
				// dashboard's layout.
				PortletFolder folder = new PortletFolder("DashboardLayout.blankArea", RelationType.LEFT, 0.95f, portletConfig);
				layout.addFolder(folder);
				// The config is complete (data source, name, icon, portlet, layout) before the
				// manager creates and activates the dashboard.
				dashboardManager.createAndActivateDashboard(dashboardConfig);

			} else {
				// Without a new dashboard the portlet goes into the folder named by the request,
				// through the manager.
				PortletFolder targetFolder = request.getFolder();
				PortletConfig<?> portletConfig = createNewPortletConfig(type, sourceReference, sessionReference, filterConfig, compareSourceReference, compareSessionReference, initializer, portletName, portletImage);
				dashboardManager.addPortlet(portletConfig, targetFolder, initialData);
			}
		} catch (PortletInitializationException e) {
			// When config creation throws, nothing is added and the failure is only logged as a
			// warning with the type's name.
			logger.log(Level.WARNING, TextUtils.merge("Failed to create new dashlet of type ''{0}''", new Object[] { type.getName() }), e);
		}
	}

	/**
	 * Creates a new portlet config for a given portlet type.
	 * @param type
	 * @param sourceReference
	 * @param sessionReference
	 * @param filterConfig
	 * @param compareSourceReference
	 * @param compareSessionReference
	 * @param initializer
	 * @param portletName
	 * @param portletImage
	 * @return the portlet config
	 * @throws PortletInitializationException
	 */
	private PortletConfig<?> createNewPortletConfig(PortletTypeInterface type, AbstractSourceReference sourceReference, SessionReference sessionReference, FilterConfigInterface filterConfig, AbstractSourceReference compareSourceReference, SessionReference compareSessionReference, AddPortletToDashboardRequest.PortletConfigInitializer initializer, String portletName, ImageReference portletImage)
			throws PortletInitializationException {
		PortletConfig<?> portletConfig;
		// Each call gets a fresh config from the type, so portlets created from the same request
		// type share no state.
		portletConfig = type.createPortletConfig();

		if (initializer != null) {
			// The initializer runs first, so the data source, compare source, filter, name and
			// icon set below override what it set.
			initializer.initialize(portletConfig);
		}

		// A portlet that needs no session gets its own source with a null session whenever a
		// source is given. One that needs a session gets both only when both are given. Otherwise
		// the dashboard's data source stays in use. Example: a session-requiring portlet with only
		// a source keeps using the dashboard's data source.
		if (!portletConfig.requiresSessionReference() && sourceReference != null) {
			portletConfig.setDataSource(sourceReference, null);
			portletConfig.setUseDashboardDataSource(false);
		} else if (sourceReference != null && sessionReference != null) {
			portletConfig.setDataSource(sourceReference, sessionReference);
			portletConfig.setUseDashboardDataSource(false);
		}

		// A compare source is set only for comparable types and only when both compare references
		// are present.
		if (type.isComparable()) {
			if (compareSourceReference != null && compareSessionReference != null) {
				portletConfig.setCompareDataSource(compareSourceReference, compareSessionReference);
				portletConfig.setUseDashboardCompareDataSource(false);
				// Analytics portlets given a compare source switch to Difference display mode.
				if (portletConfig instanceof AnalyticsPortletConfig) {
					((AnalyticsPortletConfig) portletConfig).setDisplayMode(AnalyticsPortletConfig.DisplayMode.Difference);
				}
			}
		}

		if (filterConfig != null) {
			// The request's filter criteria are applied onto the config's own filter
			// configuration, not set as a replacement object.
			PortletFilterConfig newFilterConfig = portletConfig.getFilterConfig();
			newFilterConfig.applyCritera(filterConfig);
		}
		// Name and icon are overridden only when the request supplies them; otherwise the type's
		// defaults stay.
		if (portletName != null) {
			portletConfig.setName(portletName);
		}
		if (portletImage != null) {
			portletConfig.setIcon(portletImage);
		}
		return portletConfig;
	}

	/**
	 * Handles opening a session in a new Dashboard
	 * @param request
	 */
	private void handleOpenSessionInDashboardRequest(OpenSessionInDashboardRequest request) {

		OpenSessionInDashboardRequest.DashboardNameProvider nameProvider = request.getNameProvider();
		Collection<StoredSessionMetaData> metaData = request.getMetaData();
		AbstractSourceReference sourceReference = request.getSourceReference();
		// Opening and naming the dashboard is left to DashboardGenerator, which is given the name
		// provider, the stored-session metadata and the source.
		DashboardGenerator.openNewDashboardForStoredSessions(nameProvider, metaData, sourceReference);
	}

	/**
	 * Handles the activation of dashboard request
	 * @param request
	 */
	private void handleActivateDashboardRequest(ActivateDashboardRequest request) {

		// The work runs as a job; forceSchedule is called with false as given.
		ActivateDashboardJob job = new ActivateDashboardJob(request);
		JobManager jobManager = JobManager.instance();
		jobManager.forceSchedule(job, false);
	}

	/**
	 * Handles customizing of dashboard configuration request
	 * @param customizeDashletRequest
	 */
	private void handleCustomizeDashletRequest(CustomizeDashletRequest customizeDashletRequest) {
		String preselectedSetting = customizeDashletRequest.getPreselectedSetting();
		PortletConfig<?> configuration = customizeDashletRequest.getPortletConfig();
		AbstractPortletViewer<PortletConfig<?>, DataProviderInterface> viewer = customizeDashletRequest.getViewer();
		// The dialog gets the viewer and configuration from the request, the client shell, and the
		// setting to show first.
		PortletCustomizeDialog<PortletConfig<?>, DataProviderInterface> dialog = new PortletCustomizeDialog<PortletConfig<?>, DataProviderInterface>(viewer, configuration, Client.getShell(), preselectedSetting);
		dialog.open();
	}

	/**
	 * Uses Measure Picker to process measure selection requests to add measures to the Dashboard.
	 * The response is send to ClientDashboardManager after the user has made the selection.
	 * @param portletRequestEvent
	 * @param addMeasureRequest
	 * @param communicationManager
	 */
	private void useMeasurePickerForAdd(final PortletRequestEvent portletRequestEvent, final AddMeasureRequest addMeasureRequest, final CommunicationManagerInterface communicationManager) {
		final ClientConfig clientConfig = Client.getClientConfig();
		
		// reopen last used MeasurePicker
		MeasurePickerState state = clientConfig.getMeasurePickerState();
		// The session of the event is recorded in the picker state for the request's picker mode,
		// so the picker reopens on it.
		final SessionReference sessionReference = portletRequestEvent.getSessionReference();
		state.setLastSessionReference(addMeasureRequest.getMeasurePickerMode(), sessionReference);
		final AbstractSourceReference sourceReference = portletRequestEvent.getSourceReference();

		// select approriate tab depending whether the source is server/stored or local
		if ((sessionReference != null) && (sourceReference != null)) {
			// Tab 0 is chosen for live or server sessions and for local sources; tab 1 for any
			// other source. Both references must be non-null, or the stored tab index stays
			// unchanged.
			if (sessionReference.getType() == SessionType.live || sessionReference.getType() == SessionType.server) {
				state.setLastSelectedTabIndex(0, addMeasureRequest.getMeasurePickerMode());
			} else if (sourceReference instanceof LocalSourceReference) {
				state.setLastSelectedTabIndex(0, addMeasureRequest.getMeasurePickerMode());
			} else {
				state.setLastSelectedTabIndex(1, addMeasureRequest.getMeasurePickerMode());
			}
		}
		// The listener gives the picker the manager passed in. It turns the user's selections into
		// chart source configurations when OK is pressed.
		PickerFactory.createAndOpenMeasurePicker(state, Client.getShell(), new MeasurePickerListener() {

			@Override
			public CommunicationManagerInterface getCommunicationManager() {
				return communicationManager;
			}

			@Override
			public void okPressed(List<MeasurePickerSelection> measurePickerSelections) {

				// get new measure selection by pressing OK without canceling
				List<ChartSourceConfiguration> chartSourceConfigurations = new ArrayList<ChartSourceConfiguration>();

				for (MeasurePickerSelection measurePickerSelection : measurePickerSelections) {
					// Each selection gets its own random id, shared by the configuration and its
					// chart source, so series never collide.
					UUID chartSourceConfigurationId = UUID.randomUUID();
					ChartSourceConfiguration chartSourceConfiguration = new ChartSourceConfiguration(chartSourceConfigurationId);

					SessionReference sessionReference = measurePickerSelection.getSessionReference();
					String uniqueSessionId = sessionReference.getUniqueSessionId();

					ItemType type = measurePickerSelection.getType();
					// A single incident rule becomes a rule chart source for that rule and
					// session.
					if (type.equals(ItemType.INCIDENT)) {
						// single configuration selected
						RuleConfigReference ruleConfig = (RuleConfigReference) measurePickerSelection.getDataObject();
						ChartSource chartSource = new DefaultIncidentRuleChartSource(ruleConfig, sessionReference, chartSourceConfigurationId);
						chartSourceConfiguration.setChartSource(chartSource);
					} else if (type.equals(ItemType.INCIDENT_SYSTEMPROFILE)) {
						// all configurations from selected systemprofile
						ChartSource chartSource = new AllIncidentsChartSource(chartSourceConfigurationId, measurePickerSelection.getSessionReference());
						chartSourceConfiguration.setChartSource(chartSource);
					} else {
						MeasureReference<?> measure = (MeasureReference<?>) measurePickerSelection.getDataObject();
						// The measure identifier combines the selection's session id with the
						// measure's key, agent, metric, group, parent and collector fields.
						LightweightUniqueMeasureIdentifier lumi = new LightweightUniqueMeasureIdentifier(uniqueSessionId, measure.getKeyId(), measure.getAgentName(), measure.getAgentHost(), measure.getMetricKeyId(), measure.getMetricGroupKeyId(), measure.getParentKeyId(), measure.getCollectorId());

						String displayName = measure.getDisplayName();
						RgbColor rgbColor = measurePickerSelection.getRgbColor();
						Unit displayUnit = measurePickerSelection.getDisplayableUnit().getDisplayUnit();
						DisplayRate rate = measurePickerSelection.getDisplayRate();
						Measure<?> dataObjectReadOnly = (Measure<?>) measure.getDataObjectReadOnly();
						// A measure without a data object is logged and skipped with continue. No
						// configuration is added for it, and the other selections carry on.
						if (dataObjectReadOnly == null) {
							if (logger.isLoggable(Level.WARNING)) {
								logger.warning("DataObject for MeasureReference: " + measure.toString() + " was null");
							}
							continue;
						}
						boolean rateSupported = dataObjectReadOnly.isRateSupported();
						MeasureType measureType = dataObjectReadOnly.getMeasureType();
						AggregationType aggregationType = measurePickerSelection.getAggregationType();

						UmiChartSource chartSource = new UmiChartSource(lumi, displayName, rgbColor, displayUnit, rate, rateSupported, aggregationType, chartSourceConfigurationId, sessionReference, measureType);

						// For a dynamically configured measure, all attached dynamic measures are
						// fetched, and the template series itself is hidden (visible false).
						boolean fetchDynamic = measure.isDynamicConfig();
						chartSource.setFetchMeasureColor(measurePickerSelection.isUseMeasureColor());
						chartSource.setFetchAllAttachedDynamicMeasures(fetchDynamic);
						chartSource.setAggregationType(measurePickerSelection.getAggregationType());
						chartSourceConfiguration.setChartSource(chartSource);
						chartSourceConfiguration.setUnit(DisplayableUnits.getDisplayableUnit(chartSource.getDisplayUnit()));
						chartSourceConfiguration.setVisible(!fetchDynamic);
						chartSourceConfiguration.setScale(measurePickerSelection.getScale());
						// Autoscale is on exactly when the chosen scale equals the automatic
						// scale.
						chartSourceConfiguration.setAutoscale(measurePickerSelection.getScale().equals(Scales.getAuto()));
						chartSourceConfiguration.setDisplayRate(rate);
						chartSourceConfiguration.setOverrideSource(measurePickerSelection.isOverrideMeasureSettings());
					}

					chartSourceConfigurations.add(chartSourceConfiguration);
				}
				// One response carries all configurations built from this OK press. It is
				// addressed to the request's portlet with the AddSeries identifier and delivered
				// through the dashboard manager.
				AddMeasureResponse addMeasureResponse = new AddMeasureResponse(addMeasureRequest.getPortletId(), InteractiveRequestResponseIdentifier.AddSeries);
				addMeasureResponse.setChartSourceConfigurations(chartSourceConfigurations);
				dashboardManager.handlePortletResponse(portletRequestEvent, addMeasureResponse);
			}
		}, addMeasureRequest.getMeasurePickerMode());
		// The state adjusted above is written back to the client configuration once the picker has
		// been opened.
		clientConfig.setMeasurePickerState(state);
	}

	/**
	 * Handles portlet input's automated responses. It handles and processes Internal Request events.
	 * @param portletRequestEvent
	 */
	void handleInternalRequestEvent(final PortletRequestEvent portletRequestEvent) {
		// The cast relies on the caller passing only internal requests. The source reference is
		// final because the status listener below reads it.
		InternalPortletRequest portletRequest = (InternalPortletRequest) portletRequestEvent.getPortletRequest();
		final AbstractSourceReference sourceReference = portletRequestEvent.getSourceReference();
		// This switch has no default, so identifiers without a case leave the processed flag
		// unchanged.
		switch (portletRequest.getIdentifier()) {
		case CreateMemoryDump:
			CreateMemoryDumpRequest createMemoryDumpRequest = (CreateMemoryDumpRequest) portletRequest;
			SessionReference sessionReference = createMemoryDumpRequest.getSessionReference();
			AgentInfo agentInfo = createMemoryDumpRequest.getAgentInfo();
			boolean forceGC = createMemoryDumpRequest.isForceGC();
			boolean isOptimize = createMemoryDumpRequest.isOptimize();
			boolean removeRawFile = createMemoryDumpRequest.isRemoveRawFileAfterOptimization();
			boolean autoCalcBasics = createMemoryDumpRequest.isAutoCalculateBasics();
			MemoryDumpType memoryDumpType = createMemoryDumpRequest.getMemoryDumpType();
			// A memory dump needs both agent info and a dump type; missing either ends the case,
			// marked processed.
			if (agentInfo == null || memoryDumpType == null) {
				portletRequest.setProcessed(true);
				return;
			}
			// Without a session, a live session reference named after the agent's system profile
			// is created. The thread-dump and sampling cases do the same.
			if (sessionReference == null) {

				String systemProfileName = agentInfo.getSystemProfileName();
				sessionReference = SessionReference.createSessionReference(SessionType.live, systemProfileName);

			}
			// A null schedule from the task manager ends the case marked processed, with nothing
			// attached.
			TaskScheduleReference<MemoryDumpTaskParams, StringTaskResult> memoryDumpTaskSchedule = ClientDumpTaskManager.createMemoryDumpTaskSchedule(agentInfo, sessionReference, memoryDumpType, forceGC, isOptimize, removeRawFile, autoCalcBasics);
			if (memoryDumpTaskSchedule == null) {
				portletRequest.setProcessed(true);
				return;
			}
			createMemoryDumpRequest.setMemoryDumpTaskSchedule(memoryDumpTaskSchedule);
			// On success the schedule is attached to the request and processed is set to false,
			// unlike every failure path. The thread-dump and sampling cases behave the same way.
			portletRequest.setProcessed(false);
			break;
		case CreateThreadDump:
			CreateThreadDumpRequest createThreadDumpRequest = (CreateThreadDumpRequest) portletRequest;
			sessionReference = createThreadDumpRequest.getSessionReference();
			agentInfo = createThreadDumpRequest.getAgentInfo();
			if (agentInfo == null) {
				portletRequest.setProcessed(true);
				return;
			}
			if (sessionReference == null) {
				String systemProfileName = agentInfo.getSystemProfileName();
				sessionReference = SessionReference.createSessionReference(SessionType.live, systemProfileName);

			}
			// A thread dump needs only the agent; a null schedule ends the case marked processed.
			TaskScheduleReference<ThreadDumpTaskParams, StringTaskResult> threadDumpTaskSchedule = ClientDumpTaskManager.createThreadDumpTaskSchedule(agentInfo, sessionReference);
			if (threadDumpTaskSchedule == null) {
				portletRequest.setProcessed(true);
				return;
			}
			createThreadDumpRequest.setThreadDumpTaskSchedule(threadDumpTaskSchedule);
			portletRequest.setProcessed(false);
			break;
		case CreateSample:
			CreateSampleRequest createSampleRequest = (CreateSampleRequest) portletRequest;
			sessionReference = createSampleRequest.getSessionReference();
			agentInfo = createSampleRequest.getAgentInfo();
			if (agentInfo == null) {
				portletRequest.setProcessed(true);
				return;
			}
			if (sessionReference == null) {

				String systemProfileName = agentInfo.getSystemProfileName();
				sessionReference = SessionReference.createSessionReference(SessionType.live, systemProfileName);

			}
			// Sampling also passes the request's sampling mode to the task manager.
			TaskScheduleReference<SamplingTaskParams, SamplingTaskResult> samplingTaskSchedule = ClientDumpTaskManager.createSamplingTaskSchedule(agentInfo, sessionReference, createSampleRequest.getSamplingMode());
			if (samplingTaskSchedule == null) {
				portletRequest.setProcessed(true);
				return;
			}
			createSampleRequest.setSamplingTaskSchedule(samplingTaskSchedule);
			portletRequest.setProcessed(false);
			break;
		case StoreSystemProfile:
			SaveSystemProfileRequest saveSystemProfileRequest = (SaveSystemProfileRequest) portletRequest;
			final SessionReference saveSessionReference = saveSystemProfileRequest.getSessionReference();
			final ApplicationConfig systemProfile = saveSystemProfileRequest.getApplicationConfig();
			// Without a profile there is nothing to save, so the case ends marked processed.
			if (systemProfile == null) {

				portletRequest.setProcessed(true);
				return;
			}
			// The manager is handed to the save without a null check.
			CommunicationManagerInterface saveSystemProfileCommunicationManager = getCommunicationManager(portletRequestEvent.getSourceReference());
			SystemProfileSaveCallListener saveCallListener = new SystemProfileSaveCallListener() {
				@Override
				protected void notifySaveState(Integer saveState) {
					// 0: saving done
					if (saveState.intValue() == 0) {
						// A response carrying the session and the saved profile is sent only for
						// save state 0. Any other state sends nothing.
						SystemProfileResponse response = new SystemProfileResponse();
						response.setSessionReference(saveSessionReference);
						response.setSystemProfile(systemProfile);
						dashboardManager.handlePortletResponse(portletRequestEvent, response);
					}
				}
			};
			(new EditSystemProfilePreferencesAction()).saveSystemProfile(saveSystemProfileCommunicationManager, saveSessionReference, systemProfile, saveCallListener);
			portletRequest.setProcessed(true);
			break;
		case SessionStatus:
			CommunicationManagerInterface communicationManager = getCommunicationManager(sourceReference);
			// Each reference received is cast to StoredSessionReference, matching the stored
			// session type requested below. Its metadata is collected through a receiver.
			final CallListener<List<SessionReference>> sessionCallListener = new DefaultCallListener<List<SessionReference>>() {
				@SuppressWarnings("deprecation")
				@Override
				public void handleReturnValue(List<SessionReference> returnValue) {
					if (returnValue != null) {
						ArrayList<StoredSessionMetaData> sessionMetaData = new ArrayList<StoredSessionMetaData>();

						for (SessionReference reference : returnValue) {
							StoredSessionReference storedSessionReference = (StoredSessionReference) reference;
							AssertingSessionMetaDataReceiver sessionMetaDataReceiver = new AssertingSessionMetaDataReceiver();
							storedSessionReference.receiveSessionMetaData(sessionMetaDataReceiver);
							sessionMetaData.add(sessionMetaDataReceiver.getReceivedSessionMetaData());
						}
						SessionsStatusResponse sessionsStatusResponse = new SessionsStatusResponse();
						sessionsStatusResponse.setSessionMetaData(sessionMetaData);
						// A null list sends no response; an empty list sends a response with empty
						// metadata.
						dashboardManager.handlePortletResponse(portletRequestEvent, sessionsStatusResponse);
					}
				}
			};
			if (communicationManager != null) {
				communicationManager.getSessionReferences(sessionCallListener, SessionType.stored, true);
			} else {
				// Without a manager the listener still answers, with an empty list on a new
				// thread. The portlet gets an empty status response instead of none.
				new Thread() {
					@Override
					public void run() {
						List<SessionReference> emptyList = Collections.emptyList();
						sessionCallListener.handleReturnValue(emptyList);
					}
				}.start();
			}
			portletRequest.setProcessed(true);
			break;
		case IncidentManagement:

			CommunicationManagerInterface incidentCommunicationManager = getCommunicationManager(sourceReference);
			if (incidentCommunicationManager == null) {
				portletRequest.setProcessed(true);
				return;
			}
			IncidentManagementRequest incidentManagementRequest = (IncidentManagementRequest) portletRequest;
			incidentManagementRequest.getSessionReferences();
			final Collection<IncidentManagementRecord> incidentManagementRecords = incidentManagementRequest.getIncidentManagementRecords();
			// The mode is final because the finish listener below reads it to set the response
			// mode.
			final int mode = incidentManagementRequest.getMode();

			// 0: get, 1: delete, 2: enable/disable
			switch (mode) {
			case 0:
				// Mode 0 only fetches. The records go back as a mode-0 response, and the case
				// returns at once.
				final CallListener<Collection<IncidentManagementRecord>> callListener = new DefaultCallListener<Collection<IncidentManagementRecord>>() {
					@Override
					public void handleReturnValue(Collection<IncidentManagementRecord> returnValue) {
						if (returnValue != null) {
							final Collection<IncidentManagementRecord> incidentManagementRecords = returnValue;
							IncidentManagementResponse incidentManagementResponse = new IncidentManagementResponse();
							incidentManagementResponse.setMode((byte) 0);
							incidentManagementResponse.setIncidentManagementRecords(incidentManagementRecords);
							dashboardManager.handlePortletResponse(portletRequestEvent, incidentManagementResponse);
						}
					}
				};
				incidentCommunicationManager.getIncidentManagementRecords(callListener, incidentManagementRequest);
				portletRequest.setProcessed(true);
				return;
			case 1:
				// Deleting requires at least one record; none ends the case marked processed.
				if (incidentManagementRecords == null || incidentManagementRecords.isEmpty()) {
					portletRequest.setProcessed(true);
					return;
				} else {
					if (incidentManagementRequest.isShowConfirmDialog()) {
						// A one-element array carries the user's answer out of the Runnable. It is
						// read right after runInDisplayThread returns, and anything but YES ends
						// the case.
						final boolean[] doIt = new boolean[1];
						Client.runInDisplayThread(new Runnable() {
							@Override
							public void run() {
								doIt[0] = SWT.YES == DialogCenter.openConfirmDialog("Delete Incident Rule", "Do you really want to delete the selected incidents rules?");
							}
						}, false);
						if (!doIt[0]) {
							portletRequest.setProcessed(true);
							return;
						}
					}
				}
				break;
			case 2:
				break;
			default:
				portletRequest.setProcessed(true);
				return;
			}
			// Reached only for modes 1 and 2. Mode 2 gets its empty-records check here; mode 1
			// passes it again.
			if (incidentManagementRecords == null || incidentManagementRecords.isEmpty()) {
				portletRequest.setProcessed(true);
				return;
			}
			AbstractAction action = null;
			// Mode 1 deletes and mode 2 toggles the selected rules. Since only these modes reach
			// here, an action is always built.
			if (mode == 1) {
				action = new IncidentRuleDeleteAction(incidentCommunicationManager, incidentManagementRecords);
			} else if (mode == 2) {
				action = new IncidentRuleEnableDisableAction(incidentCommunicationManager, incidentManagementRecords);
			}
			if (action != null) {
				action.setFinishListener(new AsyncActionFinishedListener() {
					@Override
					public void actionFinished(ActionFinishEvent event) {
						// The response mode mirrors the request mode, and the response returns the
						// same records that were acted on.
						IncidentManagementResponse incidentManagementResponse = new IncidentManagementResponse();
						if (mode == 1) {
							incidentManagementResponse.setMode((byte) 1);
						} else if (mode == 2) {
							incidentManagementResponse.setMode((byte) 2);
						}
						incidentManagementResponse.setIncidentManagementRecords(incidentManagementRecords);
						dashboardManager.handlePortletResponse(portletRequestEvent, incidentManagementResponse);
					}
				});
				action.run();
			}
			portletRequest.setProcessed(true);
			break;
		}
	}

	/**
	 * The requests carry the path model through its interfaces; the actions work on the client's
	 * path model classes (PathInfo, NodeInfo). Items of other classes are left out; null stays null.
	 */
	private static <T> Collection<T> ofType(Collection<?> items, Class<T> type) {
		if (items == null) {
			return null;
		}
		// Example: [PathInfo p, String s, null] with PathInfo.class gives [p]. isInstance rejects
		// null, so null entries are dropped as well.
		Collection<T> result = new ArrayList<T>(items.size());
		for (Object item : items) {
			if (type.isInstance(item)) {
				result.add(type.cast(item));
			}
		}
		return result;
	}

	/**
	 * Single-item form: returns the item cast to the type, or null when the item is null or of
	 * another class.
	 */
	private static <T> T ofType(Object item, Class<T> type) {
		return type.isInstance(item) ? type.cast(item) : null;
	}
}
