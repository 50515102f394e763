package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.global.PluginTypeConfig;

/**
 * Gives the type configuration of an installed plugin by its key.
 */
public interface PluginTypeConfigurationProvider {

	/**
	 * @return the type configuration, or null if no plugin of that key is installed
	 */
	PluginTypeConfig getPluginTypeConfig(String key);
}
