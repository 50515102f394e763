package com.dynatrace.diagnostics.client.domain.configuration.action;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/** Defines an action for deleting an Incident Rule.
 * The records have been set in the supercall.
 * 
 */
public class IncidentRuleDeleteAction extends AbstractIncidentRuleAction {

	/** User has requested the delete of an Incident rule.
	 * 
	 * The records may be for several rules; the first matching rule is deleted.
	 * 
	 * @param incidentManagementRecords the selected incident records
	 */
	public IncidentRuleDeleteAction(
			CommunicationManagerInterface communicationManager,
			Collection<IncidentManagementRecord> incidentManagementRecords) {
		super(communicationManager, incidentManagementRecords,
				"Delete Incident Rule...");
	}

	/** If we can find the rule information, delete it, return true. false if we
	 * cant find a rule to delete. If we have multiple rules, we will only delete
	 * the first one we find in the config.
	 */
	@Override
	boolean handleIncidentRules(SessionReference sessionReference,
			Set<RuleConfigReference> lookupRuleConfigReferences,
			ApplicationConfig applicationConfig) {

		// Compare the configured rule references to the references of the items we want to delete.
		Collection<RuleConfigReference> ruleConfigs = applicationConfig
				.getIncidentRuleConfigs();
		// Removal goes through the iterator so the matching entry is taken out of the config's
		// rule collection while it is being walked; a plain for-each loop could not remove from
		// it.
		Iterator<RuleConfigReference> iterator = ruleConfigs.iterator();

		while (iterator.hasNext()) {
			RuleConfigReference ruleConfigReference = iterator.next();
			if (lookupRuleConfigReferences.contains(ruleConfigReference)) {
				iterator.remove();
				// Stops at the first match, so at most one rule is deleted even when the selected
				// records refer to several rules; the config's order decides which one.
				return true;// we have deleted the rule.
			}
		}

		// No configured rule is in the lookup set, so nothing was removed.
		return false;
	}

}
