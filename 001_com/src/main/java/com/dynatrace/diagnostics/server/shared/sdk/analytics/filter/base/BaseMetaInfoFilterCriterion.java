/*
 * Base criterion whose rename hooks each return false, so renaming a host, host group, agent
 * group, business transaction or incident rule never changes it; it also reports a fixed required
 * session version.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.base;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.util.modern.Version;

public abstract class BaseMetaInfoFilterCriterion extends AbstractFilterCriterion {

	@Override
	public boolean renameHost(String fullHostName, String newHostName) {
		return false;
	}

	@Override
	public boolean renameHostGroup(String oldHostGroupName, String newHostGroupName) {
		return false;
	}

	@Override
	public boolean renameAgentGroup(AgentGroupReference agentGroupId, String oldAgentGroupName, String newAgentGroupName) {
		return false;
	}
	
	@Override
	public boolean renameBusinessTransaction(String oldBusinessTransactionName, String newBusinessTransactionName) {
		return false;
	}
	
	@Override
	public boolean renameIncidentRule(String oldIncidentRuleId, String newIncidentRuleId) {
		return false;
	}
	

	public Version getRequiredSessionVersion() {
		return new Version(1, 0, 0, 0);
	}


}
