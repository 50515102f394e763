/*
 * Holds a fixed scheme and a Host built from address and port, and answers the
 * WebServerUriParameters getters from them without validation.
 */
package com.dynatrace.diagnostics.server.shared.uri;

/**
 * Value based {@link WebServerUriParameters} implementation.
 * 
 */
public class SimpleServerUriParameters implements WebServerUriParameters {

    private final String scheme;
    private final Host host;

    public SimpleServerUriParameters(String scheme, String address, int port) {
        this.scheme = scheme;
        this.host =  new Host(address, port);
    }
    
    @Override
    public String getScheme() {
        return scheme;
    }

    @Override
    public String getAddress() {
        return host.getAddress();
    }

    @Override
    public int getPort() {
        return host.getPort();
    }

    /** @return <code>[scheme]://[host]</code> */
    @Override
    public String toString() {
        if (scheme == null || scheme.isEmpty()) {
            return host.toString();
        } else {
            return scheme + ":" + "//" + host.toString();
        }
    }

}
