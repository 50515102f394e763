package com.dynatrace.diagnostics.core.plugin;

import com.dynatrace.diagnostics.global.PluginInstanceConfig;

/**
 * The parameter of a task plugin schedule: the task role instance of a plugin type.
 */
public class TaskPluginScheduleConfig extends AbstractPluginScheduleConfig {

	public static final String MEMENTO_TYPE_ID = "taskpluginscheduleconfig";

	public TaskPluginScheduleConfig() {
	}

	public TaskPluginScheduleConfig(PluginInstanceConfig pluginConfig) {
		super(pluginConfig);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}
}
