/*
 * Exposes one accessor that returns the NewPluginManager.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.sdk.NewPluginManager;

public interface PluginManagerProvider {
	
	public NewPluginManager getPluginManager();
}
