/*
 * Holds one on/off setting that says whether the analysis timeframe is to be modified by matching
 * visits; it performs no matching itself. The flag decides isActive and which summary message is
 * returned. It is persisted through a memento under a single key and is restored as false when
 * that key is absent. It refers to no agent group, business transaction, incident rule, host or
 * host group, so every rename request leaves it unchanged and returns false.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.beans.PropertyChangeEvent;

public final class BthVisitTimeframeFilterCriterion extends AbstractFilterCriterion {

	private static final String typeId = "bthvisitstimeframe";
	private static final String modifyTimeframeKey = "modifyTimeframeByVisits";
	/**
	 * Defaults to false, and the no-argument constructor keeps that value.
	 */
	private boolean modifyTimeframeByVisits = false;

	public BthVisitTimeframeFilterCriterion(boolean modifyTimeframeByVisits) {
		this.modifyTimeframeByVisits = modifyTimeframeByVisits;
	}

	public BthVisitTimeframeFilterCriterion() {
		this(false);
	}

	@Override
	public boolean changesState(PropertyChangeEvent evt) {
		return false;
	}

	@Override
	public boolean changesSummary(PropertyChangeEvent evt) {
		return false;
	}

	/**
	 * The copy carries only the flag, which is the whole state of this criterion.
	 */
	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new BthVisitTimeframeFilterCriterion(isModifyTimeframeByMatchingVisits());
	}

	@Override
	public String getSummary() {
		if (modifyTimeframeByVisits) {
			return Messages.BthVisitTimeframeFilterCriterion_SUMMARY_TIMEFRAME_MODIFICATION_BY_VISITS_ON;
		} else {
			return Messages.BthVisitTimeframeFilterCriterion_SUMMARY_TIMEFRAME_MODIFICATION_OFF;
		}
	}

	public String getTypeId() {
		return typeId;
	}

	/**
	 * Reports inactive whenever timeframe modification is switched off.
	 */
	@Override
	public boolean isActive() {
		return isModifyTimeframeByMatchingVisits();
	}

	@Override
	public boolean isApplicableForDashboards() {
		return true;
	}

	public boolean isReportable() {
		return false;
	}

	/** {@inheritDoc} */
	public boolean renameAgentGroup(AgentGroupReference oldRef, String oldL, String newL) {
		// No names are stored here, so this rename method and the ones below return false to
		// report that nothing changed.
		return false;
	}

	/** {@inheritDoc} */
	public boolean renameBusinessTransaction(String oldBusinessTransaction,	String newBusinessTransaction) {
		return false;
	}

	/** {@inheritDoc} */
	public boolean renameIncidentRule(String oldIR, String newIR) {
		return false;
	}

	/** {@inheritDoc} */
	public boolean renameHost(String oldHost, String newHost) {
		return false;
	}

	/** {@inheritDoc} */
	public boolean renameHostGroup(String oldGroup, String newGroup) {
		return false;
	}

	/**
	 * A memento without the key restores the flag as false, the same value the default constructor
	 * uses.
	 */
	protected void restoreConfiguration(MementoInterface m, StatefulObjectCacheInterface cache) {
		modifyTimeframeByVisits = m.getBoolean(modifyTimeframeKey, false);
	}

	protected void saveConfiguration(MementoInterface m, MementoCacheInterface cache) {
		m.putBoolean(modifyTimeframeKey, modifyTimeframeByVisits);
	}

	public void setModifyTimeframeByMatchingVisits(boolean modifyTimeframeByVisits) {
		this.modifyTimeframeByVisits = modifyTimeframeByVisits;
	}

	public boolean isModifyTimeframeByMatchingVisits() {
		return this.modifyTimeframeByVisits;
	}
}
