/*
 * The rule behind an incident: name, description, sensitivity and conditions.
 */
package com.dynatrace.diagnostics.pdk;

public interface IncidentRule {

	String getName();

	String getDescription();

	Sensitivity getSensitivity();

	Condition getCondition();
}
