/*
 * Three actions a rule's incident state can take; RuleIncidentState starts at none.
 */
package com.dynatrace.diagnostics.core.realtime.incidentengine;

public enum ActionType {
	start, end, none
}
