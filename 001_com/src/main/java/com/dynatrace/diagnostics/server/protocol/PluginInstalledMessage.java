/*
 * Carries a list of plugin names under the plugin-installed broadcast type. The setter and the
 * list constructor store the given list by reference without copying it. The no-argument
 * constructor leaves the list null until setPluginName is called.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.communication.tcp.broadcast.AbstractBroadcastMessage;

import java.util.List;

public class PluginInstalledMessage extends AbstractBroadcastMessage {

	private List<String> pluginNames = null;

	public PluginInstalledMessage() {
		super(ServerClientBroadcastProtocol.MESSAGE_TYPE_PLUGIN_INSTALLED);
	}

	public PluginInstalledMessage(List<String> pluginNames) {
		super(ServerClientBroadcastProtocol.MESSAGE_TYPE_PLUGIN_INSTALLED);
		setPluginName(pluginNames);
	}

	public List<String> getPluginNames() {
		return pluginNames;
	}

	public void setPluginName(List<String> pluginNames) {
		this.pluginNames = pluginNames;
	}
}
