package com.dynatrace.diagnostics.global;

/**
 * Converts the tick counts an agent sends into server time.
 */
public interface AgentTimeCalculator {
}
