/*
 * Backs a cockpit tree portlet: it turns actions on tree nodes into requests posted to the server
 * and folds the server's answers back into a CockpitNewDataModel. Outgoing requests are built by
 * createInteractiveRequest or the inherited createInternalRequest and then cast by each caller to
 * the subtype it fills, so the identifier-to-class mapping and those casts must agree. Responses
 * enter through notifyResponseReceived, which updates the model and fires a model change,
 * publishes quiet system-profile answers as a "PROPERTY_SYSTEM_PROFILE" property change, or hands
 * agent data to a stored callback. Copy and paste register listeners on this provider first and
 * then post a quiet request, so the order is always listener first, request second.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.core.incidents.IncidentStatistic;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupContainer;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentMappingContainer;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.AgentSelectionCallbackInterface;
import com.dynatrace.diagnostics.portlets.dnd.SystemProfileTransfer;
import com.dynatrace.diagnostics.portlets.incident.IncidentManagementPortletConfig;
import com.dynatrace.diagnostics.portlets.internal.InternalDataProvider;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleContainer;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.layout.DashboardLayout;
import com.dynatrace.diagnostics.sdk.dashboard.layout.PortletFolder;
import com.dynatrace.diagnostics.sdk.dashboard.requests.AddPortletToDashboardRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;
import com.dynatrace.diagnostics.sdk.dashboard.requests.DeleteAgentGroupsRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.DeleteConfigurationsRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.DeleteSessionsRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.DeleteTransactionsRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.EditSystemProfileRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionBasedRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionsBasedRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.ReAnalyzeSessionRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.sdk.events.InteractionRefreshEvent;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.request.AgentInfoResponse;
import com.dynatrace.diagnostics.server.shared.request.ConfigurationRequest;
import com.dynatrace.diagnostics.server.shared.request.InternalPortletResponse;
import com.dynatrace.diagnostics.server.shared.request.InternalRequestResponseIdentifier;
import com.dynatrace.diagnostics.server.shared.request.InternalSessionBasedRequest;
import com.dynatrace.diagnostics.server.shared.request.PasteSystemProfileRequest;
import com.dynatrace.diagnostics.server.shared.request.QuietSystemProfilesRequest;
import com.dynatrace.diagnostics.server.shared.request.SaveSystemProfileRequest;
import com.dynatrace.diagnostics.server.shared.request.SystemProfileEnableRequest;
import com.dynatrace.diagnostics.server.shared.request.SystemProfileResponse;
import com.dynatrace.diagnostics.server.shared.request.SystemProfilesRequest;
import com.dynatrace.diagnostics.server.shared.request.SystemProfilesResponse;
import com.dynatrace.diagnostics.server.shared.request.TransactionRequest;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.dnd.Transfer;

/**
 * Parameterised with the cockpit's config and model types; the base class creates them through the
 * two createDefault methods below and exposes them through getPortletConfig and getDataModel.
 */
public class CockpitNewDataProvider extends InternalDataProvider<CockpitNewDataModelConfig, CockpitNewDataModel> {

	/**
	 * Each accepted copy selection is appended here as its own list; the same queue object is
	 * handed to every CopyPropertyChangeListener created in provideCopyDataSet, and this class
	 * itself only appends to it.
	 */
	private LinkedList<List<TreeNodeInterface>> copyPasteQueue;
	/**
	 * Holds the callback from the latest requestAgentInfos call; a later call replaces it, so only
	 * the most recent requester receives the agent list, and it stays set after a response has
	 * been delivered.
	 */
	private AgentSelectionCallbackInterface agentInfosCallback;

