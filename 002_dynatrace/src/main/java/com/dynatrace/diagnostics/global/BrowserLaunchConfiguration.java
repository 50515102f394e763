/*
 * Persists a single name through the memento mechanism: saveState writes it under the name key and
 * restoreValidatedState reads it back, keeping the current name when that key is missing.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * A named configuration for launching a browser, found in a system profile by its name.
 */
public class BrowserLaunchConfiguration extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "browserlaunchconfiguration";

	private static final String NAME_KEY = "name";

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(NAME_KEY, name);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// Falls back to the current value, so a memento without a name leaves the name unchanged
		// instead of setting it to null.
		name = memento.getString(NAME_KEY, name);
	}

	@Override
	public BrowserLaunchConfiguration clone() {
		// The copy shares the name String, which is immutable.
		return (BrowserLaunchConfiguration) super.clone();
	}
}
