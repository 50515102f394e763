/*
 * Adapts a general filter criterion to the sub-path filter type. Persistence, summary, activity
 * and the rename methods all go to the wrapped criterion. Subclasses implement matching,
 * createWrappedCriterion as the blank target of a restore, and resetTemporaryData to discard data
 * derived from the wrapped criterion. The reset runs at the start of restoreConfiguration and
 * after any rename the wrapped criterion reports as effective.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.beans.PropertyChangeEvent;

/**
 * Abstract sub path filter criterion that wraps another filter criterion. This is useful to generically transform
 * existing filter criteria to work with sub paths
 */
public abstract class AbstractSubPathFilterCriterionWrapper<T extends AbstractFilterCriterion> extends SubPathFilterCriterion {
	/**
	 * Null on an instance built for copying until restoreConfiguration assigns the restored
	 * criterion. All delegating methods assume it is set.
	 */
	protected T wrappedCriterion;

	protected AbstractSubPathFilterCriterionWrapper(T wrappedCriterion) {
		this.wrappedCriterion = wrappedCriterion;
	}

	/**
	 * Discards cached data derived from wrappedCriterion so the next match rebuilds it.
	 */
	protected abstract void resetTemporaryData();
	/**
	 * Returns a blank instance that restoreConfiguration populates from the memento.
	 */
	protected abstract T createWrappedCriterion();

	protected void saveConfiguration(MementoInterface memento, MementoCacheInterface cache) {
		// Stores the wrapped criterion's own state in this memento. restoreConfiguration reads it
		// back into an instance from createWrappedCriterion.
		this.wrappedCriterion.saveState(memento, cache);
	}

	@SuppressWarnings("unchecked")
	protected void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// Runs before the replacement so no cache outlives the criterion it came from.
		resetTemporaryData();
		// restoreObjectState returns the instance typed as the one createWrappedCriterion
		// supplies.
		this.wrappedCriterion = cache.restoreObjectState(memento, createWrappedCriterion());
	}

	@Override
	public boolean changesSummary(PropertyChangeEvent event) {
		return wrappedCriterion.changesSummary(event);
	}

	@Override
	public boolean changesState(PropertyChangeEvent event) {
		return wrappedCriterion.changesState(event);
	}

	@Override
	public boolean isActive() {
		return this.wrappedCriterion.isActive();
	}

	@Override
	public String getSummary() {
		return this.wrappedCriterion.getSummary();
	}

	@Override
	public boolean isApplicableForDashboards() {
		return this.wrappedCriterion.isApplicableForDashboards();
	}

	@Override
	public boolean renameAgentGroup(AgentGroupReference agentGroup, final String oldName, final String newName) {
		// Passes the rename on and clears cached data only when the wrapped criterion reports a
		// change. The result returns that report. The remaining rename methods work the same way.
		if(this.wrappedCriterion.renameAgentGroup(agentGroup, oldName, newName)){
			resetTemporaryData();
			return true;
		}
		return false;
	}

	@Override
	public boolean renameBusinessTransaction(final String oldName, final String newName) {
		if(this.wrappedCriterion.renameBusinessTransaction(oldName, newName)){
			resetTemporaryData();
			return true;
		}
		return false;
	}

	@Override
	public boolean renameIncidentRule(final String oldName, final String newName) {
		if(this.wrappedCriterion.renameIncidentRule(oldName, newName)){
			resetTemporaryData();
			return true;
		}
		return false;
	}

	@Override
	public boolean renameHost(final String oldHostname, final String newHostname){
		if(this.wrappedCriterion.renameHost(oldHostname, newHostname)) {
			resetTemporaryData();
			return true;
		}
		return false;
	}

	@Override
	public boolean renameHostGroup(final String oldHostGroupname, final String newHostGroupname){
		if(this.wrappedCriterion.renameHostGroup(oldHostGroupname, newHostGroupname)) {
			resetTemporaryData();
			return true;
		}
		return false;
	}
}
