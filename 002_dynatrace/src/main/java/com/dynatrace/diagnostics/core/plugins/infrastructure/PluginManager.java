package com.dynatrace.diagnostics.core.plugins.infrastructure;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Knows the plug-ins installed in this process. The list is shared by all managers, as callers
 * create a manager wherever they need one.
 */
public class PluginManager {

	private static final List<PluginDesc> installedPlugins = new CopyOnWriteArrayList<PluginDesc>();

	public PluginManager() {
	}

	/**
	 * Records an installed plug-in; one installed before under the same name is replaced.
	 */
	public static void addInstalledPlugin(PluginDesc plugin) {
		for (PluginDesc installed : installedPlugins) {
			if (installed.getPluginName().equals(plugin.getPluginName())) {
				installedPlugins.remove(installed);
			}
		}
		installedPlugins.add(plugin);
	}

	/**
	 * @return the installed plug-in that holds the bundle of the given symbolic name, or
	 *         <code>null</code> if the bundle comes with no installed plug-in
	 */
	public PluginDesc findContainingPlugin(String bundleName) {
		for (PluginDesc plugin : installedPlugins) {
			if (plugin.getBundleNames().contains(bundleName)) {
				return plugin;
			}
		}
		return null;
	}
}
