/*
 * Wraps a server-side ExecPathFilterCriterion so it can be passed where an
 * ExecPathMetaInfoFilterCriterion is expected. The active state, summary text, dashboard
 * applicability, state-change checks and the three rename operations are forwarded to the wrapped
 * criterion, and getExecPathFilter hands it back. Matching against meta info, copying, the type
 * id, memento save and restore, and changesSummary all throw UnsupportedOperationException, so
 * callers may use the adapter only through the forwarded methods.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.ExecPathFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.ExecPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.util.modern.Version;

import java.beans.PropertyChangeEvent;

/**
 * Adapter to enable the usage of filter criteria (from server) within the analyzer.  
 */
class ExecPathMetaInfoFilterCriterionAdapter extends ExecPathMetaInfoFilterCriterion {
	
	private final ExecPathFilterCriterion filterCriterion;
	
	/**
	 * Each component is set to Integer.MAX_VALUE, and getRequiredSessionVersion returns this one
	 * shared instance for every adapter.
	 */
	private static final Version requiredVersion = new Version(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);

	public ExecPathMetaInfoFilterCriterionAdapter(ExecPathFilterCriterion filterCriterion) {
		super();
		this.filterCriterion = filterCriterion;
		// The null check runs only when assertions are enabled; without them a null criterion is
		// stored and the first forwarded call throws NullPointerException.
		assert filterCriterion != null;
	}

	@Override
	public boolean matches(ExecPathMetaInfo execPathMetaInfo, SessionBasedPurePathMetadataDataProvider ocl) {
		// Callers that need matching can reach the wrapped criterion through getExecPathFilter;
		// calling this method on the adapter itself always throws.
		throw new UnsupportedOperationException("not supported");
	}

	protected AbstractStatefulObject createInstanceForCopy() {
		throw new UnsupportedOperationException("not supported");
	}

	@Override
	public String getTypeId() {
		throw new UnsupportedOperationException("not supported");
	}

	protected void saveConfiguration(MementoInterface mi, MementoCacheInterface mci) {
		throw new UnsupportedOperationException("not supported");
	}

	protected void restoreConfiguration(MementoInterface mi, StatefulObjectCacheInterface soci) {
		throw new UnsupportedOperationException("not supported");
	}

	public boolean changesSummary(PropertyChangeEvent event) {
		throw new UnsupportedOperationException("not supported");
	}

	@Override
	public boolean changesState(PropertyChangeEvent event) {
		return filterCriterion.changesState(event);
	}

	@Override
	public boolean isActive() {
		return filterCriterion.isActive();
	}

	@Override
	public String getSummary() {
		return filterCriterion.getSummary();
	}

	@Override
	public boolean isApplicableForDashboards() {
		return filterCriterion.isApplicableForDashboards();
	}

	@Override
	public boolean renameAgentGroup(AgentGroupReference agentGroupReference, String newName, String newProfile) {
		return filterCriterion.renameAgentGroup(agentGroupReference, newName, newProfile);
	}

	@Override
	public boolean renameBusinessTransaction(String previousName, String newName) {
		return filterCriterion.renameBusinessTransaction(previousName, newName);
	}

	@Override
	public boolean renameIncidentRule(String previousName, String newName) {
		return filterCriterion.renameIncidentRule(previousName, newName);
	}

	@Override
	public Version getRequiredSessionVersion() {
		return requiredVersion;
	}

	@Override
	public ExecPathFilterCriterion getExecPathFilter() {
		// Returns the wrapped instance itself rather than a copy, so changes made through it are
		// also seen by the adapter's forwarded methods.
		return filterCriterion;
	}

}
