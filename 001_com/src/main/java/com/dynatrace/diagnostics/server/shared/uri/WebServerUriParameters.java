package com.dynatrace.diagnostics.server.shared.uri;

/**
 * Scheme, host and port for the base of web interface links; createBaseUriBuilder uses them
 * without checking.
 */
public interface WebServerUriParameters {
    /**
     * @return The address of the web server - typically an IP address or hostname
     */
    public String getAddress();

    /**
     * @return The HTTP scheme/protocol of the web server - http or https
     */
    public String getScheme();

    /**
     * @return The port to which web server is bound
     */
    int getPort();

}
