/*
 * A measure source for agent groups, giving their names.
 */
package com.dynatrace.diagnostics.pdk;

import java.util.Collection;

public interface AgentGroupSource extends Source {

	Collection<String> getAgentGroupNames();
}
