/*
 * Same shape as SotwCategoryConfig: a name and an Apdex threshold, saved and restored under "name"
 * and "apdexthreshold" with its own memento type id. It has no value constructor and no getters,
 * so its fields change only through restoreValidatedState, and the name stays null until a memento
 * provides one.
 */
package com.dynatrace.diagnostics.sdk.sotw;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * A key performance category of the browser diagnostics configuration: a name and the Apdex
 * threshold of its actions.
 */
public class SotwKpiCategory extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "sotwkpicategory";

	private static final String NAME_KEY = "name";
	private static final String APDEX_THRESHOLD_KEY = "apdexthreshold";

	private String name;
	/**
	 * Stays at the action group default unless a restored memento carries another threshold.
	 */
	private int apdexThreshold = ActionGroupConfig.DEFAULT_APDEX_THRESHOLD;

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
