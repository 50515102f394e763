package com.dynatrace.diagnostics.core.datacenter;

/**
 * Gives a root path the current time of the agents it runs on, on the global agent time line,
 * without waiting for the agents to report.
 */
public interface AgentTimeProvider {

	/** The current global agent time for the given path. */
	long getGlobalAgentTime(RootExecPath path);
}
