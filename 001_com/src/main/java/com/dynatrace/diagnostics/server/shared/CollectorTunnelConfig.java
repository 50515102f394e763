package com.dynatrace.diagnostics.server.shared;

/**
 * A tunnel configuration for a collector. 
 * The different properties defining a tunnel activation / deactivation and connection details
 * are organized as a configuration file for the backend servers / collector.
 */
public class CollectorTunnelConfig implements TunnelConfig {

	private BackendServerConfiguration backendServerConfiguration;
	
	/**
	 * All values are read from the backend configuration at each call, never cached here.
	 */
	public CollectorTunnelConfig(BackendServerConfiguration backendServerConfiguration) {
		this.backendServerConfiguration = backendServerConfiguration;
	}

	@Override
	public boolean isTunnelEnabled() {
		// A null configuration passed to the constructor fails here with NullPointerException.
		return backendServerConfiguration.isCollectorTunnelEnabled();
	}

	@Override
	public int getTunnelListenPort() {
		return backendServerConfiguration.getCollectorTunnelListenPort();
	}

	@Override
	public String getTunnelListenAddress() {
		return backendServerConfiguration.getCollectorTunnelListenAddress();
	}

}
