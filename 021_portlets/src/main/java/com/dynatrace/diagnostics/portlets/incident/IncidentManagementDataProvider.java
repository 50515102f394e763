/*
 * Drives the incident management portlet: it builds internal requests for incident management
 * records, posts them, and turns the responses into data model updates. fillRequestData is shared
 * by the posted refresh and by refresh events, so both carry the same session and active filter
 * criteria. Responses come back through notifyResponseReceived, which either loads the returned
 * records into the data model or, after a modifying request, forces another refresh. Selection
 * actions map to rule requests (create, edit, delete, enable/disable) and incident requests (in
 * progress, confirm, delete).
 */
package com.dynatrace.diagnostics.portlets.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.portlets.internal.InternalDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.PortletFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.PurePathFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletResponse;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.request.CreateIncidentRuleRequest;
import com.dynatrace.diagnostics.server.shared.request.IncidentManagementRequest;
import com.dynatrace.diagnostics.server.shared.request.IncidentManagementResponse;
import com.dynatrace.diagnostics.server.shared.request.IncidentRequest;
import com.dynatrace.diagnostics.server.shared.request.InternalPortletResponse;
import com.dynatrace.diagnostics.server.shared.request.InternalRequestResponseIdentifier;
import com.dynatrace.diagnostics.server.shared.request.ModifyIncidentsRequest;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.IncidentFilterCriterion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IncidentManagementDataProvider extends InternalDataProvider<IncidentManagementDataModelConfig, IncidentManagementDataModel> {

	public IncidentManagementDataProvider(PortletConfig<IncidentManagementDataModelConfig> portletConfig) {
		super(portletConfig);
	}

	@Override
	protected IncidentManagementDataModelConfig createDefaultDataModelConfig() {
		// The default config wraps an IncidentManagementTableConfig; the sorter's compareData
		// casts to that type, so a different table configuration here would break sorting.
		return new IncidentManagementDataModelConfig(new IncidentManagementTableConfig());
	}

	@Override
	protected IncidentManagementDataModel createDefaultDataModel(String dataModelConfigId) {
		return new IncidentManagementDataModel();
	}

	@Override
	protected IncidentManagementDataModelSorter createDataModelSorter() {
		// The sorter is given this provider so it can look up the table configuration through
		// getDataModelConfig.
		return new IncidentManagementDataModelSorter(this);
	}

	@Override
	public SessionReference getSessionReference() {
		return getPortletConfig().getSessionReference();
	}

	/**
	 * Posts a fresh IncidentManagement request at once; its answer is handled in the
	 * IncidentManagement case of notifyResponseReceived.
	 */
	public void refreshIncidentManagementModel() {
		IncidentManagementRequest request = (IncidentManagementRequest) createInternalRequest(InternalRequestResponseIdentifier.IncidentManagement);
		fillRequestData(request);
		postRequest(request, null);

	}

	/**
	 * Copies the session and filter scope into the request; each filter criterion is added only
	 * when the filter config has it and it is active, so inactive criteria never narrow the
	 * request.
	 */
	private void fillRequestData(IncidentManagementRequest request) {
		SessionReference sessionReference = getSessionReference();
		if (sessionReference != null) {
			// The request takes a collection, so the single session is wrapped in a one-element
			// list; with no session no reference is set.
			Collection<SessionReference> sessionReferences = new ArrayList<>(1);
			sessionReferences.add(sessionReference);

			request.setSessionReferences(sessionReferences);
		}

		/**
		 * adding filtering parameters
		 */
		PortletFilterConfig filterConfig = getPortletConfig().getFilterConfig();
		// Without a filter config the request keeps only the session reference.
		if (filterConfig == null) {
			return;
		}

		TimeframeFilterCriterion timeframeFilterCriterion = filterConfig.getCriterion(TimeframeFilterCriterion.class);
		if (timeframeFilterCriterion != null && timeframeFilterCriterion.isActive() == true) {
			request.setTimeframeFilterCriterion(timeframeFilterCriterion);
		}

		PurePathFilterCriterion purePathFilterCriterion = filterConfig
				.getCriterion(PurePathFilterCriterion.class);
		if (purePathFilterCriterion != null && purePathFilterCriterion.isActive() == true) {
			request.setPurePathFilterCriterion(purePathFilterCriterion);
		}

		IncidentFilterCriterion incidentFilterCriterion = filterConfig
				.getCriterion(IncidentFilterCriterion.class);
		if (incidentFilterCriterion != null && incidentFilterCriterion.isActive() == true) {
			request.setIncidentFilterCriterion(incidentFilterCriterion);
		}
	}

	@Override
	protected InteractivePortletRequest createInteractiveRequest(InteractiveRequestResponseIdentifier requestResponseIdentifier) {
		return super.createInteractiveRequest(requestResponseIdentifier);
	}

	@Override
	protected InteractivePortletResponse createInteractiveResponse(InteractiveRequestResponseIdentifier requestResponseIdentifier) {
		return super.createInteractiveResponse(requestResponseIdentifier);
	}

	@Override
	public void notifyResponseReceived(PortletResponseInterface portletResponse) {
		// Only internal responses are handled; null and any other response type are ignored.
		if (portletResponse == null) {
			return;
		}

		if (portletResponse.getResponseType() != RequestResponseType.Internal) {
			return;
		}

		InternalPortletResponse internalPortletResponse = (InternalPortletResponse) portletResponse;
		InternalRequestResponseIdentifier internalRequestResponseIdentifier = internalPortletResponse
				.getInternalRequestResponseIdentifier();
		switch (internalRequestResponseIdentifier) {
		// After an incident modification the data is refreshed rather than updated from the
		// response itself.
		case ModifyIncidents:
			forceRefreshData();
			break;

		case IncidentManagement:

			IncidentManagementResponse incidentManagementResponse = (IncidentManagementResponse) portletResponse;

			int mode = incidentManagementResponse.getMode();
			// Mode 0 carries the record list to display; any other mode, such as 1 from
			// deleteIncidentRules or 2 from enableDisableIncidentRules, triggers a refresh
			// instead.
			if (mode == 0) {
				Collection<IncidentManagementRecord> incidentManagementModel = incidentManagementResponse
						.getIncidentManagementRecords();
				handleChangedIncidentManagementModel(incidentManagementModel);
			} else {
				/**
				 * response to a delete, enable or disable invocation
				 * -> just force a refresh of the Table model
				 */
				forceRefreshData();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Replaces the data of the current data model instead of building a new one, and passes null
	 * as the old model when firing the change. A null collection is turned into an empty list, so
	 * the model never receives null data.
	 */
	protected void handleChangedIncidentManagementModel(Collection<IncidentManagementRecord> incidentManagementModel) {
		if (incidentManagementModel == null) {
			incidentManagementModel = new ArrayList<>(0);
		}

		IncidentManagementDataModel newModel = getDataModel();
		newModel.setData(incidentManagementModel);

		fireDataModelChanged(null, newModel);
	}

	/**
	 * Builds the same request as refreshIncidentManagementModel but hands it to the refresh event
	 * instead of posting it.
	 */
	public void createRefreshRequest(PortletRequestEvent refreshEvent) {
		IncidentManagementRequest request = (IncidentManagementRequest) createInternalRequest(InternalRequestResponseIdentifier.IncidentManagement);
		fillRequestData(request);
		refreshEvent.setPortletRequest(request);
	}

	@Override
	public Permission[] getRequiredManagementPermissions(PortletRequestInterface portletRequest) {
		// Both permission checks demand WriteIncidentConfig for every request, whatever its kind
		// or session.
		return new Permission[] { Permission.WriteIncidentConfig };
	}

	@Override
	public Permission[] getRequiredSystemPermissions(PortletRequestInterface portletRequest, SessionReference sessionReference) {
		return new Permission[] { Permission.WriteIncidentConfig };
	}

	@Override
	protected boolean shouldHandleAsMajorPermissionDeniedResponse(PortletResponseInterface response) {
		// Only a denied IncidentManagement request, matched by its ordinal, counts as a major
		// denial; denials of the other requests do not.
		return response.getResponseId() == InternalRequestResponseIdentifier.IncidentManagement.ordinal();
	}

	public void createIncidentRule(IncidentManagementRecord selectedFirstItem) {
		// Nothing is sent unless the record carries a session reference, which the request needs.
		if (selectedFirstItem == null || selectedFirstItem.getSessionReference() == null) {
			return;
		}

		CreateIncidentRuleRequest request = new CreateIncidentRuleRequest(getPortletId(), selectedFirstItem.getSessionReference());
		postRequest(request, null);
	}

	public void editIncidentRule(IncidentManagementRecord selectedFirstItem) {
		if (selectedFirstItem == null) {
			return;
		}

		SessionReference sessionReference = selectedFirstItem.getSessionReference();
		RuleConfigReference ruleConfigReference = selectedFirstItem.getRuleConfigReference();
		// Both the session and the rule reference are needed; the request identifies the rule by
		// its key id.
		if (sessionReference == null || ruleConfigReference == null) {
			return;
		}

		String ruleConfigId = ruleConfigReference.getKeyId();
		IncidentRequest request = new IncidentRequest(getPortletConfig().getId(), ruleConfigId, sessionReference);
		postRequest(request, null);
	}

	/**
	 * Sends the selected records with a mode byte (1 from deleteIncidentRules, 2 from
	 * enableDisableIncidentRules) and no confirmation dialog; a null or empty selection sends
	 * nothing.
	 */
	private void internalProcessIncidentRules(Collection<IncidentManagementRecord> selectedItems, byte mode) {
		if (selectedItems == null || selectedItems.isEmpty()) {
			return;
		}

		IncidentManagementRequest request = new IncidentManagementRequest(getPortletConfig().getId(),
				InternalRequestResponseIdentifier.IncidentManagement);
		request.setMode(mode);
		request.setIncidentManagementRecords(selectedItems);
		request.setShowConfirmDialog(false);
		postRequest(request, null);

	}

	public void deleteIncidentRules(Collection<IncidentManagementRecord> selectedItems) {
		internalProcessIncidentRules(selectedItems, (byte) 1);

	}

	public void enableDisableIncidentRules(Collection<IncidentManagementRecord> selectedItems) {
		internalProcessIncidentRules(selectedItems, (byte) 2);

	}

	public void progressIncidents(List<IncidentRecord> selection) {
		if (selection != null && !selection.isEmpty()) {
			// Unlike the rule actions, these incident modifications ask for confirmation first;
			// the ModifyIncidents response then forces a refresh.
			ModifyIncidentsRequest request = new ModifyIncidentsRequest(getPortletId(),
					InternalRequestResponseIdentifier.ModifyIncidents);
			request.setAction(ModifyIncidentsRequest.ModifyIncidentsRequestAction.SetInProgress);
			request.setKeys(selection);
			request.setShortName("Set Incidents In Progress");
			request.setShowConfirmDialog(true);
			request.setConfirmDialogQuestion("Do you really want to set the selected incidents 'in progress'?");
			postRequest(request, null);
		}
	}

	public void confirmIncidents(List<IncidentRecord> selection) {
		if (selection != null && !selection.isEmpty()) {
			ModifyIncidentsRequest request = new ModifyIncidentsRequest(getPortletId(),
					InternalRequestResponseIdentifier.ModifyIncidents);
			request.setAction(ModifyIncidentsRequest.ModifyIncidentsRequestAction.SetConfirmed);
			request.setKeys(selection);
			request.setShortName("Confirm Incidents");
			request.setShowConfirmDialog(true);
			request.setConfirmDialogQuestion("Do you really want to 'confirm' the selected incidents?");
			postRequest(request, null);
		}
	}

	public void deleteIncidents(List<IncidentRecord> selection, boolean requestConfirmation) {
		if (selection != null && !selection.isEmpty()) {
			ModifyIncidentsRequest request = new ModifyIncidentsRequest(getPortletId(),
					InternalRequestResponseIdentifier.ModifyIncidents);
			request.setAction(ModifyIncidentsRequest.ModifyIncidentsRequestAction.Delete);
			request.setKeys(selection);
			// Confirmation is optional for deletion: when requestConfirmation is false the request
			// goes out without a question or dialog flag.
			if (requestConfirmation == true) {
				request.setConfirmDialogQuestion("Do you really want to delete the selected incidents?");
				request.setShowConfirmDialog(true);
			}
			postRequest(request, null);
		}
	}
}
