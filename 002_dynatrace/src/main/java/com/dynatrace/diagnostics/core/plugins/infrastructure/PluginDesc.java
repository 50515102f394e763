package com.dynatrace.diagnostics.core.plugins.infrastructure;

/**
 * Describes an installed plug-in.
 */
public class PluginDesc {

	/**
	 * The kinds of plug-in packages; names are lower case as a fixpack installer's
	 * <code>installer_type</code> is lower-cased before the lookup.
	 */
	public enum PluginType {
		patch
	}
}
