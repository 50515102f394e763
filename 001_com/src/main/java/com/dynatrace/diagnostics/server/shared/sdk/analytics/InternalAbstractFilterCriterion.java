package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.beans.PropertyChangeEvent;

/**
 * This {@link AbstractFilterCriterion} provides some minimal implementations in order to simplify the
 * implementation of SDK-filters.
 */
@SuppressWarnings("deprecation")
abstract public class InternalAbstractFilterCriterion extends AbstractFilterCriterion {

	
	/**
	 * Creates a new instance.
	 */
	protected InternalAbstractFilterCriterion() {
		super();
	}

	/**
	 * Does nothing here, so a subclass that has state of its own must override both this and
	 * restoreConfiguration. Otherwise that state is neither saved nor restored.
	 */
	protected void saveConfiguration(MementoInterface mementoToWriteTo, MementoCacheInterface mementoCache) {
		// no configurable attributes to save or other state to save
	}

	protected void restoreConfiguration(MementoInterface mementoToReadFrom, StatefulObjectCacheInterface objectCache) {
		// no configurable attributes or other state to restore
	}

	@Override
	public boolean isApplicableForDashboards() {
		// not applicable for dashboards
		return false;
	}
	
	/**
	 * Subclasses that can be switched off must override this, because here every filter counts as
	 * active.
	 */
	@Override
	public boolean isActive() {
		// per default, a filter is considered active
		return true;
	}
	
	//--------------------------------------
	// methods for "renaming-requests"
	//--------------------------------------

	@Override
	public boolean renameHostGroup(String oldName, String newName) {
		// not handled per default
		return false;
	}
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
	public boolean renameAgentGroup(AgentGroupReference ref, String oldName, String newName) {
		// not handled per default
		return false;
	}
	
	@Override
	public boolean renameBusinessTransaction(String oldName, String newName) {
		// not handled per default
		return false;
	}
	
	/**
	 * A property change never changes this filter's summary or its state unless a subclass
	 * overrides these two methods.
	 */
	@Override
	public boolean changesSummary(PropertyChangeEvent event) {
		return false;
	}

	@Override
	public boolean changesState(PropertyChangeEvent event) {
		return false;
	}


	/**
	 * No type id. Subclasses that need to be identified by type must return their own.
	 */
	@Override
	public String getTypeId() {
		// no type-id
		return null;
	}



}
