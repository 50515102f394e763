package com.dynatrace.diagnostics.client.domain.configuration.action;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.domain.configuration.application.EditSystemProfilePreferencesAction;
import com.dynatrace.diagnostics.client.domain.configuration.application.SystemProfileSaveCallListener;
import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * This is the abstract class for the Incident actions like Incident Rule action 
 * or the Event acknowledgment or Event closing action.
 */
abstract class AbstractIncidentRuleAction extends AbstractAction {

	/**
	 * The communication manager is used to communicate with the server service.
	 */
	private CommunicationManagerInterface communicationManager = null;

	/**
	 * The selected incident records.
	 */
	private Collection<IncidentManagementRecord> incidentManagementRecords = null;

	/**
	 * When the rule has changed.
	 */
	private boolean anyChange = false;

	/**
	 * The profiles whose config has not yet arrived unchanged or been saved.
	 */
	private int pendingProfiles = 0;
	
	/**
	 * The action title.
	 */
	private String title;

	/**
	 * Public constructor.
	 * 
	 * @param communicationManager communication manager
	 * @param incidentManagementRecords - the selected incident records
	 * @param title - the action title
	 */
	public AbstractIncidentRuleAction(CommunicationManagerInterface communicationManager, Collection<IncidentManagementRecord> incidentManagementRecords, String title) {
		// The title serves both as the action label and as the title of the invalid-selection
		// message.
		super(title);
		this.communicationManager = communicationManager;
		this.incidentManagementRecords = incidentManagementRecords;
		this.title = title;
	}

	@Override
	public void run() {
		configureIncidentRule();
	}
	
	/**
	 * It is implementing the most of the configure rule functionality relying on the methods
	 * which implements the specified actions.
	 */
	private void configureIncidentRule() {
		// A null or empty selection only shows a message; nothing is requested from the server.
		if (null == incidentManagementRecords || incidentManagementRecords.isEmpty()) {
			// fire the main dialog for not valid selection
			MessageDialog.openInformation(Client.getShell(), title, "Selection is not valid. Please select a valid item.");
			return;
		}
		
		// collect the records which belongs to the same profile
		final Map<SessionReference, Set<RuleConfigReference>> map = new HashMap<SessionReference, Set<RuleConfigReference>>();
		// Groups rule references by session, so each system profile is fetched and saved once
		// however many selected records point at it. Null records, and records with a null session
		// or rule reference, are skipped. The HashSet drops duplicate rule references within one
		// profile.
		for (IncidentManagementRecord incidentManagementRecord: incidentManagementRecords) {
			if (null == incidentManagementRecord) continue;
			final SessionReference sessionReference = incidentManagementRecord.getSessionReference();
			final RuleConfigReference ruleConfigReference = incidentManagementRecord.getRuleConfigReference();
			if (null == sessionReference || null == ruleConfigReference) continue;
			Set<RuleConfigReference> set = map.get(sessionReference);
			if (null == set) {
				set = new HashSet<RuleConfigReference>();
			}
			set.add(ruleConfigReference);
			map.put(sessionReference, set);
		}

		// iterate through the profiles
		// the last profile to arrive unchanged or to be saved finishes the action, whatever the
		// order of the replies
		pendingProfiles = map.size();
		for (Map.Entry<SessionReference, Set<RuleConfigReference>> entry: map.entrySet()) {
			final SessionReference sessionReference = entry.getKey();
			final Set<RuleConfigReference> lookupRuleConfigReferences = entry.getValue(); // final because its used inside the inner class
			// Each profile is fetched asynchronously, and the result is handled on the UI thread.
			communicationManager.getSystemProfile(new UiSynchedCallListener<ApplicationConfig>() {

				@Override
				public boolean showInDialog() {
					return false;
				}

				@Override
				protected void handleReturnValueInUI(ApplicationConfig applicationConfig) {
					if (null != applicationConfig) {
						// handle the incident rule
						boolean changed = handleIncidentRules(sessionReference, lookupRuleConfigReferences, applicationConfig);
						// A profile reported as unchanged is not saved, so it counts as done at
						// once.
						if (changed) {
							// Set once any profile has changed.
							anyChange = true;
							// save the system profile
							EditSystemProfilePreferencesAction action = new EditSystemProfilePreferencesAction();
							action.saveSystemProfile(communicationManager, sessionReference, applicationConfig, new SystemProfileSaveCallListener() {
								@Override
								public boolean showInDialog() {
									return false;
								}

								@Override
								protected void notifySaveSuccess() {
									// actionFinished runs once every profile is unchanged or
									// saved, and at least one was changed.
									if (AbstractIncidentRuleAction.this.anyChange && --pendingProfiles == 0) {
										AbstractIncidentRuleAction.this.actionFinished();
									}
								}
							});
						} else if (--pendingProfiles == 0 && anyChange) {
							AbstractIncidentRuleAction.this.actionFinished();
						}
					}
				}

				@Override
				protected boolean runAsyncInUI() {
					return true;
				}
			}, sessionReference, true);
		}
	}

	/**
	 * Handles the configured rules.
	 * 
	 * @param sessionReference - needed in the background to parse records
	 * @param records - the main records which should be configured in rules
	 * @param applicationConfig - the system profile
	 * @return true if the system profile has changed and has to be saved
	 */
	abstract boolean handleIncidentRules(SessionReference sessionReference, Set<RuleConfigReference> records, ApplicationConfig applicationConfig);

}
