package com.dynatrace.diagnostics.core.plugins.infrastructure;

/**
 * A bundle of an installed plug-in.
 */
public class PluginBundle {

	/**
	 * The kinds of installation a plug-in bundle is meant for. The names match the fixpack bundle
	 * targets, ignoring case.
	 */
	public enum PluginInstance {
		server, collector, client
	}
}
