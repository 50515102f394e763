package com.dynatrace.diagnostics.pdk;

/**
 * The kinds of {@link Source}. Callers number the constants in this order, from 1.
 */
public enum SourceType {
	Server, Collector, AgentGroup, Agent, Monitor
}
