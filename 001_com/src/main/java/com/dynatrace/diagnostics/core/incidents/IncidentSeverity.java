/*
 * Three severity levels; ordinals follow declaration order, Informational lowest, Severe highest.
 */
package com.dynatrace.diagnostics.core.incidents;

public enum IncidentSeverity {
	Informational, Warning, Severe
}
