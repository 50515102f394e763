/*
 * Edits one incident rule, picked by its key id, inside the system profile fetched from the
 * server. run only calls configureIncidentRule, which checks the key id and then starts an
 * asynchronous fetch of the system profile preferences. The anonymous listener's
 * handleReturnValueInUI then does the work in the UI: it finds the rule, opens the edit dialog
 * and, if something changed, saves the whole application config through SystemProfileSaver and
 * calls actionFinished. The fields set in the constructor are read later by that callback, after
 * configureIncidentRule has returned.
 */
package com.dynatrace.diagnostics.client.domain.configuration.action;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.domain.configuration.application.DialogMode;
import com.dynatrace.diagnostics.client.domain.configuration.application.IncidentRuleEditDialog;
import com.dynatrace.diagnostics.client.util.SystemProfileSaver;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import java.util.Collection;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * 
 * Edits the incident rule identified by its key id. The system profile is
 * fetched from the server, the rule is edited in a dialog and the profile is
 * saved if it was changed.
 */
public class IncidentRuleEditAction extends AbstractAction {

	private CommunicationManagerInterface communicationManager = null;
	private SessionReference sessionReference = null;
	/**
	 * Compared with getKeyId of each configured incident rule; when null, the action only shows an
	 * information message and contacts no server.
	 */
	private String ruleConfigKeyId = null;

	public IncidentRuleEditAction(
			CommunicationManagerInterface communicationManager,
			SessionReference sessionReference, String ruleConfigKeyId) {
		super("Edit Incident Rule...");
		this.communicationManager = communicationManager;
		this.sessionReference = sessionReference;
		this.ruleConfigKeyId = ruleConfigKeyId;
	}

	@Override
	public void run() {
		configureIncidentRule();
	}

	private void configureIncidentRule() {

		// Checked before the fetch, so an invalid selection never reaches the server.
		if (ruleConfigKeyId == null) {
			MessageDialog.openInformation(Client.getShell(),
					"Edit Incident Rule...",
					"Selection is not valid. Please select a valid item.");
			return;
		}

		// The fetch result is handled later in handleReturnValueInUI, so this method returns
		// before any dialog opens; the listener asks for dialog display and asynchronous UI
		// execution.
		communicationManager.fetchSystemProfilePreferencesSet(
				new UiSynchedCallListener<SystemProfilePreferencesSet>() {

					/**
					 * Called in the UI once the system profile has been
					 * fetched from the server.
					 */
					@Override
					protected void handleReturnValueInUI(
							SystemProfilePreferencesSet systemPreferencesSet) {
						// A null preferences set ends the action silently, with no message and no
						// save.
						if (systemPreferencesSet == null)
							return;

						// dialog for editing the incident rule using the arguments passed to the function.
						boolean isRealtime = true;
						// Without a session reference the dialog runs in realtime mode; with one,
						// realtime holds only for a live session.
						if (IncidentRuleEditAction.this.sessionReference != null)
							isRealtime = IncidentRuleEditAction.this.sessionReference.getType() == SessionType.live;
						ApplicationConfig applicationConfig = systemPreferencesSet
								.getApplicationConfig();
						ApplicationProfileConfig applicationProfileConfig = applicationConfig
								.getActiveProfileConfig();
						Collection<MetricGroupReference> availableMetricGroups = applicationConfig
								.getMetricGroupFactory().getAllMetricGroups();
						Collection<AgentGroupReference> agentGroupConfigs = applicationConfig
								.getAgentGroups();
						RuleConfigReference selectedRuleConfigReference = null;
						Collection<RuleConfigReference> ruleConfigs = applicationConfig
								.getIncidentRuleConfigs();

						// Search through the list of ruleConfig references to
						// find a ruleconfig reference with the same keyID
						for (RuleConfigReference ruleConfigReference : ruleConfigs) {
							// The first rule whose key id equals ruleConfigKeyId is taken, and
							// break ends the search.
							if (ruleConfigReference.getKeyId().equals(
									ruleConfigKeyId)) {
								selectedRuleConfigReference = ruleConfigReference;
								break;
							}
						}
						if (selectedRuleConfigReference == null) {
							MessageDialog
									.openInformation(Client.getShell(),
											"Edit Incident Rule...",
											"No incident rule configuration available for incident");
							return;
						}

						// Any non-null result from the dialog counts as a change; null leaves the
						// fetched config unsaved.
						boolean changed = (IncidentRuleEditDialog.openModifyRule(
								selectedRuleConfigReference,
								communicationManager, systemPreferencesSet,
								applicationConfig, availableMetricGroups,
								agentGroupConfigs, applicationProfileConfig,
								DialogMode.EDIT, isRealtime) != null);
						if (changed) {
							// Saves the same application config object that was handed to the
							// dialog, and actionFinished is reached only on this path.
							new SystemProfileSaver().saveSystemProfile(
									communicationManager, sessionReference,
									systemPreferencesSet.getApplicationConfig());
							actionFinished();
						}
					}

					@Override
					public boolean showInDialog() {
						return true;
					}

					@Override
					protected boolean runAsyncInUI() {
						return true;
					}

				}, sessionReference, true);

	}

}
