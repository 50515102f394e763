package com.dynatrace.diagnostics.core.plugins.infrastructure;

import com.dynatrace.diagnostics.sdk.security.CustomPermission;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Describes an installed plug-in: its name, version, kind (<code>null</code> for an ordinary
 * plug-in) and the symbolic names of the bundles it holds.
 */
public class PluginDesc {

	/**
	 * The kinds of plug-in packages; names are lower case as a fixpack installer's
	 * <code>installer_type</code> is lower-cased before the lookup.
	 */
	public enum PluginType {
		patch
	}

	/** description of the permission that grants a plug-in's features, {0} is the plug-in's name */
	private static final String PERMISSION_DESC_PATTERN = "Use {0}";

	private final String pluginName;
	private final Version version;
	private final PluginType type;
	private final List<String> bundleNames;

	public PluginDesc(String pluginName, Version version, PluginType type, Collection<String> bundleNames) {
		this.pluginName = pluginName;
		this.version = version;
		this.type = type;
		this.bundleNames = new ArrayList<String>(bundleNames);
	}

	public String getPluginName() {
		return pluginName;
	}

	public Version getVersion() {
		return version;
	}

	public boolean isPatch() {
		return type == PluginType.patch;
	}

	public List<String> getBundleNames() {
		return Collections.unmodifiableList(bundleNames);
	}

	/**
	 * The permission of a plug-in is a custom permission keyed by the plug-in's name; every
	 * feature of the plug-in shares it.
	 */
	public Permission getOrCreatePermission() {
		return CustomPermission.instance().addCustomPermission(pluginName, PERMISSION_DESC_PATTERN.replace("{0}", pluginName));
	}

	@Override
	public String toString() {
		return pluginName + " " + version;
	}
}
