package com.dynatrace.diagnostics.client.domain.configuration.action;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**  Performed on the rule config references of the items selected in the UI table.
 * Toggles the active state of every matching incident rule in place,
 * so the rule config references themselves stay unchanged.
 *   
 */
public class IncidentRuleEnableDisableAction extends
		AbstractIncidentRuleAction {

	/**
	 * Allow enable / disable of the incident rule
	 * @param incidentManagementRecords the selected incident records
	 */
	public IncidentRuleEnableDisableAction(
			CommunicationManagerInterface communicationManager,
			Collection<IncidentManagementRecord> incidentManagementRecords) {

		super(communicationManager, incidentManagementRecords,
				"Delete Incident Rule...");
	}

	/**
	 * Flips the active flag of every configured rule in the lookup set, unlike delete, which stops
	 * at the first. With a mixed selection each rule is flipped on its own, so active and inactive
	 * rules swap states. Returns true if at least one rule was flipped; references without a data
	 * object are skipped and not counted.
	 */
	@Override
	boolean handleIncidentRules(SessionReference sessionReference,
			Set<RuleConfigReference> lookupRuleConfigReferences,
			ApplicationConfig applicationConfig) {

		Collection<RuleConfigReference> ruleConfigs = applicationConfig
			.getIncidentRuleConfigs();
	
		Iterator<RuleConfigReference> iterator = ruleConfigs.iterator();
		
		boolean success = false;
		while (iterator.hasNext()) {
		
			RuleConfigReference ruleConfigReference = iterator.next();
			if (lookupRuleConfigReferences.contains(ruleConfigReference)){
				RuleConfig ruleConfig = ruleConfigReference.getDataObjectReadOnly();
				if (ruleConfig != null){
					boolean isActive = ruleConfig.isActive();
					ruleConfig.setActive(!isActive);
					success = true;
				}
			
			}
		}
		
		return success;
	}

}
