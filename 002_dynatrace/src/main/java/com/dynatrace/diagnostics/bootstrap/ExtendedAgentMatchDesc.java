/*
 * Agent match description that also exposes a system profile and an agent group.
 */
package com.dynatrace.diagnostics.bootstrap;

public interface ExtendedAgentMatchDesc extends AgentMatchDesc {
    String getSystemProfile();

    String getAgentGroup();
}
