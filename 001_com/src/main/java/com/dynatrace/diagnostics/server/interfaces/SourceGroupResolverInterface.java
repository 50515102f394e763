/*
 * Adds to agent-group lookup a query that returns display details for one monitor, found by source
 * group, source and monitor name.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;

public interface SourceGroupResolverInterface extends AgentGroupProviderInterface {

	public abstract DisplaySourceInfo getMonitorDetails(String sourceGroupName, String sourceName, String monitorName);
	
}
