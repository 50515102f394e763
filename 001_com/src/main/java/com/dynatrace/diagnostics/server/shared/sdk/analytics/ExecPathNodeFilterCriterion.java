package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;

/**
 * Super class for filter criteria that operate with exec path nodes.
 * 
 */

public abstract class ExecPathNodeFilterCriterion extends AbstractFilterCriterion {

	/**
	 * Decides if the provided exec path node is to be considered or not
	 * 
	 * @param node
	 *            the node to check
	 * @return true if this criterion wants to consider the given node.
	 */
	public abstract boolean matches(ExecPathNodeInterface node);

	/**
	 * These rename defaults return false without looking at the names. Override them in any
	 * subclass that stores such a name.
	 */
	@Override
	public boolean renameHost(String oldName, String newName) {
		return false;
	}

	@Override
	public boolean renameHostGroup(String oldName, String newName) {
		return false;
	}

	@Override
	public boolean renameAgentGroup(AgentGroupReference reference,
			String oldName, String newName) {
		return false;
	}

	@Override
	public boolean renameBusinessTransaction(String oldName, String newName) {
		return false;
	}

	@Override
	public boolean renameIncidentRule(String oldName, String newName) {
		return false;
	}
	
}
