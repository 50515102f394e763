/*
 * A measure source for one agent, giving its name and host.
 */
package com.dynatrace.diagnostics.pdk;

public interface AgentSource extends Source {

	String getName();

	String getHost();
}
