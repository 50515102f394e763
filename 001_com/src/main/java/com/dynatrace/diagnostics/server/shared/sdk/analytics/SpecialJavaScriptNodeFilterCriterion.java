/*
 * Stateless node criterion that rejects JavaScript execution, instrumentation and parsing nodes
 * and lets every other node through. It has no configuration, so saving and restoring do nothing
 * and a copy is just a new instance. The node's meta method is mapped to a NodeKind, and nodes
 * with no meta method or no kind match.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.analytics.ria.NodeKind;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.TechnologyType;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.beans.PropertyChangeEvent;

public class SpecialJavaScriptNodeFilterCriterion extends ExecPathNodeFilterCriterion {
	
	private static final String typeId = "specialjavascriptnode";

	public SpecialJavaScriptNodeFilterCriterion(){
		super();
	}
	
	@Override
	public boolean changesState(final PropertyChangeEvent evt) {
		return false;
	}
	
	public boolean changesSummary(final PropertyChangeEvent evt) {
		return false;
	}

	protected AbstractStatefulObject createInstanceForCopy() {
		return new SpecialJavaScriptNodeFilterCriterion();
	}

	@Override
	public String getSummary() {
		return Messages.SpecialJavaScriptNodeFilterCriterion_SUMMARY;
	}

	@Override
	public String getTypeId() {
		return typeId;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean isApplicableForDashboards() {
		return false;
	}

	@Override
	public boolean renameAgentGroup(final AgentGroupReference agentGroup, final String oldName, final String newName) {
		return false;
	}


	@Override
	public boolean renameBusinessTransaction(final String oldName, final String newName) {
		return false;
	}

	@Override
	public boolean renameIncidentRule(final String oldName, final String newName) {
		return false;
	}

	/**
	 * With no configuration there is nothing to read or write.
	 */
	protected void restoreConfiguration(final MementoInterface memento, final StatefulObjectCacheInterface statefulObjectCache) {
	}

	protected void saveConfiguration(final MementoInterface memento, final MementoCacheInterface mementoCache) {
	}
	
	@Override
	public boolean matches(final ExecPathNodeInterface node) {		
		final MetaMethod metaMethod = node.getMetaMethod();
		// Nodes without a meta method pass.
		if(metaMethod == null) {
			return true;
		}
		final NodeKind nodeKind = NodeKind.get(metaMethod);
		// A meta method that NodeKind.get maps to no kind counts as a match, so unclassified nodes
		// are kept.
		if(nodeKind == null) {
			return true;
		}
		// Only these three kinds are rejected; every other NodeKind value matches.
		return !(nodeKind == NodeKind.JAVASCRIPT_EXECUTION || nodeKind == NodeKind.JAVASCRIPT_INSTRUMENTATION || nodeKind == NodeKind.JAVASCRIPT_PARSING);
	}

	/**
	 * Returns the same technology type as RiaNodeFilterCriterion.
	 */
	public TechnologyType getSpecificTechType() {
		return TechnologyType.fromAgentTechType(8);
	}
}
