package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.global.PluginInstanceConfig;
import com.dynatrace.diagnostics.global.PluginPropertyInstanceConfig;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.pdk.PluginEnvironment;
import com.dynatrace.diagnostics.sdk.scheduling.TaskFeedbackInterface;

/**
 * What a plugin of version 3.0+ sees of its run: the host it runs for and the properties of its
 * instance configuration, brought in line with its plugin type.
 */
public class PluginEnvironment30Impl implements PluginEnvironment {

	private final PluginEnvironment.Host host;

	/**
	 * The instance configuration the plugin runs with.
	 */
	PluginInstanceConfig workingPluginConfig;

	private volatile boolean updatePassed;
	private volatile boolean stopped;

	public PluginEnvironment30Impl(final PluginEnvironment.Host host, final PluginInstanceConfig pluginInstanceConfig, final PluginTypeConfig pluginConfig,
			final boolean passwordsEncrypted, final TaskFeedbackInterface taskFeedbackInterface) {
		this.host = host;
		this.workingPluginConfig = pluginInstanceConfig;
		updateConfig(pluginConfig);
	}

	/**
	 * Aligns the working configuration with the plugin type; {@link #isUpdatePassed()} tells
	 * whether there were both to align.
	 */
	public void updateConfig(final PluginTypeConfig pluginConfig) {
		if (workingPluginConfig == null || pluginConfig == null) {
			updatePassed = false;
			return;
		}
		workingPluginConfig.alignPropertyConfgsWithCorrespondingType(pluginConfig);
		updatePassed = true;
	}

	public boolean isUpdatePassed() {
		return updatePassed;
	}

	/**
	 * Tells a running plugin that it is asked to stop.
	 */
	public void setStopped(final boolean stopped) {
		this.stopped = stopped;
	}

	public boolean isStopped() {
		return stopped;
	}

	@Override
	public String getConfigString(final String key) {
		if (workingPluginConfig == null) {
			return null;
		}
		PluginPropertyInstanceConfig property = workingPluginConfig.getPluginPropertyConfig(key);
		return property == null ? null : property.getValue();
	}

	@Override
	public String getConfigPassword(final String key) {
		return getConfigString(key);
	}

	@Override
	public PluginEnvironment.Host getHost() {
		return host;
	}
}
