/*
 * Accepts a sub-path when it has at least one of a configured set of API names, asking the path
 * about each name in turn through hasApi. The names can come from an API filter's selection, from
 * an API category or from a given set. They are persisted under the memento key "api". An empty
 * set makes the criterion inactive and never matches.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.APICategory;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.APIFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.APIReference;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoUtils;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Filters by API
 */
public class APISubPathFilterCriterion extends SubPathFilterCriterion{
	private static final String typeId = "apisubpathfiltercriterion";
	private static final String mementoKey = "api";
	private Set<String> apiNames;

	public APISubPathFilterCriterion(APIFilterCriterion apiFilterCriterion) {
		APIReference[] selectedAPIs = apiFilterCriterion.getSelectedAPIs();
		// A null or zero-length selection yields the immutable empty set. Duplicate names in the
		// selection collapse into one entry.
		if(selectedAPIs != null && selectedAPIs.length != 0){
			this.apiNames = new HashSet<String>();

			for (APIReference ref : selectedAPIs) {
				apiNames.add(ref.getName());
			}
		}else{
			this.apiNames = Collections.emptySet();
		}
	}

	public APISubPathFilterCriterion(APICategory apiCategory) {
		this(apiCategory.getCoveredAPIs());
	}

	public APISubPathFilterCriterion(Set<String> apiNames) {
		// Copies the argument, so the caller's set stays independent of this criterion.
		this.apiNames = new HashSet<String>(apiNames);
	}

	/**
	 * Leaves apiNames null. createInstanceForCopy uses it, and restoreConfiguration must set the
	 * names before matches or isActive run.
	 */
	private APISubPathFilterCriterion(){}

	@Override
	public boolean matches(ExecPathInterface epi) {
		// Stops at the first name the path has. With an empty set the loop does not run and the
		// result is false.
		for (String name : apiNames) {
			if(epi.hasApi(name)) return true;
		}
		return false;
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new APISubPathFilterCriterion();
	}

	@Override
	public String getTypeId() {
		return typeId;
	}

	protected void saveConfiguration(MementoInterface memento, MementoCacheInterface cache) {
		MementoUtils.putStringSet(memento, this.apiNames, mementoKey);
	}

	@Override
	public boolean changesSummary(PropertyChangeEvent event) {
		return false;
	}

	protected void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// Uses the same key as saveConfiguration, so both must keep sharing mementoKey.
		this.apiNames = MementoUtils.getStringSet(memento, mementoKey, new HashSet<String>());
	}

	@Override
	public boolean changesState(PropertyChangeEvent event) {
		return false;
	}

	@Override
	public boolean isActive() {
		return !apiNames.isEmpty();
	}

	@Override
	public String getSummary() {
		return "Sub-paths containing APIs " + apiNames;
	}

	@Override
	public boolean isApplicableForDashboards() {
		return false;
	}
}
