/*
 * Base of the plugin schedule parameters, holding the plugin instance to run and the try run flag.
 * Only the plugin instance goes into the memento, as a child element, so the flag is lost across
 * save and restore but kept by clone.
 */
package com.dynatrace.diagnostics.core.plugin;

import com.dynatrace.diagnostics.global.PluginInstanceConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * The parameter of a plugin schedule: the configured plugin instance to run, and whether the run
 * is a try run (a test from the client). The try run flag is not saved.
 */
public abstract class AbstractPluginScheduleConfig extends AbstractStatefulObject {

	private PluginInstanceConfig pluginConfig;
	private boolean tryRun;

	protected AbstractPluginScheduleConfig() {
	}

	protected AbstractPluginScheduleConfig(PluginInstanceConfig pluginConfig) {
		this.pluginConfig = pluginConfig;
	}

	public PluginInstanceConfig getPluginConfig() {
		return pluginConfig;
	}

	public void setPluginConfig(PluginInstanceConfig pluginConfig) {
		this.pluginConfig = pluginConfig;
	}

	public boolean isTryRun() {
		return tryRun;
	}

	public void setTryRun(boolean tryRun) {
		this.tryRun = tryRun;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// A null plugin config writes no child, and restore then keeps whatever the constructor
		// set.
		if (pluginConfig != null) {
			cache.addMementoChild(memento, pluginConfig);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		MementoInterface child = memento.getChild(PluginInstanceConfig.MEMENTO_TYPE_ID);
		// When there is no child under the PluginInstanceConfig type id, pluginConfig stays
		// unchanged.
		if (child != null) {
			pluginConfig = cache.restoreObjectState(child, new PluginInstanceConfig());
		}
	}

	@Override
	public AbstractPluginScheduleConfig clone() {
		AbstractPluginScheduleConfig clone = (AbstractPluginScheduleConfig) super.clone();
		if (pluginConfig != null) {
			// super.clone copies only the reference; cloning the config keeps edits of the copy
			// from reaching this object.
			clone.pluginConfig = pluginConfig.clone();
		}
		return clone;
	}
}
