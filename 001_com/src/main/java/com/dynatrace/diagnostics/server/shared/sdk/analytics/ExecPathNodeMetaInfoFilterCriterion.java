package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.server.shared.NodeMatcherMetaData;
import com.dynatrace.diagnostics.server.shared.ExecPathNodeMetaInfo;

import java.beans.PropertyChangeEvent;

/**
 * Super class for filter criteria that operate with exec path nodes.
 *
 */

public abstract class ExecPathNodeMetaInfoFilterCriterion extends AbstractFilterCriterion {

	/**
	 * Decides if the provided exec path node is to be considered or not.
	 * 
	 * @param metaInfo
	 *            the node to check
	 * @return true if this criterion wants to consider the given node.
	 */
	public abstract boolean matches(ExecPathNodeMetaInfo metaInfo);

	/**
	 * Converts this meta data filter criterion to a node filter criterion if the given
	 * node matcher meta data is available. Overwrite this method in subclasses if a
	 * conversion is possible, else just return <code>this</code>.
	 * 
	 * @param nodeMetaData
	 *            meta data
	 * @return node filter criterion object to use or this object
	 */
	public ExecPathNodeMetaInfoFilterCriterion forMetaData(
			NodeMatcherMetaData nodeMetaData) {
		// by default fall back to this object
		return this;
	}

	/**
	 * Defaults for all node meta info criteria: no property change affects state or summary, the
	 * criterion is always active, and it is not offered for dashboards.
	 */
	@Override
	public boolean changesSummary(PropertyChangeEvent event) {
		return false;
	}

	@Override
	public boolean changesState(PropertyChangeEvent event) {
		return false;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean isApplicableForDashboards() {
		return false;
	}

	/**
	 * These rename defaults return false without inspecting the names; override them where a
	 * subclass stores one.
	 */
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

	@Override
	public boolean renameHost(String oldName, String newName) {
		return false;
	}

	@Override
	public boolean renameHostGroup(String oldName, String newName) {
		return false;
	}

}
