/*
 * Selects PurePath nodes whose API bit set shares at least one bit with the bits built from a
 * configured set of API names. A configured instance holds only the names. forMetaData builds a
 * new instance that turns each name into an index through the given ApiStringMap and sets that
 * bit, and only such an instance can match. Names persist under the memento key "api".
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.APICategory;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoUtils;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.shared.NodeMatcherMetaData;
import com.dynatrace.diagnostics.server.shared.ExecPathNodeMetaInfo;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Filters by API
 */
public class APIExecPathNodeMetaInfoFilterCriterion extends ExecPathNodeMetaInfoFilterCriterion{
	private static final String typeId = "apiexecpathnodemetainfofiltercriterion";
	private static final String mementoKey = "api";
	private Set<String> apiNames;
	/**
	 * Stays null on instances from the public constructors, which makes matches return false. Only
	 * the private constructor used by forMetaData fills it.
	 */
	private OpenBitSet apiBits;

	@Override
	public APIExecPathNodeMetaInfoFilterCriterion forMetaData(NodeMatcherMetaData nodeMatcherMetaData) {
		// Passes the current name set itself, not a copy, so the new instance shares it with this
		// one.
		return new APIExecPathNodeMetaInfoFilterCriterion(this.apiNames, nodeMatcherMetaData.getApiStringMap());
	}

	public APIExecPathNodeMetaInfoFilterCriterion(APICategory apiCategory) {
		this(apiCategory.getCoveredAPIs());
	}

	public APIExecPathNodeMetaInfoFilterCriterion(Set<String> apiNames) {
		this.apiNames = new HashSet<String>(apiNames);
	}

	private APIExecPathNodeMetaInfoFilterCriterion(Set<String> apiNames, ApiStringMap apiStringMap) {
		this.apiNames =apiNames;
		this.apiBits = new OpenBitSet();
		for (String apiName : apiNames) {
			// Negative indexes are skipped. With A at index 3 and a negative index for B, only bit
			// 3 is set.
			int index = apiStringMap.getIndex(apiName);
			if(index >= 0){
				this.apiBits.set(index);
			}
		}
	}

	@Override
	public boolean matches(ExecPathNodeMetaInfo nodeMetaInfo) {
		if(apiBits == null) return false;
		// True when any bit is set in both sets. An empty apiBits, as when no name had an index,
		// never matches.
		return nodeMetaInfo.getApiBitSet().intersects(this.apiBits);
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// The empty set is copied into a new mutable set, and restoreConfiguration later replaces
		// it.
		return new APIExecPathNodeMetaInfoFilterCriterion(Collections.<String>emptySet());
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
		// Only the names are restored; apiBits keeps its value, so the bits come from a later
		// forMetaData call.
		this.apiNames = MementoUtils.getStringSet(memento, mementoKey, new HashSet<String>());
	}

	@Override
	public boolean changesState(PropertyChangeEvent event) {
		return false;
	}

	@Override
	public boolean isActive() {
		// Reports active regardless of the name set, even when it is empty.
		return true;
	}

	@Override
	public String getSummary() {
		return "Nodes containing APIs " + apiNames;
	}

	@Override
	public boolean isApplicableForDashboards() {
		return false;
	}
}
