/*
 * Getter-only configuration contract that extends ServerConfiguration with settings for the
 * collector tunnel URL, the client tunnel, client SSL and plain listening addresses and ports, the
 * SSL requirement, the server id, infrastructure data and disabled profiles. Implementations
 * supply every value, and the interface itself does no validation.
 */
package com.dynatrace.diagnostics.server.shared.frontend;

import com.dynatrace.diagnostics.global.configuration.DisabledProfilesConfig;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureData;
import com.dynatrace.diagnostics.server.shared.ServerConfiguration;

public interface FrontendServerConfiguration extends ServerConfiguration {

	public abstract String getCollectorTunnelUrl();

	public abstract boolean isClientTunnelEnabled();

	public abstract String getClientTunnelListenAddress();

	public abstract int getClientTunnelListenPort();

	public abstract String getClientSSLListenAddress();

	public abstract int getClientSSLListenPort();

	public abstract int getClientListenPort();

	public abstract boolean isClientRequireSSL();

	public abstract int getServerID();

	public abstract InfrastructureData getInfrastructureDataContainer();

	public abstract DisabledProfilesConfig getDisabledProfilesConfig();

}
