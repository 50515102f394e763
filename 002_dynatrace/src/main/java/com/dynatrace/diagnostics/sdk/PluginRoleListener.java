package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.global.PluginRole;

/**
 * Hears when roles of plug-ins come and go.
 */
public interface PluginRoleListener {

	/**
	 * @param key the key of the plug-in type the role belongs to
	 * @param isNew whether the role was not known before
	 */
	void pluginRoleAdded(String key, PluginRole pluginRole, boolean isNew);

	/**
	 * @param lastOfSameType whether it was the last role of its kind
	 */
	void pluginRoleRemoved(String key, PluginRole pluginRole, boolean lastOfSameType);
}
