/*
 * A RuleConfigContainer that saves under the "incidentrules" memento type, the same id
 * IncidentRuleMap uses.
 */
package com.dynatrace.diagnostics.server.shared;

public class IncidentRuleConfigContainer extends RuleConfigContainer {

	@Override
	public String getMementoTypeId() {
		return "incidentrules";
	}
	
	public IncidentRuleConfigContainer clone() {
		return (IncidentRuleConfigContainer) super.clone();
	}
}
