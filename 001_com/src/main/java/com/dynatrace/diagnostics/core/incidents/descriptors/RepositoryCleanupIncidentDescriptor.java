package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.core.incidents.Messages;
import com.dynatrace.diagnostics.core.incidents.ServerIncidentRuleFactory;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

/**
 * Descriptor of a {@linkplain IncidentType#Server} incident informing about maximum
 * age elapsed for a measure in the performance warehouse and thus marked for deletion.
 *
 */
public class RepositoryCleanupIncidentDescriptor extends ServerIncidentDescriptor {

	/**
	 * autoPurge chooses only the message text. Both variants share the repository aging rule.
	 */
	public RepositoryCleanupIncidentDescriptor(boolean autoPurge) {
		if (autoPurge){
			setMessage(Messages.ServerIncidentFactory_INCIDENT_REPOSITORY_CLEANUP_AUTO_PURGE);
		}else {
			setMessage(Messages.ServerIncidentFactory_INCIDENT_REPOSITORY_CLEANUP);
		}
		RuleConfigReference reference = ServerIncidentRuleFactory.getInstance().getRepositoryAgingRule();
		setRuleConfigReference(reference);
	}

}
