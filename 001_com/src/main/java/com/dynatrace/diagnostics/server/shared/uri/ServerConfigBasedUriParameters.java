package com.dynatrace.diagnostics.server.shared.uri;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.server.shared.ServerConfiguration;

/**
 * Class which extracts required parameters to build URIs pointing to the Dynatrace system's web interface from
 * {@link ServerConfiguration}.
 * 
 */
public class ServerConfigBasedUriParameters implements WebServerUriParameters {

    /**
     * Flag deciding whether web interface links use https (default) or http.
     */
    static final DebugFlag CREATE_HTTPS_LINKS_FLAG = DebugFlagUtils.getBooleanFlag(
            "com.dynatrace.diagnostics.server.createHttpsWebserverLinks", true);
    /**
     * Never null; the constructor rejects null.
     */
    protected final ServerConfiguration serverConfig;

    /**
     * Creates a new instance of this class.
     * 
     * @param config A valid server configuration - must not be <code>null</code>
     * @throws IllegalArgumentException If <code>null</code> is passed as config
     */
    public ServerConfigBasedUriParameters(ServerConfiguration config) throws IllegalArgumentException {
        if (config == null) {
            throw new IllegalArgumentException("Server config must not be null");
        } else {
            this.serverConfig = config;
        }
    }

    @Override
    public String getAddress() {
        // Precedence: external hostname, then the listen address for the active scheme, then the
        // fully qualified domain name, then the server name. The server name is returned even if
        // it is empty.
        final String address;
        final String externalHostname = serverConfig.getExternalHostname();
        if (isNonEmpty(externalHostname)) {
            // if explicitly set try to use external hostname
            address = externalHostname;
        } else {
            final String serverListenAddress;
            // The listen address follows the same flag as getScheme and getPort, so host and
            // scheme match.
            if (CREATE_HTTPS_LINKS_FLAG.getValue()) {
                // try potentially configured ssl listen address
                serverListenAddress = serverConfig.getWebServerSSLListenAddress();
            } else {
                // try potentially configured, http listen address.
                serverListenAddress = serverConfig.getWebServerListenAddress();
            }
            if (isNonEmpty(serverListenAddress)) {
                address = serverListenAddress;
            } else {
                // try fully-qualified domain name
                final String serverFullyQualifiedDomainName = serverConfig.getFullyQualifiedDomainName();
                if (isNonEmpty(serverFullyQualifiedDomainName)) {
                    address = serverFullyQualifiedDomainName;
                } else {
                    // use servername
                    address = serverConfig.getServerName();
                }
            }
        }
        return address;
    }

    private static boolean isNonEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    @Override
    public String getScheme() {
        // The flag is read on every call, and getAddress, getScheme and getPort each read it
        // separately.
        return CREATE_HTTPS_LINKS_FLAG.getValue() ? "https" : "http";
    }

    @Override
    public int getPort() {
        return CREATE_HTTPS_LINKS_FLAG.getValue() ? getEffectiveHttpsPort() : getEffectiveHttpPort();
    }

    private int getEffectiveHttpPort() {
        final int externalHttpPort = serverConfig.getExternalHttpPort();
        // An external port overrides the configured one when it is non-negative, including 0; -1
        // falls back.
        if (Host.isPortValid(externalHttpPort)) {
            return externalHttpPort;
        } else {
            return serverConfig.getHttpPort();
        }
    }

    private int getEffectiveHttpsPort() {
        final int externalHttpsPort = serverConfig.getExternalHttpsPort();
        if (Host.isPortValid(externalHttpsPort)) {
            return externalHttpsPort;
        } else {
            return serverConfig.getHttpsPort();
        }
    }


}
