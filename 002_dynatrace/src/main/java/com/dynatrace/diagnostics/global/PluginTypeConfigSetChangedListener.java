package com.dynatrace.diagnostics.global;

import java.util.Collection;

/**
 * Is told when the set of plug-in type configurations changes.
 */
public interface PluginTypeConfigSetChangedListener {

	/**
	 * The whole set was replaced.
	 */
	void pluginConfigTypeSetChanged(Collection<PluginTypeConfig> oldTypes, Collection<PluginTypeConfig> newTypes);

	void addedPluginTypeConfig(PluginTypeConfig pluginTypeConfig);

	void removedPluginTypeConfig(PluginTypeConfig pluginTypeConfig);
}
