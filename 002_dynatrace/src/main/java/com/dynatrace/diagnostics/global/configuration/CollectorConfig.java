/*
 * Holds the settings of one collector as an editable config and reports each change. Every setter
 * keeps the old value and stores the new one, turning null strings into empty ones. It then calls
 * changed, which fires a property change and marks the config dirty only when the value really
 * differs. saveState writes the six plain settings and, if set, the plug-in logging config as a
 * child memento; restoreValidatedState reads them back and keeps current values for missing keys.
 * The config file name, the local flag and the plug-in type list are not written to the memento.
 */
package com.dynatrace.diagnostics.global.configuration;

import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration of a collector: its name, the server it connects to, the address and port its
 * agents connect to, and whether traffic is compressed. The file it is kept in is not part of
 * the saved state.
 */
public class CollectorConfig extends AbstractEditableConfig {

	public static final String MEMENTO_TYPE_ID = "collectorconfig";

	/** flag: the agent listen port is fixed (e.g. on the command line) and cannot be configured */
	public static final int AGENT_LISTENPORT_FIXED = 1;
	/** flag: the agent listen address is fixed and cannot be configured */
	public static final int AGENT_LISTENADDRESS_FIXED = 2;

	private static final String NAME_KEY = "name";
	private static final String SERVER_ADDRESS_KEY = "serveraddress";
	private static final String SERVER_PORT_KEY = "serverport";
	private static final String AGENT_LISTEN_ADDRESS_KEY = "agentlistenaddress";
	private static final String AGENT_LISTEN_PORT_KEY = "agentlistenport";
	private static final String USE_COMPRESSION_KEY = "usecompression";

	/**
	 * The setters keep these strings non-null, which equals and hashCode need because they call
	 * methods on them directly.
	 */
	private String name = "";
	private String serverAddress = "localhost";
	private int serverPort;
	private String agentListenAddress = "";
	private int agentListenPort;
	private boolean useCompression;
	private static final String PLUGIN_CONFIG_KEY = "pluginlogging";

	/**
	 * saveState does not write this field; only setConfigFileName changes it.
	 */
	private transient String configFileName;
	/**
	 * Set once in the constructor and passed on to copies by createInstanceForCopy.
	 */
	private final transient boolean localCollectorConfig;
	/**
	 * Registered as a sub-config of this one while it is set; it stays null until setPluginConfig
	 * or a restore supplies one.
	 */
	private LoggingConfig pluginConfig;
	/** the plug-in types known to the collector; the local collector mirrors the server's list */
	private final transient List<PluginTypeConfig> pluginTypeConfigs = new ArrayList<PluginTypeConfig>();

	public CollectorConfig() {
		this(false);
	}

	/**
	 * @param localCollectorConfig true for the collector that runs inside the server
	 */
	public CollectorConfig(boolean localCollectorConfig) {
		this.localCollectorConfig = localCollectorConfig;
	}

	public boolean isLocalCollectorConfig() {
		return localCollectorConfig;
	}

	/**
	 * @return the logging config of the collector's plug-ins, null if none is set
	 */
	public LoggingConfig getPluginConfig() {
		return pluginConfig;
	}

	public List<PluginTypeConfig> getPluginTypeConfigs() {
		return pluginTypeConfigs;
	}

	public void setPluginConfig(LoggingConfig pluginConfig) {
		// The old sub-config is unregistered before the new one is registered, so only the current
		// logging config remains a sub-config of this one.
		if (this.pluginConfig != null) {
			removeSubConfig(this.pluginConfig);
		}
		LoggingConfig old = this.pluginConfig;
		this.pluginConfig = pluginConfig;
		addSubConfig(pluginConfig);
		// Fires and marks dirty only if the new config differs from the old one by equals.
		changed(PLUGIN_CONFIG_KEY, old, pluginConfig);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		String old = this.name;
		// A null name becomes empty so the field stays non-null; setting null while the name is
		// already empty fires nothing.
		this.name = name == null ? "" : name;
		changed(NAME_KEY, old, this.name);
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		String old = this.serverAddress;
		this.serverAddress = serverAddress == null ? "" : serverAddress;
		changed(SERVER_ADDRESS_KEY, old, this.serverAddress);
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		int old = this.serverPort;
		this.serverPort = serverPort;
		// Both ints are boxed, so changed compares them by value: setting 0 while the port is
		// already 0 fires nothing and leaves the dirty flag alone.
		changed(SERVER_PORT_KEY, old, serverPort);
	}

	public String getAgentListenAddress() {
		return agentListenAddress;
	}

