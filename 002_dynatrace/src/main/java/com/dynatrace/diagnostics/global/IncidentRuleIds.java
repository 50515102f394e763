package com.dynatrace.diagnostics.global;

/**
 * Marks the providers of the built-in incident rules.
 */
public interface IncidentRuleIds {
}
