package com.dynatrace.diagnostics.sdk;

import java.util.Collection;

import com.dynatrace.diagnostics.global.PluginRole;
import com.dynatrace.diagnostics.util.KeyValuePair;

/**
 * The installed plug-ins.
 */
public interface PluginRepository {

	/**
	 * The plug-in types with a role of the type (role type flags), each as pair whose key is the
	 * {@link com.dynatrace.diagnostics.global.PluginTypeConfig}.
	 */
	Collection<KeyValuePair> getPluginConfigsByType(int roleType);

	/**
	 * The role of the key; null if none is installed.
	 *
	 * @param activeOnly whether only roles of active plug-ins count
	 */
	PluginRole getPluginRole(String roleKey, boolean activeOnly);
}
