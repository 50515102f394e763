package com.dynatrace.diagnostics.sdk.analytics;

/**
 * An agent, named by its name and the host it runs on.
 */
public interface AgentReferenceInterface {

	String getName();

	String getHost();
}