	public void setAgentListenAddress(String agentListenAddress) {
		String old = this.agentListenAddress;
		this.agentListenAddress = agentListenAddress == null ? "" : agentListenAddress;
		changed(AGENT_LISTEN_ADDRESS_KEY, old, this.agentListenAddress);
	}

	public int getAgentListenPort() {
		return agentListenPort;
	}

	public void setAgentListenPort(int agentListenPort) {
		int old = this.agentListenPort;
		this.agentListenPort = agentListenPort;
		changed(AGENT_LISTEN_PORT_KEY, old, agentListenPort);
	}

	public boolean isUseCompression() {
		return useCompression;
	}

	public void setUseCompression(boolean useCompression) {
		boolean old = this.useCompression;
		this.useCompression = useCompression;
		changed(USE_COMPRESSION_KEY, old, useCompression);
	}

	public String getConfigFileName() {
		return configFileName;
	}

	public void setConfigFileName(String configFileName) {
		this.configFileName = configFileName;
	}

	/**
	 * Compares null-safely: null to null is no change, and null to a value is a change. Equal
	 * values skip both the listener notification and setDirty, so setting the same value again
	 * leaves a clean config clean.
	 */
	private void changed(String property, Object oldValue, Object newValue) {
		if (oldValue == null ? newValue != null : !oldValue.equals(newValue)) {
			firePropertyChange(property, oldValue, newValue);
			setDirty(true);
		}
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(NAME_KEY, name);
		memento.putString(SERVER_ADDRESS_KEY, serverAddress);
		memento.putInteger(SERVER_PORT_KEY, serverPort);
		memento.putString(AGENT_LISTEN_ADDRESS_KEY, agentListenAddress);
		memento.putInteger(AGENT_LISTEN_PORT_KEY, agentListenPort);
		memento.putBoolean(USE_COMPRESSION_KEY, useCompression);
		// The logging config is written only when one is set, so restoring such a memento finds no
		// child and keeps whatever logging config the target already has.
		if (pluginConfig != null) {
			cache.addMementoChild(memento, pluginConfig, PLUGIN_CONFIG_KEY);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// Each read passes the current field value as its default, so a key missing from the
		// memento leaves that field unchanged rather than resetting it.
		name = memento.getString(NAME_KEY, name);
		serverAddress = memento.getString(SERVER_ADDRESS_KEY, serverAddress);
		serverPort = memento.getInteger(SERVER_PORT_KEY, serverPort);
		agentListenAddress = memento.getString(AGENT_LISTEN_ADDRESS_KEY, agentListenAddress);
		agentListenPort = memento.getInteger(AGENT_LISTEN_PORT_KEY, agentListenPort);
		useCompression = memento.getBoolean(USE_COMPRESSION_KEY, useCompression);
		MementoInterface pluginMemento = memento.getChild(PLUGIN_CONFIG_KEY);
		if (pluginMemento != null) {
			// The child is tagged with LoggingConfig's type id before the cache restores it.
			pluginMemento.setType(LoggingConfig.MEMENTO_TYPE_ID);
			// Restores into the current logging config when there is one, otherwise into a new
			// LoggingConfig.
			LoggingConfig restored = cache.restoreObjectState(pluginMemento, pluginConfig != null ? pluginConfig : new LoggingConfig());
			// When the cache returns a different object, the old sub-config is unregistered and
			// the restored one is registered in its place; when it restored in place, the
			// registration stays as it is.
			if (restored != pluginConfig) {
				removeSubConfig(pluginConfig);
				pluginConfig = restored;
				addSubConfig(pluginConfig);
			}
		}
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	protected CollectorConfig createInstanceForCopy() {
		// The copy keeps the local flag, which is final and set only through the constructor.
		return new CollectorConfig(localCollectorConfig);
	}

	@Override
	public int hashCode() {
		// Uses only name and agent listen port, a subset of what equals compares, so equal configs
		// hash alike; an empty name with port 0 gives 0 * 31 + 0 = 0.
		return name.hashCode() * 31 + agentListenPort;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Requires the exact same class, so a subclass instance never equals a plain
		// CollectorConfig even with identical settings.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		CollectorConfig other = (CollectorConfig) obj;
		// The plug-in logging config, file name, local flag and plug-in types take no part in
		// equality.
		return name.equals(other.name) && serverAddress.equals(other.serverAddress) && serverPort == other.serverPort
				&& agentListenAddress.equals(other.agentListenAddress) && agentListenPort == other.agentListenPort
				&& useCompression == other.useCompression;
	}

	@Override
	public String toString() {
		return "CollectorConfig [name=" + name + ", server=" + serverAddress + ":" + serverPort + ", agentListen=" + agentListenAddress + ":"
				+ agentListenPort + "]";
	}
}