	public CockpitNewDataProvider(PortletConfig<CockpitNewDataModelConfig> portletConfig) {
		super(portletConfig);
		// Created before any listener exists, so provideCopyDataSet can always append to it.
		this.copyPasteQueue = new LinkedList<List<TreeNodeInterface>>();
		// Without a config no listener is registered, and createDefaultDataModel also returns null
		// in that case, so such a provider never builds a tree.
		if (portletConfig != null) {
			portletConfig.addPropertyChangeListener(new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// Only the "source" property matters: when the portlet's source changes, the
					// tree root is rebuilt from the new AbstractSourceReference and the change is
					// announced right away.
					String propertyName = evt.getPropertyName();
					if (propertyName.equals("source")) {
						CockpitNewDataModel dataModel = getDataModel();
						dataModel.buildRoot((AbstractSourceReference) evt.getNewValue());
						// Passes null as the old model, whereas the response paths below pass the
						// same model as both old and new.
						fireDataModelChanged(null, dataModel);
					}
				}
			});
		}
	}

	@Override
	protected CockpitNewDataModelConfig createDefaultDataModelConfig() {
		return new CockpitNewDataModelConfig();
	}

	@Override
	protected CockpitNewDataModel createDefaultDataModel(String identifier) {
		if (getPortletConfig() != null) {
			if (identifier != null) {
				CockpitNewDataModel cockpitNewDataModel = new CockpitNewDataModel(identifier);
				cockpitNewDataModel.buildRoot(getPortletConfig().getSourceReference());
				return cockpitNewDataModel;
			}
		}
		return null;
	}

	@Override
	protected InteractivePortletRequest createInteractiveRequest(InteractiveRequestResponseIdentifier interactiveRequestResponseIdentifier) {
		switch (interactiveRequestResponseIdentifier) {
			case AddPortlet:
				// Returned empty apart from the portlet id and identifier; handleDoubleClick and
				// the open...Overview methods set type, session, folder and the other fields
				// afterwards.
				AddPortletToDashboardRequest request = new AddPortletToDashboardRequest(getPortletId(), interactiveRequestResponseIdentifier);
				return request;
			case ManageServerPreferences:
			case RestartServer:
			case ShutdownServer:
			case CreateSystemProfile:
			case ImportSystemProfile:
			case SearchPurePath:
				// These carry no session or payload, so postInteractivePortletRequest can post
				// them as built.
				return new InteractivePortletRequest(getPortletId(), interactiveRequestResponseIdentifier);
			case StartSessionRecording:
			case StopSessionRecording:
			case StoreSession:
			case ClearSession:
			case ExportSystemProfile:
			case RenameSession:
				return new InteractiveSessionBasedRequest(getPortletId(), interactiveRequestResponseIdentifier);
			case ReAnalyzeSession:
				// Built from the portlet id and a fixed false only; reAnalyzeSession posts this
				// through postInteractiveSessionBasedPortletRequest, which casts it to
				// InteractiveSessionBasedRequest.
				return new ReAnalyzeSessionRequest(getPortletId(), false);
			case DownloadSession:
			case ExportSession:
				// The plural form takes a list of sessions, filled by
				// postInteractiveSessionsBasedPortletRequest for export and download.
				return new InteractiveSessionsBasedRequest(getPortletId(), interactiveRequestResponseIdentifier);
			case DeleteSessions:
				return new DeleteSessionsRequest(getPortletId(), interactiveRequestResponseIdentifier);
			case DeleteAgentGroups:
				return new DeleteAgentGroupsRequest(getPortletId(), interactiveRequestResponseIdentifier);
			case DeleteConfigurations:
				return new DeleteConfigurationsRequest(getPortletId(), interactiveRequestResponseIdentifier);
			case DeleteTransactions:
				return new DeleteTransactionsRequest(getPortletId(), interactiveRequestResponseIdentifier);
			// Uses the same session-based class as the recording actions; addAgentGroup sets the
			// session before posting.
			case AddAgentGroup:
				return new InteractiveSessionBasedRequest(getPortletId(), interactiveRequestResponseIdentifier);
			case PasteSystemProfile:
				return new PasteSystemProfileRequest(getPortletId(), interactiveRequestResponseIdentifier);
			case EnableSystemProfile:
				return new SystemProfileEnableRequest(getPortletId(), interactiveRequestResponseIdentifier);
			case ActivateConfiguration:
			case RenameConfiguration:
			case AddConfiguration:
				// All three configuration actions share one class; changeConfiguration fills the
				// session and the configuration id.
				return new ConfigurationRequest(getPortletId(), interactiveRequestResponseIdentifier);
			// Every other identifier, including EditSystemProfile used by editPreferences, comes
			// from the base class; editPreferences casts that result to
			// InteractiveSessionBasedRequest or EditSystemProfileRequest depending on the node.
			default:
				return super.createInteractiveRequest(interactiveRequestResponseIdentifier);
		}
	}

	/**
	 * Every custom id yields a CockpitRefreshRequest, matched by createCustomResponse yielding a
	 * CockpitRefreshResponse, which notifyResponseReceived casts for default refresh responses.
	 */
	protected CustomPortletRequest createCustomRequest(int customRequestId) {
		return new CockpitRefreshRequest(getPortletId(), customRequestId);
	}

	protected CustomPortletResponse createCustomResponse(int customRequestId) {
		return new CockpitRefreshResponse(customRequestId);
	}

	/**
	 * Shared by the plain actions; passes null as postRequest's second argument, whereas the
	 * content requests further down pass a text such as "Requesting system profile".
	 */
	private void postInteractivePortletRequest(InteractiveRequestResponseIdentifier interactiveRequestResponseIdentifier) {
		InteractivePortletRequest request = createInteractiveRequest(interactiveRequestResponseIdentifier);
		postRequest(request, null);
	}

	private void postInteractiveSessionBasedPortletRequest(	InteractiveRequestResponseIdentifier interactiveRequestResponseIdentifier,
															SessionReference sessionReference) {
		// The identifier must map to InteractiveSessionBasedRequest or a subclass in
		// createInteractiveRequest, otherwise this cast fails before anything is posted.
		InteractiveSessionBasedRequest request = (InteractiveSessionBasedRequest) createInteractiveRequest(interactiveRequestResponseIdentifier);
		request.setSessionReference(sessionReference);
		postRequest(request, null);
	}

	private void postInteractiveSessionsBasedPortletRequest(InteractiveRequestResponseIdentifier interactiveRequestResponseIdentifier,
															Collection<SessionReference> sessionReferences) {
		InteractiveSessionsBasedRequest request = (InteractiveSessionsBasedRequest) createInteractiveRequest(interactiveRequestResponseIdentifier);
		// The collection is copied into a new ArrayList, so later changes to the caller's
		// collection do not alter the request's list.
		request.setSessionReferences(new ArrayList<SessionReference>(sessionReferences));
		postRequest(request, null);
	}

	/**
	 * Fills the refresh event with the base class's default refresh request; its response is
	 * recognised in notifyResponseReceived through isDefaultRefreshRequest.
	 */
	public void createRefreshRequest(PortletRequestEvent refreshEvent) {
		CustomPortletRequest defaultRefreshRequest = createDefaultRefreshRequest();
		refreshEvent.setPortletRequest(defaultRefreshRequest);
	}

	/**
	 * Only a SessionImport interaction asks for a refresh; every other interaction type returns
	 * false.
	 */
	public boolean requiresRefresh(InteractionRefreshEvent event) {
		if (event.getInteractionEventType() == InteractionRefreshEvent.InteractionEventType.SessionImport) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Dispatches on response type. Custom responses are used only when they answer the default
	 * refresh; Internal responses are handled for four identifiers, and any other identifier, such
	 * as StoreSystemProfile, passes through the switch without effect. A null response is ignored.
	 */
	public void notifyResponseReceived(PortletResponseInterface portletResponse) {
		if (portletResponse == null) {
			return;
		}

		CockpitNewDataModel dataModel = getDataModel();

		RequestResponseType responseType = portletResponse.getResponseType();
		if (responseType == RequestResponseType.Custom) {
			CustomPortletResponse response = (CustomPortletResponse) portletResponse;
			if (isDefaultRefreshRequest(response.getResponseId())) {
				CockpitRefreshResponse cockpitRefreshResponse = (CockpitRefreshResponse) response;

				// Read before setData so the list reflects the tree as it stood before this
				// refresh; those sessions' contents are requested again once the new data is set.
				List<SessionReference> expandedSessions = dataModel.getExpandedSessions();

				// set data
				List<SessionReference> sessionReferences = cockpitRefreshResponse.getSessionReferences();
				IncidentStatistic incidentStatistic = cockpitRefreshResponse.getIncidentStatistic();
				// Evaluated on every refresh, so a change in the user's ReadStoredSession
				// permission shows up in the next refresh's input.
				boolean hasPermissionForStoredSessions = hasPermission(new Permission[] { Permission.ReadStoredSession });
				CockpitNewDataModelInput input = new CockpitNewDataModelInput(sessionReferences, hasPermissionForStoredSessions, incidentStatistic);
				dataModel.setData(input);
				// Fired before the expanded sessions are re-requested, so listeners see the new
				// session list first and the contents arrive later through SystemProfiles
				// responses.
				fireDataModelChanged(dataModel, dataModel);

				// request all previously expanded nodes
				requestSessionContents(expandedSessions);
			}
		} else if (responseType == RequestResponseType.Internal) {
			InternalPortletResponse response = (InternalPortletResponse) portletResponse;
			InternalRequestResponseIdentifier responseIdentifier = response.getInternalRequestResponseIdentifier();
			switch (responseIdentifier) {
				// Answer to requestSessionContent: the one session's profile is stored in the
				// model and a change is fired per response.
				case SystemProfile:
					SystemProfileResponse systemProfileResponse = (SystemProfileResponse) response;
					SessionReference sessionReference = systemProfileResponse.getSessionReference();
					ApplicationConfig systemProfile = systemProfileResponse.getSystemProfile();
					dataModel.updateSessionContent(sessionReference, systemProfile);
					fireDataModelChanged(dataModel, dataModel);
					break;
				case SystemProfiles:
					SystemProfilesResponse systemProfilesResponse = (SystemProfilesResponse) response;
					Collection<SessionReference> sessionReferences = systemProfilesResponse.getSessionReferences();
					// A null session set skips both the update and the event; sessions whose
					// profile is missing are skipped, but the event still fires once after the
					// loop even if every entry was skipped.
					if (sessionReferences != null) {
						for (SessionReference curSessionReference : sessionReferences) {
							systemProfile = systemProfilesResponse.getSystemProfile(curSessionReference);
							if (systemProfile == null) {
								continue;
							}
							dataModel.updateSessionContent(curSessionReference, systemProfile);
						}
						fireDataModelChanged(dataModel, dataModel);
					}
					break;
				// Quiet answers leave the model untouched; the profiles go out as a property
				// change with null as old value, which is how the copy and paste listeners added
				// in provideCopyDataSet and paste receive them.
				case QuietSystemProfiles:
					systemProfilesResponse = (SystemProfilesResponse) response;
					firePropertyChange("PROPERTY_SYSTEM_PROFILE", null, systemProfilesResponse.getSystemProfiles());
					break;
				case ConnectedAndDisconnectedAgents:
					AgentInfoResponse agentInfoResponse = (AgentInfoResponse) response;
					// With no callback registered through requestAgentInfos, the agent list is
					// dropped.
					if (agentInfosCallback != null) {
						agentInfosCallback.setAgentSelection(agentInfoResponse.getAgentInfos());
					}
					break;
			}
		}
	}

	/**
	 * A null session posts nothing; the answer is handled in the SystemProfile case of
	 * notifyResponseReceived.
	 */
	void requestSessionContent(SessionReference sessionReference) {
		if (sessionReference == null) {
			return;
		}
		InternalSessionBasedRequest request = (InternalSessionBasedRequest) createInternalRequest(InternalRequestResponseIdentifier.SystemProfile);
		request.setSessionReference(sessionReference);
		postRequest(request, "Requesting system profile");
	}

	/**
	 * Batches several sessions into one SystemProfiles request; null or empty input posts nothing,
	 * which keeps a refresh with no expanded nodes from sending an empty request.
	 */
	void requestSessionContents(List<SessionReference> sessionReferences) {
		if (sessionReferences == null || sessionReferences.isEmpty()) {
			return;
		}
		SystemProfilesRequest request = (SystemProfilesRequest) createInternalRequest(InternalRequestResponseIdentifier.SystemProfiles);
		request.setSessionReferences(new ArrayList<SessionReference>(sessionReferences));
		postRequest(request, "Requesting system profiles");
	}

	/**
	 * Only clears the local model for that session: no request is posted and no model change is
	 * fired here.
	 */
	void clearSessionContent(SessionReference sessionReference) {
		CockpitNewDataModel dataModel = getDataModel();
		dataModel.clearSessionContent(sessionReference);
	}

	/**
	 * Returns true when the node was handled. Checks run in order by node type, and a node that
	 * matches an earlier check never reaches a later one. Category nodes: Live edits server
	 * preferences, Status opens the incidents overview, Stored and Offline open the sessions
	 * overview; other categories fall through to the later checks.
	 */
	boolean handleDoubleClick(CockpitNewTreeNodeInterface node, boolean openInNewDashboard, boolean isViewerMode) {
		if (node instanceof CockpitNewCategoryTreeNode) {
			CockpitNewCategoryTreeNode cockpitNewCategoryTreeNode = (CockpitNewCategoryTreeNode) node;
			CockpitNewCategoryTreeNode.CockpitCategory cockpitCategory = cockpitNewCategoryTreeNode.getCockpitCategory();
			if (cockpitCategory == CockpitNewCategoryTreeNode.CockpitCategory.Live) {
				// Returns true even in viewer mode, where editPreferences does nothing for
				// category nodes.
				editPreferences(cockpitNewCategoryTreeNode, isViewerMode);
				return true;
			} else if (cockpitCategory == CockpitNewCategoryTreeNode.CockpitCategory.Status) {
				openIncidentsStatusOverview(cockpitNewCategoryTreeNode, openInNewDashboard);
				return true;
			} else if (cockpitCategory == CockpitNewCategoryTreeNode.CockpitCategory.Stored || cockpitCategory == CockpitNewCategoryTreeNode.CockpitCategory.Offline) {
				openSessionsOverview(cockpitNewCategoryTreeNode, openInNewDashboard);
				return true;
			}
		}

		if (node instanceof SessionReferenceTreeNode) {
			SessionReferenceTreeNode sessionReferenceTreeNode = (SessionReferenceTreeNode) node;
			// Live sessions open their preferences; other session nodes open the system overview,
			// except in viewer mode, where false is returned and nothing is posted.
			if (sessionReferenceTreeNode instanceof LiveSessionTreeNode) {
				editPreferences(sessionReferenceTreeNode, isViewerMode);
			} else if (!isViewerMode) {
				openSystemOverview(sessionReferenceTreeNode, openInNewDashboard);
			} else {
				return false;
			}
			return true;
		}

		if (node instanceof SessionContentTreeNode) {
			SessionContentTreeNode<?> sessionContentTreeNode = (SessionContentTreeNode<?>) node;
			// Content nodes always go to editPreferences, which posts an edit request for them in
			// viewer mode too.
			editPreferences(sessionContentTreeNode, isViewerMode);
			return true;
		}

		if (node instanceof StatusTreeNode) {
			StatusTreeNode statusTreeNode = (StatusTreeNode) node;
			StatusTreeNode.StatusCategory statusCategory = statusTreeNode.getStatusCategory();
			// Each status category opens its own global portlet; a category not listed does
			// nothing but still returns true.
			switch (statusCategory) {
				case Incidents:
					openIncidentsStatusOverview(statusTreeNode, openInNewDashboard);
					break;
				case TasksMonitors:
					openSchedulesOverview(statusTreeNode, openInNewDashboard);
					break;
				case AgentDeployment:
					openAgentsOverview(statusTreeNode, openInNewDashboard);
					break;
			}
			return true;
		}

		if (node instanceof DiagnosticsTreeNode) {
			DiagnosticsTreeNode diagnosticsTreeNode = (DiagnosticsTreeNode) node;
			CockpitNewDataModel dataModel = getDataModel();
			// The model maps the node to its owning session; without one nothing is posted and
			// false is returned.
			SessionReference sessionReference = dataModel.getSessionReference(node);

			if (sessionReference == null) {
				return false;
			}

			PortletTypeInterface type = null;
			Object[] initialData = null;
			String portletName = null;
			ImageReference portletImage = null;

			// Charting nodes always open the generic Chart portlet with the node's chart
			// configuration as its only initial data item, plus the node's own name and image.
			if (diagnosticsTreeNode instanceof ChartingTreeNode) {
				ChartingTreeNode chartingTreeNode = (ChartingTreeNode) diagnosticsTreeNode;
				type = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.chart.Chart");
				portletName = chartingTreeNode.getPortletName();
				portletImage = chartingTreeNode.getPortletImage();
				initialData = new Object[] { chartingTreeNode.getChartConfiguration() };
			} else {
				type = diagnosticsTreeNode.getPortletType();
				// Transaction analyzers and nodes of exactly the BusinessTransactionTreeNode class
				// take a separate path that passes the transaction name as initial data and
				// ignores openInNewDashboard.
				if (type.getAnalyzerType() == AnalyzerType.transaction || node.getClass() == BusinessTransactionTreeNode.class) {
					analyzeBusinessTransaction((DiagnosticsTreeNode) node, false);
					return true;
				}
			}

			// Name and image stay null for non-charting nodes; initial data is set only when a
			// chart configuration was prepared.
			AddPortletToDashboardRequest request = (AddPortletToDashboardRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.AddPortlet);
			request.setPortletType(type);
			request.setSessionReference(sessionReference);
			request.setFolder(getNewPortletTargetFolder(openInNewDashboard));
			request.setOpenInNewDashboard(openInNewDashboard);
			request.setPortletName(portletName);
			request.setPortletImage(portletImage);
			if (initialData != null) {
				request.setInitialData(initialData);
			}

			// Incident portlets opened for a live session start filtered to the last 15 minutes;
			// stored or offline sessions get no timeframe filter.
			if (type.getAnalyzerType() == AnalyzerType.incident && sessionReference.getType() == SessionType.live) {
				GenericFilterConfig filterConfig = new GenericFilterConfig();
				LocationIndependentTimeframe timeframe = Timeframes.LAST_15_MIN;
				TimeframeFilterCriterion timeFrameCriterion = new TimeframeFilterCriterion();
				timeFrameCriterion.setTimeframe(timeframe);
				filterConfig.addCriterion(timeFrameCriterion);
				request.setFilterConfig(filterConfig);
			}

			postRequest(request, null);
		}

		// Reached after a diagnostics request is posted and for nodes matched by none of the
		// checks above; both cases return false.
		return false;
	}

	/**
	 * Used by analyzeBusinessTransaction, so that path always looks for a folder in the current
	 * dashboard.
	 */
	private PortletFolder getNewPortletTargetFolder() {
		return getNewPortletTargetFolder(false);
	}

	/**
	 * Returns the first folder in layout order that is not this portlet's own folder, not a
	 * placeholder and has visible decoration. Example: folders [own, placeholder, other visible]
	 * give the third one. When opening in a new dashboard, or when no folder qualifies, null is
	 * returned, which the comment below treats as opening in a new dashboard.
	 */
	private PortletFolder getNewPortletTargetFolder(boolean openInNewDashboard) {
		if (!openInNewDashboard) {
			String folderId = getPortletConfig().getFolderId();
			DashboardLayout layout = getPortletConfig().getDashboardConfig().getLayout();
			PortletFolder[] folders = layout.getFolders();
			for (PortletFolder folder : folders) {
				if (!folder.getId().equals(folderId) && !folder.isPlaceholder() && folder.isDecorationVisible()) {
					return folder;
				}
			}
			// failover to open in new dashboard
		}
		return null;
	}

	/**
	 * Opens the node's portlet type for its session with initial data [name, reAnalyze]. The name
	 * is filled only for nodes of exactly the BusinessTransactionTreeNode class and stays null for
	 * others, so handleDoubleClick's transaction-analyzer nodes arrive with a null name and
	 * reAnalyze false.
	 */
	private void analyzeBusinessTransaction(DiagnosticsTreeNode node, boolean reAnalyze) {
		PortletTypeInterface type = node.getPortletType();
		CockpitNewDataModel dataModel = getDataModel();
		SessionReference sessionReference = dataModel.getSessionReference(node);
		if (sessionReference == null) {
			return;
		}

		String name = null;

		if (node.getClass() == BusinessTransactionTreeNode.class) {
			BusinessTransactionTreeNode diagnosticsTreeNode = (BusinessTransactionTreeNode) node;
			name = diagnosticsTreeNode.getName();
		}

		Object[] parameters = new Object[] { name, reAnalyze };

		AddPortletToDashboardRequest request = (AddPortletToDashboardRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.AddPortlet);
		request.setPortletType(type);
		request.setSessionReference(sessionReference);
		request.setInitialData(parameters);
		request.setFolder(getNewPortletTargetFolder());
		postRequest(request, null);
	}

	/**
	 * Viewer mode blocks only the category branch. Session nodes post an EditSystemProfile request
	 * for their own session; content nodes post one for their owning session, and agent-group
	 * nodes also pass their group name. Category nodes other than Live do nothing.
	 */
	void editPreferences(CockpitNewTreeNodeInterface selectedNode, boolean isViewer) {
		if (selectedNode instanceof CockpitNewCategoryTreeNode) {
			if (isViewer) {
				return;
			}
			CockpitNewCategoryTreeNode cockpitNewCategoryTreeNode = (CockpitNewCategoryTreeNode) selectedNode;
			CockpitNewCategoryTreeNode.CockpitCategory cockpitCategory = cockpitNewCategoryTreeNode.getCockpitCategory();
			if (cockpitCategory == CockpitNewCategoryTreeNode.CockpitCategory.Live) {
				postInteractivePortletRequest(InteractiveRequestResponseIdentifier.ManageServerPreferences);
			}
		} else if (selectedNode instanceof SessionReferenceTreeNode) {
			SessionReferenceTreeNode sessionReferenceTreeNode = (SessionReferenceTreeNode) selectedNode;
			InteractiveSessionBasedRequest request = (InteractiveSessionBasedRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.EditSystemProfile);
			request.setSessionReference(sessionReferenceTreeNode.getSessionReference());
			postRequest(request, null);
		} else if (selectedNode instanceof SessionContentTreeNode) {
			SessionContentTreeNode<?> sessionContentTreeNode = (SessionContentTreeNode<?>) selectedNode;
			SessionReferenceTreeNode sessionReferenceTreeNode = sessionContentTreeNode.getSessionReferenceTreeNode();
			// Here the same identifier is cast to the more specific EditSystemProfileRequest,
			// because only that class takes an agent group name.
			EditSystemProfileRequest request = (EditSystemProfileRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.EditSystemProfile);
			request.setSessionReference(sessionReferenceTreeNode.getSessionReference());
			if (sessionContentTreeNode instanceof AgentGroupTreeNode) {
				AgentGroupTreeNode agentGroupTreeNode = (AgentGroupTreeNode) sessionContentTreeNode;
				request.setAgentGroupName(agentGroupTreeNode.getName());
			}
			postRequest(request, null);
		}
	}

	/**
	 * The name given is stored as the configuration id of an ActivateConfiguration request for the
	 * live session.
	 */
	void changeConfiguration(LiveSessionTreeNode liveSessionTreeNode, String newConfigurationName) {
		ConfigurationRequest request = (ConfigurationRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.ActivateConfiguration);
		request.setSessionReference(liveSessionTreeNode.getSessionReference());
		request.setConfigurationId(newConfigurationName);
		postRequest(request, null);
	}

	/**
	 * One request covers every given session; the flag decides whether they are enabled or
	 * disabled.
	 */
	void setSystemProfileEnabled(Collection<SessionReference> sessionReferences, boolean enable) {
		SystemProfileEnableRequest request = (SystemProfileEnableRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.EnableSystemProfile);
		request.setSessionReferences(new ArrayList<SessionReference>(sessionReferences));
		request.setEnabled(enable);
		postRequest(request, null);
	}

	void exportSystemProfile(SessionReference sessionReference) {
		InteractiveSessionBasedRequest request = (InteractiveSessionBasedRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.ExportSystemProfile);
		request.setSessionReference(sessionReference);
		postRequest(request, null);
	}

	/**
	 * Gives the text for the preferences action: the "Manage {0}" pattern merged with "Server" for
	 * the Live category, or with "System Profile" for nodes of exactly the LiveSessionTreeNode or
	 * ServerSessionTreeNode class; every other node, including subclasses of those two, gets null.
	 */
	String getPreferencesActionLabel(CockpitNewTreeNodeInterface cockpitNewTreeNode) {
		if (cockpitNewTreeNode instanceof CockpitNewCategoryTreeNode) {
			CockpitNewCategoryTreeNode cockpitNewCategoryTreeNode = (CockpitNewCategoryTreeNode) cockpitNewTreeNode;
			CockpitNewCategoryTreeNode.CockpitCategory cockpitCategory = cockpitNewCategoryTreeNode.getCockpitCategory();
			if (cockpitCategory == CockpitNewCategoryTreeNode.CockpitCategory.Live) {
				return TextUtils.merge("Manage {0}", new Object[] { "Server" });
			}
		}
		if (cockpitNewTreeNode.getClass() == LiveSessionTreeNode.class || cockpitNewTreeNode.getClass() == ServerSessionTreeNode.class) {
			return TextUtils.merge("Manage {0}", new Object[] { "System Profile" });
		}
		return null;
	}

	void createSystemProfile() {
		postInteractivePortletRequest(InteractiveRequestResponseIdentifier.CreateSystemProfile);
	}

	void importSystemProfile() {
		postInteractivePortletRequest(InteractiveRequestResponseIdentifier.ImportSystemProfile);
	}

	/**
	 * true sends RestartServer, false sends ShutdownServer.
	 */
	void shutdownServer(boolean restart) {
		if (restart) {
			postInteractivePortletRequest(InteractiveRequestResponseIdentifier.RestartServer);
		} else {
			postInteractivePortletRequest(InteractiveRequestResponseIdentifier.ShutdownServer);
		}
	}

	void searchPurePath() {
		postInteractivePortletRequest(InteractiveRequestResponseIdentifier.SearchPurePath);
	}

	void startRecording(SessionReference sessionReference) {
		postInteractiveSessionBasedPortletRequest(InteractiveRequestResponseIdentifier.StartSessionRecording, sessionReference);
	}

	void stopRecording(SessionReference sessionReference) {
		postInteractiveSessionBasedPortletRequest(InteractiveRequestResponseIdentifier.StopSessionRecording, sessionReference);
	}

	void storeSession(SessionReference sessionReference) {
		postInteractiveSessionBasedPortletRequest(InteractiveRequestResponseIdentifier.StoreSession, sessionReference);
	}

	void clearSession(SessionReference sessionReference) {
		postInteractiveSessionBasedPortletRequest(InteractiveRequestResponseIdentifier.ClearSession, sessionReference);
	}

	void exportSessions(Collection<SessionReference> sessionReferences) {
		postInteractiveSessionsBasedPortletRequest(InteractiveRequestResponseIdentifier.ExportSession, sessionReferences);
	}

	void renameSession(SessionReference sessionReference) {
		postInteractiveSessionBasedPortletRequest(InteractiveRequestResponseIdentifier.RenameSession, sessionReference);
	}

	/**
	 * The stored references are copied into a SessionReference list so they can share the plural
	 * request path; that path copies the list once more.
	 */
	void downloadSessions(Collection<StoredSessionReference> storedSessionReferences) {
		postInteractiveSessionsBasedPortletRequest(InteractiveRequestResponseIdentifier.DownloadSession, new ArrayList<SessionReference>(storedSessionReferences));
	}

	/**
	 * The callback is stored before posting so the ConnectedAndDisconnectedAgents response finds
	 * it in notifyResponseReceived.
	 */
	void requestAgentInfos(SessionReference sessionReference, AgentSelectionCallbackInterface callback) {

		this.agentInfosCallback = callback;
		InternalSessionBasedRequest agentsRequest = (InternalSessionBasedRequest) createInternalRequest(InternalRequestResponseIdentifier.ConnectedAndDisconnectedAgents);
		agentsRequest.setSessionReference(sessionReference);
		postRequest(agentsRequest, "Requesting agent information");
	}

	/**
	 * Sends one profile together with the names it must not clash with; paste calls this once per
	 * pasted profile and adds each profile's name to the set after the call.
	 */
	void pasteSystemProfile(ApplicationConfig systemProfile, Collection<String> invalidNames) {
		assert systemProfile != null;

		PasteSystemProfileRequest request = (PasteSystemProfileRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.PasteSystemProfile);
		request.addSystemProfile(systemProfile);
		request.setInvalidSystemProfileNames(invalidNames);
		postRequest(request, null);
	}

	/**
	 * Null or empty input posts nothing; otherwise all profiles travel in one request.
	 */
	void pasteSystemProfiles(	Collection<ApplicationConfig> systemProfiles,
								Collection<String> invalidNames) {
		if (systemProfiles == null) {
			return;
		}

		if (systemProfiles.isEmpty()) {
			return;
		}

		PasteSystemProfileRequest request = (PasteSystemProfileRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.PasteSystemProfile);
		request.setSystemProfiles(systemProfiles);
		request.setInvalidSystemProfileNames(invalidNames);
		postRequest(request, null);
	}

	void addAgentGroup(AgentGroupsTreeNode agentGroupsTreeNode) {
		CockpitNewDataModel dataModel = getDataModel();
		// The session is resolved through the model; a node without a session posts nothing.
		SessionReference sessionReference = dataModel.getSessionReference(agentGroupsTreeNode);

		if (sessionReference == null) {
			return;
		}

		InteractiveSessionBasedRequest request = (InteractiveSessionBasedRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.AddAgentGroup);
		request.setSessionReference(sessionReference);
		postRequest(request, null);
	}

	/**
	 * Posted as an internal StoreSystemProfile request with no progress text;
	 * notifyResponseReceived has no case for its answer.
	 */
	void storeSystemProfile(ApplicationConfig applicationConfig, SessionReference sessionReference) {
		assert applicationConfig != null;

		SaveSystemProfileRequest request = (SaveSystemProfileRequest) createInternalRequest(InternalRequestResponseIdentifier.StoreSystemProfile);
		request.setSessionReference(sessionReference);
		request.setApplicationConfig(applicationConfig);
		postRequest(request, null);
	}

	/**
	 * Unlike requestSessionContents, an empty collection still posts a request; a null one fails
	 * the assertion when assertions are enabled and otherwise throws from the ArrayList
	 * constructor.
	 */
	void requestSystemProfiles(Collection<SessionReference> sessionReferences) {
		assert sessionReferences != null;

		SystemProfilesRequest request = (SystemProfilesRequest) createInternalRequest(InternalRequestResponseIdentifier.SystemProfiles);
		request.setSessionReferences(new ArrayList<SessionReference>(sessionReferences));
		postRequest(request, null);
	}

	/**
	 * The quiet variants return their answer as a property change for listeners instead of
	 * updating the model.
	 */
	void requestQuietSystemProfiles(Collection<SessionReference> sessionReferences) {
		assert sessionReferences != null;

		// The result is cast to QuietSystemProfilesRequest before being held as its parent type,
		// so the base class must create that subclass for QuietSystemProfiles.
		SystemProfilesRequest request = (QuietSystemProfilesRequest) createInternalRequest(InternalRequestResponseIdentifier.QuietSystemProfiles);
		request.setSessionReferences(new ArrayList<SessionReference>(sessionReferences));
		postRequest(request, null);
	}

	void requestQuietSystemProfile(SessionReference sessionReference) {
		assert sessionReference != null;

		SystemProfilesRequest request = (QuietSystemProfilesRequest) createInternalRequest(InternalRequestResponseIdentifier.QuietSystemProfiles);
		request.addSessionReference(sessionReference);
		postRequest(request, null);
	}

	/**
	 * Same as the collection form but for a single session, added through addSessionReference.
	 */
	void requestSystemProfiles(SessionReference sessionReference) {
		assert sessionReference != null;

		SystemProfilesRequest request = (SystemProfilesRequest) createInternalRequest(InternalRequestResponseIdentifier.SystemProfiles);
		request.addSessionReference(sessionReference);
		postRequest(request, null);
	}

	/**
	 * Splits the nodes into up to four separate requests: sessions, agent groups, configurations
	 * and transactions, in that order, each posted only when its group is non-empty. Example: a
	 * session node plus two agent groups of another session give a DeleteSessions and a
	 * DeleteAgentGroups request. An empty list posts nothing.
	 */
	void delete(List<CockpitNewTreeNodeInterface> nodesToDelete) {
		if (nodesToDelete.isEmpty()) {
			return;
		}

		List<SessionReference> sessionsToDelete = getSessionsToDelete(nodesToDelete);
		if (!sessionsToDelete.isEmpty()) {
			DeleteSessionsRequest request = (DeleteSessionsRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.DeleteSessions);
			request.setSessionReferences(sessionsToDelete);
			postRequest(request, null);
		}

		Map<SessionReference, List<String>> agentGroupsToDelete = getAgentGroupsToDelete(nodesToDelete);
		if (!agentGroupsToDelete.isEmpty()) {
			DeleteAgentGroupsRequest request = (DeleteAgentGroupsRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.DeleteAgentGroups);
			request.setAgentGroupIds(agentGroupsToDelete);
			postRequest(request, null);
		}

		Map<SessionReference, List<String>> configurationsToDelete = getConfigurationsToDelete(nodesToDelete);
		if (!configurationsToDelete.isEmpty()) {
			DeleteConfigurationsRequest request = (DeleteConfigurationsRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.DeleteConfigurations);
			request.setConfigurationIds(configurationsToDelete);
			postRequest(request, null);
		}

		Map<SessionReference, List<String>> transactionsToDelete = getTransactionsToDelete(nodesToDelete);
		if (!transactionsToDelete.isEmpty()) {
			DeleteTransactionsRequest request = (DeleteTransactionsRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.DeleteTransactions);
			request.setTransactionIds(transactionsToDelete);
			postRequest(request, null);
		}
	}

	/**
	 * Groups transaction names by the session each node reports; matching uses instanceof, while
	 * getObjectToDelete only passes nodes of exactly the BusinessTransactionTreeNode class.
	 */
	private Map<SessionReference, List<String>> getTransactionsToDelete(List<CockpitNewTreeNodeInterface> nodes) {
		Map<SessionReference, List<String>> transactionsToDelete = new HashMap<SessionReference, List<String>>();
		for (CockpitNewTreeNodeInterface node : nodes) {
			if (node instanceof BusinessTransactionTreeNode) {
				BusinessTransactionTreeNode btNode = (BusinessTransactionTreeNode) node;
				SessionReference sessionReference = btNode.getSessionReference();
				List<String> transactionIds = transactionsToDelete.get(sessionReference);
				if (transactionIds == null) {
					transactionIds = new ArrayList<String>(1);
					transactionsToDelete.put(sessionReference, transactionIds);
				}
				transactionIds.add(btNode.getName());
				transactionsToDelete.put(sessionReference, transactionIds);
			}
		}
		return transactionsToDelete;
	}

	/**
	 * Keyed by unique session id so a session selected both directly and through its folder is
	 * listed once. Every child of a selected folder is cast to StoredSessionTreeNode, so a folder
	 * may hold only stored sessions. The result follows hash order, not selection order.
	 */
	private List<SessionReference> getSessionsToDelete(Collection<CockpitNewTreeNodeInterface> nodes) {
		Map<String, SessionReference> sessionsToDelete = new HashMap<String, SessionReference>();
		for (CockpitNewTreeNodeInterface node : nodes) {
			if (node instanceof SessionReferenceTreeNode) {
				SessionReferenceTreeNode sessionReferenceTreeNode = (SessionReferenceTreeNode) node;
				SessionReference sessionReference = sessionReferenceTreeNode.getSessionReference();
				sessionsToDelete.put(sessionReference.getUniqueSessionId(), sessionReference);
			}
			if (node instanceof FolderTreeNode) {
				FolderTreeNode folderTreeNode = (FolderTreeNode) node;
				TreeNodeInterface[] children = folderTreeNode.getChildren();
				for (TreeNodeInterface child : children) {
					StoredSessionTreeNode storedSessionTreeNode = (StoredSessionTreeNode) child;
					SessionReference sessionReference = storedSessionTreeNode.getSessionReference();
					sessionsToDelete.put(sessionReference.getUniqueSessionId(), sessionReference);
				}
			}
		}
		return new ArrayList<SessionReference>(sessionsToDelete.values());
	}

	/**
	 * Groups agent group names under the session of the group's owning session node; the same name
	 * selected twice appears twice in its list.
	 */
	private Map<SessionReference, List<String>> getAgentGroupsToDelete(Collection<CockpitNewTreeNodeInterface> nodes) {
		Map<SessionReference, List<String>> agentGroupsToDelete = new HashMap<SessionReference, List<String>>();
		for (CockpitNewTreeNodeInterface node : nodes) {
			if (node instanceof AgentGroupTreeNode) {
				AgentGroupTreeNode agentGroupTreeNode = (AgentGroupTreeNode) node;
				SessionReferenceTreeNode sessionReferenceTreeNode = agentGroupTreeNode.getSessionReferenceTreeNode();
				SessionReference sessionReference = sessionReferenceTreeNode.getSessionReference();
				List<String> agentGroupIds = agentGroupsToDelete.get(sessionReference);
				if (agentGroupIds == null) {
					agentGroupIds = new ArrayList<String>(1);
					agentGroupsToDelete.put(sessionReference, agentGroupIds);
				}
				agentGroupIds.add(agentGroupTreeNode.getName());
			}
		}
		return agentGroupsToDelete;
	}

	/**
	 * Same grouping as for agent groups, using each node's configuration id.
	 */
	private Map<SessionReference, List<String>> getConfigurationsToDelete(Collection<CockpitNewTreeNodeInterface> nodes) {
		Map<SessionReference, List<String>> configurationsToDelete = new HashMap<SessionReference, List<String>>();
		for (CockpitNewTreeNodeInterface node : nodes) {
			if (node instanceof ConfigurationTreeNode) {
				ConfigurationTreeNode configurationTreeNode = (ConfigurationTreeNode) node;
				SessionReferenceTreeNode sessionReferenceTreeNode = configurationTreeNode.getSessionReferenceTreeNode();
				SessionReference sessionReference = sessionReferenceTreeNode.getSessionReference();
				List<String> configurationIds = configurationsToDelete.get(sessionReference);
				if (configurationIds == null) {
					configurationIds = new ArrayList<String>(1);
					configurationsToDelete.put(sessionReference, configurationIds);
				}
				configurationIds.add(configurationTreeNode.getConfigurationId());
			}
		}
		return configurationsToDelete;
	}

	/**
	 * Keeps only node kinds that delete can handle. Server session nodes are skipped before any
	 * other check, so they are never deleted; transaction nodes count only when their class is
	 * exactly BusinessTransactionTreeNode.
	 */
	List<CockpitNewTreeNodeInterface> getObjectToDelete(Collection<TreeNodeInterface> selectedNodes) {
		ArrayList<CockpitNewTreeNodeInterface> objectToDelete = new ArrayList<CockpitNewTreeNodeInterface>(0);
		for (TreeNodeInterface treeNode : selectedNodes) {
			if (treeNode instanceof ServerSessionTreeNode) {
				continue;
			}
			if (treeNode instanceof SessionReferenceTreeNode) {
				objectToDelete.add((CockpitNewTreeNodeInterface) treeNode);
			}
			if (treeNode instanceof AgentGroupTreeNode) {
				objectToDelete.add((AgentGroupTreeNode) treeNode);
			}
			if (treeNode instanceof FolderTreeNode) {
				objectToDelete.add((FolderTreeNode) treeNode);
			}
			if (treeNode instanceof ConfigurationTreeNode) {
				objectToDelete.add((ConfigurationTreeNode) treeNode);
			}
			if (BusinessTransactionTreeNode.class == treeNode.getClass()) {
				objectToDelete.add((BusinessTransactionTreeNode) treeNode);
			}
		}
		return objectToDelete;
	}

	/**
	 * Returns null for no nodes, the node's name for one, and otherwise a count, e.g. three nodes
	 * give "3 items".
	 */
	String getDeleteMessage(List<CockpitNewTreeNodeInterface> nodesToDelete) {
		if (nodesToDelete.isEmpty()) {
			return null;
		}
		if (nodesToDelete.size() == 1) {
			return nodesToDelete.get(0).getName();
		}
		return new StringBuilder().append(nodesToDelete.size()).append(" ").append("items").toString();
	}

	void openAgentsOverview(CockpitNewTreeNodeInterface selectedNode) {
		openAgentsOverview(selectedNode, false);
	}

	/**
	 * Opens the global agent portlet without a session; the selected node does not affect the
	 * request.
	 */
	void openAgentsOverview(CockpitNewTreeNodeInterface selectedNode, boolean openInNewDashboard) {
		AddPortletToDashboardRequest request = (AddPortletToDashboardRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.AddPortlet);
		request.setPortletType(PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.realtime.global.GlobalAgent"));
		request.setFolder(getNewPortletTargetFolder(openInNewDashboard));
		request.setOpenInNewDashboard(openInNewDashboard);
		postRequest(request, null);
	}

	void openSchedulesOverview(CockpitNewTreeNodeInterface selectedNode) {
		openSchedulesOverview(selectedNode, false);
	}

	/**
	 * Opens the global schedule portlet without a session, in the same way as the agents overview.
	 */
	void openSchedulesOverview(CockpitNewTreeNodeInterface selectedNode, boolean openInNewDashboard) {
		AddPortletToDashboardRequest request = (AddPortletToDashboardRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.AddPortlet);
		request.setPortletType(PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.scheduling.GlobalSchedule"));
		request.setFolder(getNewPortletTargetFolder(openInNewDashboard));
		request.setOpenInNewDashboard(openInNewDashboard);
		postRequest(request, null);
	}

	void openIncidentsStatusOverview(CockpitNewTreeNodeInterface selectedNode) {
		openIncidentsStatusOverview(selectedNode, false);
	}

	/**
	 * Opens the incident portlet for the node's session when the model finds one, else with none.
	 * The initializer runs on the new portlet's config and marks it as needing a session only when
	 * one was found, so a status node without a session yields an overview across sessions. The
	 * view starts filtered to the last 30 days.
	 */
	void openIncidentsStatusOverview(CockpitNewTreeNodeInterface selectedNode, boolean openInNewDashboard) {
		AddPortletToDashboardRequest request = (AddPortletToDashboardRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.AddPortlet);
		request.setPortletType(PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.incident.IncidentManagement"));
		request.setFolder(getNewPortletTargetFolder(openInNewDashboard));
		CockpitNewDataModel dataModel = getDataModel();
		// Declared final so the anonymous initializer below can capture it.
		final SessionReference sessionReference = dataModel.getSessionReference(selectedNode);
		request.setPortletConfigInitializer(new AddPortletToDashboardRequest.PortletConfigInitializer() {

			public void initialize(PortletConfig<?> config) {
				assert config.getClass().equals(IncidentManagementPortletConfig.class);
				((IncidentManagementPortletConfig) config).setRequiresSessionReference(sessionReference != null);
			}
		});
		request.setSessionReference(sessionReference);
		request.setOpenInNewDashboard(openInNewDashboard);
		GenericFilterConfig filterConfig = new GenericFilterConfig();
		LocationIndependentTimeframe timeframe = Timeframes.LAST_30_D;
		TimeframeFilterCriterion timeFrameCriterion = new TimeframeFilterCriterion();
		timeFrameCriterion.setTimeframe(timeframe);
		filterConfig.addCriterion(timeFrameCriterion);
		request.setFilterConfig(filterConfig);
		postRequest(request, null);
	}

	public void openSessionsOverview(CockpitNewTreeNodeInterface selectedNode) {
		openSessionsOverview(selectedNode, false);
	}

	/**
	 * Opens the global session portlet without a session reference.
	 */
	public void openSessionsOverview(CockpitNewTreeNodeInterface selectedNode, boolean openInNewDashboard) {
		AddPortletToDashboardRequest request = (AddPortletToDashboardRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.AddPortlet);
		request.setPortletType(PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.session.GlobalSession"));
		request.setFolder(getNewPortletTargetFolder(openInNewDashboard));
		request.setOpenInNewDashboard(openInNewDashboard);
		postRequest(request, null);
	}

	public void editTransaction(BusinessTransactionTreeNode selectedNode) {
		// Built directly rather than through createInteractiveRequest; the session comes from the
		// model and the node's name selects the single transaction.
		TransactionRequest request = new TransactionRequest(getPortletId());
		CockpitNewDataModel model = getDataModel();
		request.setSessionReference(model.getSessionReference(selectedNode));
		request.setSingleTransaction(selectedNode.getName());
		request.setMode((byte) 3);
		postRequest(request, null);
	}

	public void openSystemOverview(SessionReferenceTreeNode sessionReferenceTreeNode) {
		openSystemOverview(sessionReferenceTreeNode, false);
	}

	/**
	 * Opens the System portlet for the node's session; a node without a session posts nothing.
	 */
	public void openSystemOverview(SessionReferenceTreeNode sessionReferenceTreeNode, boolean openInNewDashboard) {
		PortletTypeInterface type = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.system.System");
		SessionReference sessionReference = sessionReferenceTreeNode.getSessionReference();
		if (sessionReference == null) {
			return;
		}

		AddPortletToDashboardRequest request = (AddPortletToDashboardRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.AddPortlet);
		request.setPortletType(type);
		request.setSessionReference(sessionReference);
		request.setFolder(getNewPortletTargetFolder(openInNewDashboard));
		request.setOpenInNewDashboard(openInNewDashboard);

		postRequest(request, null);
	}

	/**
	 * Reuses the double-click path outside viewer mode and drops its result.
	 */
	public void openDiagnosticsView(CockpitNewTreeNodeInterface node, boolean openInNewDashboard) {
		handleDoubleClick(node, openInNewDashboard, false);
	}

	public void addTransaction(CockpitNewTreeNodeInterface selectedNode) {
		// Like editTransaction but without a transaction name and with a different mode value.
		TransactionRequest request = new TransactionRequest(getPortletId());
		CockpitNewDataModel model = getDataModel();
		request.setSessionReference(model.getSessionReference(selectedNode));
		request.setMode((byte) 4);
		postRequest(request, null);
	}

	/**
	 * The node must resolve to a session in the model, otherwise reading its type throws a
	 * NullPointerException.
	 */
	public SessionType getSessionType(CockpitNewTreeNodeInterface selectedNode) {
		CockpitNewDataModel model = getDataModel();
		SessionReference sessionReference = model.getSessionReference(selectedNode);
		return sessionReference.getType();
	}

	public void reAnalyzeSession(SessionReference sessionReference) {
		postInteractiveSessionBasedPortletRequest(InteractiveRequestResponseIdentifier.ReAnalyzeSession, sessionReference);
	}

	/**
	 * Starts a copy. Every selected node must yield a session: content nodes only when they offer
	 * a copy transfer, live sessions and transaction nodes always. If any node yields none, the
	 * counts differ and nothing is requested. Otherwise a listener bound to the clipboard feeder
	 * and the queue is added, then the profiles of those sessions are requested quietly and reach
	 * the listener as a property change.
	 */
	public void provideCopyDataSet(ClipboardFeeder clipboardFeeder, final Collection<TreeNodeInterface> selectionCollection) {
		if (selectionCollection == null) {
			return;
		}

		if (selectionCollection.isEmpty()) {
			return;
		}

		// A copy of the selection is queued, so later changes to the caller's collection do not
		// reach the queue.
		List<TreeNodeInterface> selection = new ArrayList<TreeNodeInterface>(selectionCollection);

		copyPasteQueue.add(selection);

		// One entry per qualifying node, so two nodes of the same session add that session twice.
		Collection<SessionReference> sessionReferences = new ArrayList<SessionReference>(selection.size());

		for (TreeNodeInterface node : selection) {
			if (node instanceof SessionContentTreeNode) {
				SessionContentTreeNode<?> sessionContentTreeNode = (SessionContentTreeNode<?>) node;
				if (sessionContentTreeNode.getCopyTransfer() != null) {
					sessionReferences.add(sessionContentTreeNode.getSessionReferenceTreeNode().getSessionReference());
				}
			} else if (node instanceof LiveSessionTreeNode) {
				LiveSessionTreeNode liveSessionTreeNode = (LiveSessionTreeNode) node;
				sessionReferences.add(liveSessionTreeNode.getSessionReference());
			} else if (node instanceof BusinessTransactionTreeNode) {
				BusinessTransactionTreeNode btNode = (BusinessTransactionTreeNode) node;
				sessionReferences.add(btNode.getSessionReference());
			}
		}

		// Example: three selected nodes where one is a folder give two sessions against three
		// nodes, so the copy stops here.
		if (selection.size() != sessionReferences.size()) {
			return;
		}

		CopyPropertyChangeListener copyPropertyChangeListener = new CopyPropertyChangeListener(clipboardFeeder, this, copyPasteQueue);
		addPropertyChangeListener(copyPropertyChangeListener);

		requestQuietSystemProfiles(sessionReferences);
	}

	@SuppressWarnings("unchecked")
	public void paste(ClipboardAccessor clipboardAccessor, Collection<TreeNodeInterface> selectionCollection) {
		if (selectionCollection == null) {
			return;
		}

		if (selectionCollection.size() > 1) {
			TreeNodeInterface parent = null;
			for (TreeNodeInterface curSelected : selectionCollection) {
				if (parent == null) {
					parent = curSelected.getParent();
				}
				if (parent != curSelected.getParent()) {
					return; // above logic is valid only if parents match
				}
			}
			selectionCollection.clear();
			selectionCollection.add(parent); // paste into the common parent
		}

		// Also rejects an empty selection.
		if (selectionCollection.size() != 1) {
			return;
		}

		SessionReference sessionReference = null;
		TreeNodeInterface selectedNode = selectionCollection.iterator().next();
		if (selectedNode instanceof SessionContentTreeNode) {
			SessionContentTreeNode<?> sessionContentTreeNode = (SessionContentTreeNode<?>) selectedNode;
			sessionReference = sessionContentTreeNode.getSessionReferenceTreeNode().getSessionReference();
		} else if (selectedNode instanceof LiveSessionTreeNode) {
			LiveSessionTreeNode liveSessionTreeNode = (LiveSessionTreeNode) selectedNode;
			sessionReference = liveSessionTreeNode.getSessionReference();

			// When the clipboard holds data of the live session's copy transfer but none of its
			// self-paste transfers, the paste moves up to the node's parent and drops the session,
			// so it is handled as a profile paste on a category node if that parent is one.
			if (clipboardAccessor.isClipboardHoldingData(new Transfer[] { liveSessionTreeNode.getCopyTransfer() }) && !clipboardAccessor.isClipboardHoldingData(liveSessionTreeNode.getSelfPasteTransfers())) {
				selectedNode = liveSessionTreeNode.getParent();
				sessionReference = null;
			}
		} else if (selectedNode instanceof BusinessTransactionTreeNode) {
			sessionReference = ((BusinessTransactionTreeNode) selectedNode).getSessionReference();
		}

		// Category targets receive whole system profiles; the clipboard content is cast to a
		// collection, and nothing happens when the clipboard holds no profile data.
		if (selectedNode instanceof CockpitNewCategoryTreeNode) {
			Object pastedObject = clipboardAccessor.receiveUntyped(SystemProfileTransfer.getInstance());
			if (pastedObject == null) {
				return;
			}

			Collection<Object> pastedObjects = (Collection<Object>) pastedObject;

			// Names of existing live sessions are needed both to rename clashing profiles and to
			// seed the invalid name set; without the live session list the paste stops.
			List<SessionReference> sessionReferences = getDataModel().getData().getSessionReferences(SessionType.live);

			if (sessionReferences == null) {
				// no live session information available, so the paste cannot be done reliably
				return;
			}

			Set<String> invalidNames = new HashSet<String>();
			for (SessionReference sessionReferenceToCheck : sessionReferences) {
				invalidNames.add(sessionReferenceToCheck.getUniqueSessionId());
			}

			// Entries that are not ApplicationConfig instances are skipped.
			for (Object object : pastedObjects) {
				if (object == null || !(object instanceof ApplicationConfig)) {
					continue;
				}

				ApplicationConfig systemProfile = (ApplicationConfig) object;

				// Renaming happens before the session reference below is built, so task schedules
				// are bound to the final name.
				checkSystemProfileNameUniqueness(systemProfile, sessionReferences);

				AgentGroupContainer agentGroups = systemProfile.getAgentGroups();
				if (agentGroups != null) {
					for (final AgentGroupReference agentGroupReference : agentGroups) {
						if (agentGroupReference == null) {
							continue;
						}
						final AgentGroupConfig agentGroupConfig = agentGroupReference.getDataObjectReadOnly();
						if (agentGroupConfig == null) {
							continue;
						}
						AgentMappingContainer agentMappings = agentGroupConfig.getAgentMappings();
						if (agentMappings == null) {
							continue;
						}
						for (AgentMappingReference agentMappingReference : agentMappings) {
							if (agentMappingReference == null) {
								continue;
							}
							// Every agent mapping of every group gets runtime id 0 before the
							// profile is sent.
							agentMappingReference.setRuntimeId(0);
						}
					}
				}

				TaskScheduleContainer taskScheduleContainer = systemProfile.getTaskScheduleContainer();

				// Each pasted profile gets a live session reference named after its profile name,
				// and every task schedule is bound to it.
				sessionReference = SessionReference.createSessionReference(SessionType.live, systemProfile.getName());
				Iterator<TaskScheduleReference<?, ?>> it = taskScheduleContainer.referenceIterator();
				while (it.hasNext()) {
					TaskScheduleReference<?, ?> taskReference = it.next();
					if (taskReference == null) {
						continue;
					}
					taskReference.setSessionReference(sessionReference);
				}

				pasteSystemProfile(systemProfile, invalidNames);
				// Added after posting, so each following profile in this paste is sent with the
				// names pasted before it.
				invalidNames.add(systemProfile.getName());
			}
		} else {
			// Any other target needs a session from the selection; otherwise nothing is pasted.
			if (sessionReference == null) {
				return;
			}

			// Listener first, then the quiet request, so the profile answer published as a
			// property change reaches the paste listener, which gets the clipboard, target node
			// and session.
			PastePropertyChangeListener pastePropertyChangeListener = new PastePropertyChangeListener(clipboardAccessor, selectedNode, sessionReference, this);
			addPropertyChangeListener(pastePropertyChangeListener);
			requestQuietSystemProfile(sessionReference);
		}
	}

	/**
	 * Renames a profile whose name equals a unique session id of a live session. Each clash
	 * rebuilds the name from the original: first "Copy of X", then "Copy of X (1)", "(2)" and so
	 * on, and passes repeat until one finds no clash. Example: sessions "A" and "Copy of A" with
	 * profile "A": "A" clashes and gives "Copy of A", which then clashes with the next session and
	 * gives "Copy of A (1)"; the next pass finds no match.
	 */
	private void checkSystemProfileNameUniqueness(ApplicationConfig systemProfile, List<SessionReference> sessionReferences) {
		if (systemProfile == null) {
			return;
		}

		if (sessionReferences == null) {
			return;
		}

		boolean isNotUnique = true;
		String name = systemProfile.getName();
		String origName = name;
		int iteration = -1;
		do {
			isNotUnique = false;
			for (SessionReference sessionReference : sessionReferences) {
				if (sessionReference == null) {
					continue;
				}

				String currentSessionName = sessionReference.getUniqueSessionId();
				if (currentSessionName == null) {
					continue;
				}
				// The name may change mid-pass, so later sessions are compared with the new name
				// and earlier ones are checked again in the next pass.
				if (currentSessionName.equals(name)) {
					isNotUnique = true;
					StringBuilder sb = new StringBuilder("Copy of ").append(origName);
					if (++iteration > 0) {
						sb.append(" (").append(iteration).append(")");
					}
					name = sb.toString();
				}
			}
		} while (isNotUnique);

		// The profile is touched only when a new name was actually chosen.
		if (!name.equals(origName)) {
			systemProfile.setName(name);
		}
	}
}
