/*
 * Descriptor base whose rule setter also copies the rule's severity, so a severity set earlier is
 * overwritten and a null rule throws NullPointerException.
 */
package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.core.incidents.IncidentRecordDescriptor;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

public class BaseIncidentDescriptor extends IncidentRecordDescriptor {
	
	@Override
	public void setRuleConfigReference(RuleConfigReference rule) {
		super.setRuleConfigReference(rule);
		setSeverity(rule.getSeverity());
	}
	
}
