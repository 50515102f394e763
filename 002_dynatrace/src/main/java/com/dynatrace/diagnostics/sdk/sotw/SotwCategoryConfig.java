/*
 * Holds a category name and one Apdex threshold and persists both through the memento framework.
 * saveState writes them under two fixed keys and restoreValidatedState reads them back. The
 * restore passes each field's current value as the fallback, so a memento without a key leaves
 * that field as it was. The no-argument constructor leaves the name null and the threshold at
 * ActionGroupConfig's default until a restore fills them.
 */
package com.dynatrace.diagnostics.sdk.sotw;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * The older form of the action grouping: one category whose Apdex threshold applies to all
 * actions.
 */
public class SotwCategoryConfig extends AbstractStatefulObject {

	/**
	 * getMementoTypeId returns this to tag this class's mementos; SotwKpiCategory stores the same
	 * two keys but under a different id.
	 */
	public static final String MEMENTO_TYPE_ID = "sotwcategory";

	private static final String NAME_KEY = "name";
	private static final String APDEX_THRESHOLD_KEY = "apdexthreshold";

	private String name;
	private int apdexThreshold = ActionGroupConfig.DEFAULT_APDEX_THRESHOLD;

	public SotwCategoryConfig() {
	}

	public SotwCategoryConfig(String name, int apdexThreshold) {
		this.name = name;
		this.apdexThreshold = apdexThreshold;
	}

	public String getName() {
		return name;
	}

	public int getApdexThreshold() {
		return apdexThreshold;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(NAME_KEY, name);
		memento.putInteger(APDEX_THRESHOLD_KEY, apdexThreshold);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		name = memento.getString(NAME_KEY, name);
		apdexThreshold = memento.getInteger(APDEX_THRESHOLD_KEY, apdexThreshold);
	}
}
