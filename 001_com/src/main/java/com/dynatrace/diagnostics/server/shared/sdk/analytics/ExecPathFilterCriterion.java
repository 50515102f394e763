package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;

/**
 * Super class for filter criteria that operate with exec paths.
 * 
 */

public abstract class ExecPathFilterCriterion extends AbstractFilterCriterion {
	
	/**
	 * Decides if the provided exec path is to be considered or not.
	 * 
	 * @param info
	 * 		the exec path
	 * @param dataProvider 
	 * 		data provider
	 * @return true if this filter criterion considers the given exec path, depending
	 *         on its properties. Returns false if the path is to be ignored by any other
	 *         criterion.
	 */
	public abstract boolean matches(RootExecPathInterface info,
			SessionBasedPurePathDataProvider dataProvider) throws IOException;


	/**
	 * Returns a reading option for the session to speed up result generation (optional).
	 * @return a session reading configuration or null if no optimization is required
	 */
	public SessionReadingOptions getSessionReadingOptions() {
		// By default there is no reading optimization. Subclasses return options only when they
		// can narrow what is read from the session.
		return null;
	}

	/**
	 * These rename defaults ignore the names and return false. Subclasses that store host, group,
	 * business transaction or incident rule names must override them.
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
