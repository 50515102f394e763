package com.dynatrace.diagnostics.core.plugins.infrastructure;

import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Knows the plug-ins installed in this process. The list is shared by all managers, as callers
 * create a manager wherever they need one.
 */
public class PluginManager {

	private static final List<PluginDesc> installedPlugins = new CopyOnWriteArrayList<PluginDesc>();

	/** session attribute under which the versions agreed on with the peer are kept */
	private static final String SESSION_ATTRIBUTE_PLUGIN_VERSIONS = PluginManager.class.getName() + ".communicationVersions";

	/** the installation this manager works for, null if any */
	private final PluginBundle.PluginInstance instance;

	public PluginManager() {
		this(null);
	}

	public PluginManager(PluginBundle.PluginInstance instance) {
		this.instance = instance;
	}

	/**
	 * @param withPatches whether patches are listed as well
	 * @return the installed plug-ins, as recorded when they were installed
	 */
	public List<PluginDesc> getVerifiedPlugins(boolean withPatches) {
		List<PluginDesc> result = new ArrayList<PluginDesc>();
		for (PluginDesc plugin : installedPlugins) {
			if (withPatches || !plugin.isPatch()) {
				result.add(plugin);
			}
		}
		return result;
	}

	/**
	 * Records on the session, for each plug-in installed on both ends, the version the two ends
	 * talk in: the lower of the two plug-in versions. Plug-ins only one end has get none.
	 */
	public void applyPluginVersionHandshake(Session session, List<PluginDesc> remotePlugins) {
		Map<String, Version> versions = new HashMap<String, Version>();
		for (PluginDesc local : getVerifiedPlugins(true)) {
			for (PluginDesc remote : remotePlugins) {
				if (local.getPluginName().equals(remote.getPluginName())) {
					Version version = local.getVersion().compareTo(remote.getVersion()) <= 0 ? local.getVersion() : remote.getVersion();
					versions.put(local.getPluginName(), version);
				}
			}
		}
		session.putAttribute(SESSION_ATTRIBUTE_PLUGIN_VERSIONS, Collections.unmodifiableMap(versions));
	}

	/**
	 * @return the versions agreed on with the peer of the session, by plug-in name; empty if no
	 *         handshake was applied
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Version> getPluginCommunicationVersions(Session session) {
		Map<String, Version> versions = (Map<String, Version>) session.getAttributes().get(SESSION_ATTRIBUTE_PLUGIN_VERSIONS);
		return versions == null ? Collections.<String, Version> emptyMap() : versions;
	}

	/** Forgets the versions agreed on with the peer of the session. */
	public void clearPluginVersionInfo(Session session) {
		session.getAttributes().remove(SESSION_ATTRIBUTE_PLUGIN_VERSIONS);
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
