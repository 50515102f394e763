package com.dynatrace.diagnostics.global;

/**
 * Registered with the server to hear of agents connecting and leaving.
 */
public interface AgentLifeCycleListener {
}
