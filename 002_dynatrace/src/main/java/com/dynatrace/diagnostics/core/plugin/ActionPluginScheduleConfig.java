package com.dynatrace.diagnostics.core.plugin;

import com.dynatrace.diagnostics.global.PluginInstanceConfig;
import com.dynatrace.diagnostics.global.PluginPropertyInstanceConfig;

import java.util.List;

/**
 * The parameter of an action plugin run: the action role of a plugin type, with the property
 * values of a try run.
 */
public class ActionPluginScheduleConfig extends AbstractPluginScheduleConfig {

	public static final String MEMENTO_TYPE_ID = "actionpluginscheduleconfig";

	/** the role type bit of actions */
	private static final int ACTION_ROLE_TYPE = 1;

	public ActionPluginScheduleConfig() {
		super(new PluginInstanceConfig(null, null, ACTION_ROLE_TYPE));
	}

	public void setActionPluginConfigKey(String key) {
		getPluginConfig().setKey(key);
	}

	public void setActionPluginRoleKey(String roleKey) {
		getPluginConfig().setRoleKey(roleKey);
	}

	public void setTryRunPluginPropertyConfigs(List<PluginPropertyInstanceConfig> properties) {
		getPluginConfig().getPluginPropertyConfigs().clear();
		getPluginConfig().getPluginPropertyConfigs().addAll(properties);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}
}
