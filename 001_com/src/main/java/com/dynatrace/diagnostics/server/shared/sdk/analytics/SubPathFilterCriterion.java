package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;

/**
 * A filter criterion that is only concerned with subpaths.<br/>
 * A subclass of this class is expected to implement {@link #matches(ExecPathInterface)}.
 */
public abstract class SubPathFilterCriterion extends AbstractFilterCriterion {

	/**
	 * Checks if this criterion accepts the given "subpath" - which is an {@link ExecPathInterface} inside a purepath.
	 * 
	 * @param subPath - the subpath to be filtered.
	 * @return <code>true</code> if the given subPath matches this criterion.
	 */
	abstract public boolean matches(ExecPathInterface subPath);
 
	//--------------------------------------
	// methods for "renaming-requests"
	//--------------------------------------

	@Override
	public boolean renameHostGroup(String oldName, String newName) {
		// not handled per default
		return false;
	}
	/**
	 * None of these rename requests are handled, so they always report false. Subclasses whose
	 * settings hold names must override the matching method.
	 */
	@Override
	public boolean renameHost(String oldName, String newName) {
		// not handled per default
		return false;
	}
	@Override
	public boolean renameIncidentRule(String oldName, String newName) {
		// not handled per default
		return false;
	}
	@Override
	public boolean renameBusinessTransaction(String oldName, String newName) {
		// not handled per default
		return false;
	}

	/**
	 * Agent group renames are not handled either, so this always returns false and leaves the
	 * criterion unchanged.
	 */
	@Override
	public boolean renameAgentGroup(final AgentGroupReference agentGroupReference,
			final String oldName, final String newName) {
		
		return false;
	}

}
