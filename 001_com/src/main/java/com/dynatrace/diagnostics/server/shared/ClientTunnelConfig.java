/*
 * Answers the TunnelConfig questions for the client tunnel by reading the frontend server
 * configuration on each call, so changes to that configuration show up at once.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.server.shared.frontend.FrontendServerConfiguration;

/**
 * A default implementation for client tunnel configuration.
 */
public class ClientTunnelConfig implements TunnelConfig {

	private FrontendServerConfiguration frontendServerConfiguration;
	
	/**
	 * A null configuration is accepted here, but every getter then throws NullPointerException.
	 */
	public ClientTunnelConfig(FrontendServerConfiguration frontendServerConfiguration) {
		this.frontendServerConfiguration = frontendServerConfiguration;
	}

	@Override
	public boolean isTunnelEnabled() {
		return frontendServerConfiguration.isClientTunnelEnabled();
	}

	@Override
	public int getTunnelListenPort() {
		return frontendServerConfiguration.getClientTunnelListenPort();
	}

	@Override
	public String getTunnelListenAddress() {
		return frontendServerConfiguration.getClientTunnelListenAddress();
	}

}
