/*
 * Holds the health check settings of one application: a name, a URL to test and an enabled flag
 * that starts as true. The setters fire a property change and mark the config dirty only when the
 * value really changes. All three values go through a memento under fixed keys.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * The health check of one application: the URL that is tested and whether the check runs.
 */
public class UEMApplicationHealthCheckConfig extends AbstractEditableConfig {

	public static final String MEMENTO_TYPE_ID = "uemapplicationhealthcheckconfig";

	private static final String nameKey = "name";
	private static final String testUrlKey = "testurl";
	private static final String enabledKey = "enabled";

	private String name;
	private String testUrl;
	private boolean enabled = true;

	public UEMApplicationHealthCheckConfig() {
	}

	public UEMApplicationHealthCheckConfig(String name, String testUrl) {
		this.name = name;
		this.testUrl = testUrl;
	}

	public String getName() {
		return name;
	}

	public String getTestUrl() {
		return testUrl;
	}

	public void setTestUrl(String testUrl) {
		// The comparison handles null, so setting null over null, or a string equal to the current
		// one, fires no event and leaves the dirty flag alone.
		if (testUrl == null ? this.testUrl != null : !testUrl.equals(this.testUrl)) {
			String old = this.testUrl;
			this.testUrl = testUrl;
			firePropertyChange(testUrlKey, old, testUrl);
			setDirty(true);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			// The old value is the negation of the new one, because this branch runs only when the
			// two differ.
			firePropertyChange(enabledKey, !enabled, enabled);
			setDirty(true);
		}
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(nameKey, name);
		memento.putString(testUrlKey, testUrl);
		memento.putBoolean(enabledKey, enabled);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// A key missing from the memento keeps the current value rather than resetting it.
		name = memento.getString(nameKey, name);
		testUrl = memento.getString(testUrlKey, testUrl);
		enabled = memento.getBoolean(enabledKey, enabled);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public UEMApplicationHealthCheckConfig clone() {
		return (UEMApplicationHealthCheckConfig) super.clone();
	}
}
