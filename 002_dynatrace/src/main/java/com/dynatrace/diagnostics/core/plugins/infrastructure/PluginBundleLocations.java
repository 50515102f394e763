package com.dynatrace.diagnostics.core.plugins.infrastructure;

import java.io.File;
import java.util.List;

/**
 * Where the bundles of one plug-in lie: the plug-in and the files of its bundles.
 */
public class PluginBundleLocations {

	private final PluginDesc plugin;
	private final List<File> bundleFiles;

	public PluginBundleLocations(PluginDesc plugin, List<File> bundleFiles) {
		this.plugin = plugin;
		this.bundleFiles = bundleFiles;
	}

	public PluginDesc getPlugin() {
		return plugin;
	}

	public List<File> getBundleFiles() {
		return bundleFiles;
	}
}
