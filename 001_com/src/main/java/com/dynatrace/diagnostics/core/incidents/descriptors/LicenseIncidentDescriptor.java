/*
 * Builds a License-type incident record from the caller's message, description, severity and
 * subtype, and binds it to the license violation rule from the shared rule factory.
 */
package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.core.incidents.IncidentPropertyKey;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordDescriptor;
import com.dynatrace.diagnostics.core.incidents.IncidentType;
import com.dynatrace.diagnostics.core.incidents.ServerIncidentRuleFactory;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

public class LicenseIncidentDescriptor extends IncidentRecordDescriptor {

	public LicenseIncidentDescriptor(ClientServerConstants.Severity severity, String message, String description, String subtype) {
		setDescription(description);
		setMessage(message);
		setIncidentType(IncidentType.License);
		
		RuleConfigReference ruleReference = ServerIncidentRuleFactory.getInstance().getLicenseViolationRule();
		setRuleConfigReference(ruleReference);

		// A null severity is stored as informational, so the record always ends up with a non-null
		// severity.
		setSeverity(severity == null ? ClientServerConstants.Severity.informational : severity);
	
		// The subtype property is added only when a subtype is given; with a null subtype the
		// property stays absent.
		if (subtype != null) {
			putIncidentProperty(IncidentPropertyKey.LicenseSubtype, subtype);
		}
	}
	
}
