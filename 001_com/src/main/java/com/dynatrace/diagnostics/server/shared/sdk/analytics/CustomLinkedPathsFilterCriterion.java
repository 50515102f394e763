/*
 * Filters execution paths by whether they are custom tagged, letting through only the paths that
 * are not. It has no settings: nothing is written to or read from the memento, and it is always
 * active. Its summary is fixed text, and it reports itself as not applicable for dashboards.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.beans.PropertyChangeEvent;

public class CustomLinkedPathsFilterCriterion extends ExecPathMetaInfoFilterCriterion {

	private static final String typeId = "CusomtLinkedPaths";

	/**
	 * Inverts the custom-tag flag: a custom-tagged path fails and every other path matches.
	 */
	@Override
	public boolean matches(ExecPathMetaInfo element, SessionBasedPurePathMetadataDataProvider sessionBasedPurePathMetadataDataProvider) throws SerializationException {
		return !element.isCustomTagged();
	}

	/**
	 * There is no state to carry, so a fresh instance is a complete copy.
	 */
	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new CustomLinkedPathsFilterCriterion();
	}

	@Override
	public String getTypeId() {
		return typeId;
	}

	protected void saveConfiguration(MementoInterface m, MementoCacheInterface cache) {
		// nothing to save
	}

	protected void restoreConfiguration(MementoInterface m, StatefulObjectCacheInterface cache) {
		// nothing to restore
	}

	@Override
	public boolean changesSummary(PropertyChangeEvent evt) {
		return false;
	}

	@Override
	public boolean changesState(PropertyChangeEvent evt) {
		return false;
	}

	/**
	 * Always active, because there is no configuration that could leave it empty.
	 */
	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public String getSummary() {
		return "CustomLinkedPaths";
	}

	@Override
	public boolean isApplicableForDashboards() {
		return false;
	}

}
