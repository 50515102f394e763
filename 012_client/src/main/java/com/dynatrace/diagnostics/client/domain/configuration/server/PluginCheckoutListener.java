/*
 * Callback that receives the PluginProject once a plugin has been checked out.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.pde.PluginProject;

public interface PluginCheckoutListener {

	public void pluginCheckedOut(PluginProject tempPlugin);
	
}
