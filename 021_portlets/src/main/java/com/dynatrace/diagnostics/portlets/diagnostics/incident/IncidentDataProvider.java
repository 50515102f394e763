/*
 * Feeds the incident portlet by turning analyzer results into the data model. After each processed
 * result it requests the system profile; that response replaces the agent group set and the active
 * profile under a mutex. Both paths end in fireDataModelChanged, which notifies listeners. User
 * actions such as editing, exporting, editing rules and deleting incidents are posted as requests,
 * and a ModifyIncidents response forces a data refresh. createPortletResponse supplies the
 * response objects for the two internal request types, and the resolve methods look up agent group
 * names and rule configurations, the latter from the cached profile.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelSorter;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.requests.EditSystemProfileRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionsBasedRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.request.IncidentRequest;
import com.dynatrace.diagnostics.server.shared.request.InternalPortletResponse;
import com.dynatrace.diagnostics.server.shared.request.InternalRequestResponseIdentifier;
import com.dynatrace.diagnostics.server.shared.request.InternalSessionBasedRequest;
import com.dynatrace.diagnostics.server.shared.request.ModifyIncidentsRequest;
import com.dynatrace.diagnostics.server.shared.request.ModifyIncidentsResponse;
import com.dynatrace.diagnostics.server.shared.request.SystemProfileResponse;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletDataProvider;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerResponse;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IncidentDataProvider extends
		AnalyticsPortletDataProvider<IncidentRecord, IncidentDataModelConfig, IncidentDataModel> {

	/**
	 * Logs under the superclass name, so these messages appear alongside those of
	 * AnalyticsPortletDataProvider.
	 */
	private static final Logger logger = Logger
			.getLogger(AnalyticsPortletDataProvider.class.getName());

	/**
	 * Written when a system profile response arrives, with the profile read back through
	 * getActiveApplicationProfileConfig; every access to these two fields in this class holds
	 * mutex.
	 */
	private Set<AgentGroupReference> agentGroupsMap = new HashSet<AgentGroupReference>();
	private ApplicationConfig activeApplicationProfileConfig = null;

	private final Object mutex = new Object();

	public IncidentDataProvider(
			PortletConfig<IncidentDataModelConfig> portletConfig) {
		super(portletConfig);
	}

	/*
	 * Portlet-specific behavior / functions
	 */
	public void editIncident(IncidentRecord selectedRecord) {
		// Without a record or its rule reference there is no rule key to edit, so the call does
		// nothing.
		if ((selectedRecord == null)
				|| (selectedRecord.getRuleConfigReference() == null)) {
			return;
		}
		String ruleConfigKey = selectedRecord.getRuleConfigReference()
				.getKeyId();

		// The edit request carries the portlet id, the rule key and this provider's own session.
		IncidentRequest editRequest = new IncidentRequest(getPortletConfig()
				.getId(), ruleConfigKey, getSessionReference());
		postRequest(editRequest, null);
	}

	@Override
	public void notifyResponseReceived(PortletResponseInterface response) {
		if (response == null) {
			return;
		}

		int portletRequestId = response.getResponseId();
		// Refresh responses carry analyzer output; a missing result or one with an error is logged
		// as SEVERE, and the data model keeps its previous contents.
		if (isDefaultRefreshRequest(portletRequestId)) {
			AnalyzerResponse analyzerResp = (AnalyzerResponse) response;
			AnalyzerResultInterface result = analyzerResp.getAnalyzerResult();
			if (result == null) {
				String portletName = getPortletConfig().getName();
				logger.log(Level.SEVERE, "Failed to run analyzer for '"
						+ portletName + "'");
				return;
			}
			if (result.hasError()) {
				String portletName = getPortletConfig().getName();
				String reason = result.getErrorMessage();
				logger.log(Level.SEVERE, "Failed to run analyzer for '"
						+ portletName + "': " + reason);
				return;
			}

			handleAnalyzerResult(analyzerResp, result);
		} else {
			if (response.getResponseType() == RequestResponseType.Internal) {
				InternalPortletResponse internalResponse = (InternalPortletResponse) response;
				InternalRequestResponseIdentifier responseId = internalResponse
						.getInternalRequestResponseIdentifier();

				// The agent group set is cleared for every internal response, including
				// ModifyIncidents, and is refilled only from a SystemProfile response.
				synchronized (mutex) {
					agentGroupsMap.clear();
					if (responseId == InternalRequestResponseIdentifier.SystemProfile) {
						SystemProfileResponse castedResponse = (SystemProfileResponse) internalResponse;
						ApplicationConfig config = castedResponse
								.getSystemProfile();
						// A profile response without a config leaves the set empty but keeps the
						// previously stored profile; null agent group entries are skipped.
						if (config != null) {
							for (AgentGroupReference agentGroupRef : config
									.getAgentGroups()) {
								if (agentGroupRef == null) {
									continue;
								}
								agentGroupsMap.add(agentGroupRef);
							}

							this.activeApplicationProfileConfig = config;
						}
					} else if (responseId == InternalRequestResponseIdentifier.ModifyIncidents) {
						// A completed incident modification, such as one from deleteIncidents,
						// triggers a fresh load of the incident data.
						this.forceRefreshData();
					}
				}

				// Listeners are notified outside the lock, with the same model passed as both old
				// and new value.
				AnalyticsDataModel<IncidentRecord> dataModel = getDataModel();
				fireDataModelChanged(dataModel, dataModel);
			} else {
				// Responses that are neither the default refresh nor internal go to the
				// superclass.
				super.notifyResponseReceived(response);
			}
		}
	}

	@Override
	protected void handleAnalyzerResult(AnalyzerResponse response,
			AnalyzerResultInterface result) {
		// Results for a different analyzer type are ignored.
		if (response.getAnalyzerType() != getAnalyzerType()) {
			return;
		}

		Object[] resultRecords = this.getResultRecords(result);

		final AnalyticsDataModel<IncidentRecord> dataModel = getDataModel();
		// now flush the data into the model
		dataModel.setData(resultRecords);

		// Sorting after setData puts the newly loaded records in the current sort order; the
		// portlet config then takes the result's timeframe before listeners are notified, and a
		// system profile request follows.
		DataModelSorter<?> sorter = getDataModelSorter();
		if (sorter != null) {
			sorter.sort();
		}

		IncidentPortletConfig config = (IncidentPortletConfig) getPortletConfig();
		config.updateDiagnoseTimeframe(result.getDiagnoseTimeframeStart(),
				result.getDiagnoseTimeframeEnd());

		fireDataModelChanged(dataModel, dataModel);

		// after we got the incidents, do systemprofile to get agent groups
		doSystemProfileRequest();
	}

	/**
	 * Asks for the system profile under this provider's session; the answer comes back through
	 * notifyResponseReceived as an internal SystemProfile response and refills the agent groups.
	 */
	private void doSystemProfileRequest() {
		InternalSessionBasedRequest sysProfileRequest = new InternalSessionBasedRequest(
				getPortletId(), InternalRequestResponseIdentifier.SystemProfile);
		sysProfileRequest.setSessionReference(getSessionReference());
		postRequest(sysProfileRequest, null);
	}

	@Override
	public PortletResponseInterface createPortletResponse(
			RequestResponseType type, int requestId) {
		// Internal request ids are the ordinal of an InternalRequestResponseIdentifier constant,
		// so SystemProfile and ModifyIncidents ids get their matching response objects, and every
		// other pair is left to the superclass.
		if ((type == RequestResponseType.Internal)
				&& (InternalRequestResponseIdentifier.SystemProfile.ordinal() == requestId)) {
			return new SystemProfileResponse();
		} else if ((type == RequestResponseType.Internal)
				&& (requestId == InternalRequestResponseIdentifier.ModifyIncidents
						.ordinal())) {
			return new ModifyIncidentsResponse(
					InternalRequestResponseIdentifier.ModifyIncidents);
		} else {
			return super.createPortletResponse(type, requestId);
		}
	}

	public String resolveAgentGroup(
			MeasureReference<?> ref) {
		// Returns null when there is no reference, no measure or no source group.
		if (ref == null) {
			return null;
		}

		Measure<?> m = (Measure<?>) ref.getDataObjectReadOnly();
		if ((m == null) || (m.getSourceGroupReferences().isEmpty())) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		synchronized (mutex) {
			for (AgentGroupReference ar : m.getSourceGroupReferences()) {
				// A null group reference stands for all agents; names are joined with a semicolon
				// and space, and the trailing two characters are cut off, so groups A and null
				// give A; <all-agents>.
				String groupName = (ar == null) ? "<all-agents>" : ar.getKeyId();
				sb.append(groupName).append(";").append(" ");
			}

			if (sb.length() == 0) {
				return "<all-agents>";
			} else {
				return sb.substring(0, sb.length() - 2);
			}
		}
	}

	public ApplicationConfig getActiveApplicationProfileConfig() {
		synchronized (mutex) {
			return activeApplicationProfileConfig;
		}
	}

	/**
	 * The incident must not be null; its rule reference is resolved by the overload below.
	 */
	public RuleConfig resolveRuleConfig(IncidentRecord incident) {
		return this
				.resolveRuleConfig(incident.getRuleConfigReference());
	}

	public RuleConfig resolveRuleConfig(RuleConfigReference rr) {
		if (rr == null) {
			return null;
		}
		// An already loaded rule object is returned directly. Otherwise the key is looked up among
		// the incident rules of the cached profile, which is null until the first SystemProfile
		// response and then yields null.
		if (rr.getDataObjectReadOnly() != null) {
			return rr.getDataObjectReadOnly();
		}

		String refKey = rr.getKeyId();
		if (refKey == null) {
			return null;
		}

		// lookup the correct reference in the profile configuration
		RuleConfig result = null;
		ApplicationConfig appProfileConfig = this
				.getActiveApplicationProfileConfig();
		if (appProfileConfig != null) {
			for (RuleConfigReference currRr : appProfileConfig
					.getIncidentRuleConfigs()) {
				// The loop does not stop at the first hit, so if keys repeat, the last matching
				// rule wins.
				if (currRr.getKeyId().equals(refKey)) {
					result = currRr.getDataObjectReadOnly();
				}
			}
		}

		if (result != null) {
			return result;
		}

		return null;
	}

	/**
	 * Exports the given session rather than this provider's own.
	 */
	void exportSession(SessionReference sessionRef) {
		InteractiveSessionsBasedRequest exportRequest = new InteractiveSessionsBasedRequest(
				getPortletId(), InteractiveRequestResponseIdentifier.ExportSession);
		exportRequest.setSessionReference(sessionRef);
		postRequest(exportRequest, null);
	}

	void editIncidentRules(SessionReference sessionRef) {
		EditSystemProfileRequest editProfileRequest = new EditSystemProfileRequest(
				getPortletId());
		editProfileRequest.setSessionReference(sessionRef);
		// Asks for the profile editor to open on its incident rules.
		editProfileRequest.setShowIncidentRules(true);
		postRequest(editProfileRequest, null);
	}

	public void deleteIncidents(List<IncidentRecord> keysToDelete){
		// The delete request asks the user for confirmation first; its ModifyIncidents response
		// then forces a refresh in notifyResponseReceived.
		ModifyIncidentsRequest incidentModificationRequest = new ModifyIncidentsRequest(getPortletId(), InternalRequestResponseIdentifier.ModifyIncidents);
		incidentModificationRequest.setAction(ModifyIncidentsRequest.ModifyIncidentsRequestAction.Delete);
		incidentModificationRequest.setKeys(keysToDelete);
		incidentModificationRequest.setShortName("Delete Incidents");
		incidentModificationRequest.setShowConfirmDialog(true);
		incidentModificationRequest.setConfirmDialogQuestion("Do you really want to delete the selected incidents?");

		postRequest(incidentModificationRequest, null);
	}

}
