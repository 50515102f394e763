package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.global.apimapping.ApiPriorityMap;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;

import java.util.Properties;

/**
 * What analyses read of the agent that tagged a path.
 */
public interface AnalyzableAgentRecord {

	int getId();

	String getName();

	String getHostName();

	int getPid();

	String getInstanceName();

	int getTechnologyType();

	Properties getProperties();

	AgentGroupReference getAgentGroup();

	ApiStringMap getApiStringMap();

	ApiPriorityMap getApiPriorityMap();

	/**
	 * @return <code>true</code> if both records stand for the same agent process (pid, name and
	 *         host), so their data is aggregated together
	 */
	boolean equalsForAggregation(AnalyzableAgentRecord other);
}
