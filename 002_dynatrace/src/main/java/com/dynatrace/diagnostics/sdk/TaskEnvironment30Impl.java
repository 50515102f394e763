/*
 * Task plugin environment that adds no state or behavior of its own. The constructor passes every
 * argument unchanged to PluginEnvironment30Impl, which aligns the instance configuration with the
 * plugin type and serves the config values and the host.
 */
package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.global.PluginInstanceConfig;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.pdk.PluginEnvironment;
import com.dynatrace.diagnostics.pdk.TaskEnvironment;
import com.dynatrace.diagnostics.sdk.scheduling.TaskFeedbackInterface;

/**
 * Task Environment for version 3.0+.
 */
public class TaskEnvironment30Impl extends PluginEnvironment30Impl implements TaskEnvironment {

	public TaskEnvironment30Impl(final PluginEnvironment.Host host, final PluginInstanceConfig pluginInstanceConfig, final PluginTypeConfig pluginConfig,
			final boolean passwordsEncrypted, final TaskFeedbackInterface taskFeedbackInterface) {
		super(host, pluginInstanceConfig, pluginConfig, passwordsEncrypted, taskFeedbackInterface);
	}
}
