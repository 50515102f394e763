/*
 * Stores the dtang webserver settings under the "dtang" memento type, in two property groups. The
 * webserver group holds ports, timeouts and encodings, and the connectivity group holds the bind
 * address. Stored port values are read back with a fallback to the ServerConfig defaults when they
 * are not numeric.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.global.configuration.GenericConfiguration;

/**
 * Configuration of the dtang webserver ports and the bind address.
 *
 * {@link #createMissingDefaults()} fills in default values for the relevant properties.
 */
public final class ServerDtangConfiguration extends GenericConfiguration {
	private static final String typeId = "dtang";

	public String getMementoTypeId() {
		return typeId;
	}

	public void createMissingDefaults() {
		defaultProperty("com.compuware.apm.webserver", "port", Integer.toString(ServerConfig.dtangListenPort));
		defaultProperty("com.compuware.apm.webserver", "port-ssl", Integer.toString(ServerConfig.dtangListenPortSsl));
		defaultProperty("com.compuware.apm.webserver", "connection-timeout", "20000");
		defaultProperty("com.compuware.apm.webserver", "communication-alias", "communication");
		defaultProperty("com.compuware.apm.webserver", "communication-content-encoding", "no");
		defaultProperty("com.compuware.apm.webserver", "communication-request-encoding", "lz4");
		defaultProperty("com.compuware.apm.webserver", "session-timeout", "600");
		defaultProperty("connectivity", "bindToNetworkInterface", "0.0.0.0");
	}

	public void setBindAddress(String address) {
		updateProperty("connectivity", "bindToNetworkInterface", address);
	}

	public String getBindAddress() {
		return readProperty("connectivity", "bindToNetworkInterface");
	}

	/**
	 * The SSL port is always derived as port + 1: setting 8020 stores port 8020 and port-ssl 8021.
	 * No setter takes the SSL port on its own.
	 */
	public void setPort(int port) {
		try {
			int portSsl = port + 1;
			updateProperty("com.compuware.apm.webserver", "port", Integer.toString(port));
			updateProperty("com.compuware.apm.webserver", "port-ssl", Integer.toString(portSsl));
		} catch(NumberFormatException e) {
			updateProperty("com.compuware.apm.webserver", "port", Integer.toString(ServerConfig.dtangListenPort));
			updateProperty("com.compuware.apm.webserver", "port-ssl", Integer.toString(ServerConfig.dtangListenPortSsl));
		}
	}

	public void setPort(String port) {
		// Integer.parseInt throws NumberFormatException for null or non-numeric text. That
		// exception reaches the caller, because the catch sits only in the int overload.
		setPort(Integer.parseInt(port));
	}

	public int getPort() {
		try {
			// A null or non-numeric stored value falls back to ServerConfig.dtangListenPort
			// instead of throwing.
			return Integer.parseInt(readProperty("com.compuware.apm.webserver", "port"));
		} catch(NumberFormatException e) {
			return ServerConfig.dtangListenPort;
		}
	}

	public int getPortSsl() {
		try {
			// Same fallback as getPort, using the SSL default port.
			return Integer.parseInt(readProperty("com.compuware.apm.webserver", "port-ssl"));
		} catch(NumberFormatException e) {
			return ServerConfig.dtangListenPortSsl;
		}
	}
}
