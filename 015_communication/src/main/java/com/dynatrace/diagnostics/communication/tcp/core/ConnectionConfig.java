/*
 * Holds the settings for one TCP connection: remote host and port, an optional HTTP proxy with
 * optional authentication, a tunnel port and flag, an SSL flag and a compression level. The three
 * constructors fill in more and more of the proxy settings, and everything else comes from
 * defaults or setters. Compression is stored as an int level, and getCompress/setCompress give a
 * boolean view of it. toString gives the endpoint, and adds proxy details only when useProxy is
 * set.
 */
package com.dynatrace.diagnostics.communication.tcp.core;

import com.dynatrace.diagnostics.communication.tcp.auth.ProxyAuthenticationType;

public class ConnectionConfig {
	
	private String remoteHost;		// the remote host to connect to
	private int remotePort;			// the remote port to connect to
	private boolean useProxy;
	/**
	 * Defaults to NONE. The two-argument constructor keeps this, while the longer constructors
	 * overwrite it with whatever is passed, null included.
	 */
	private ProxyType proxyType = ProxyType.NONE;
	private String proxyHost;
	private int proxyPort;
	private boolean useProxyAuthentication;
	/**
	 * Defaults to BASIC, but the full constructor replaces it with its argument.
	 */
	private ProxyAuthenticationType proxyAuthenticationType = ProxyAuthenticationType.BASIC;
	private String proxyUsername;
	private String proxyPassword;
	private int tunnelPort;    //the tunnel Port to use
	/**
	 * Default level 20, the same value setCompress(true) writes; getCompress treats 0 as no
	 * compression.
	 */
	private int compressionMode = 20;
	private boolean useSSL;

	/**
	 * Backing field for isTunnelled/setTunnelled; starts false.
	 */
	private boolean isTunnnelled = false; 
 
	
	public static enum ProxyType {
		NONE,
		HTTP
	}


	/**
	 * Leaves the proxy off with type NONE, no authentication, no SSL, not tunnelled and
	 * compression level 20.
	 */
	public ConnectionConfig(String remoteHost, int remotePort) {
		this.remoteHost = remoteHost;
		this.remotePort = remotePort;
	}

	public ConnectionConfig(String remoteHost, int remotePort, boolean useProxy, ProxyType proxyType, String proxyHost, int proxyPort) {
		this.remoteHost = remoteHost;
		this.remotePort = remotePort;
		this.useProxy = useProxy;
		this.proxyType = proxyType;
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
	}

	/**
	 * useProxy and useProxyAuthentication are stored as given; nothing here checks that the proxy
	 * or credential fields are filled when the flags are true.
	 */
	public ConnectionConfig(String remoteHost, int remotePort, boolean useProxy, ProxyType proxyType, String proxyHost, int proxyPort,
			boolean useProxyAuthentication, ProxyAuthenticationType proxyAuthenticationType, String proxyUsername, String proxyPassword) {
		this.remoteHost = remoteHost;
		this.remotePort = remotePort;
		
		this.useProxy = useProxy;
		this.proxyType = proxyType;
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.useProxyAuthentication = useProxyAuthentication;
		this.proxyAuthenticationType = proxyAuthenticationType;
		this.proxyUsername = proxyUsername;
		this.proxyPassword = proxyPassword;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}

	public boolean isUseProxy() {
		return useProxy;
	}

	public void setUseProxy(boolean useProxy) {
		this.useProxy = useProxy;
	}

	public ProxyType getProxyType() {
		return proxyType;
	}

	public void setProxyType(ProxyType proxyType) {
		this.proxyType = proxyType;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public boolean isUseProxyAuthentication() {
		return useProxyAuthentication;
	}

	public void setUseProxyAuthentication(boolean useProxyAuthentication) {
		this.useProxyAuthentication = useProxyAuthentication;
	}

	public ProxyAuthenticationType getProxyAuthenticationType() {
		return proxyAuthenticationType;
	}

	public void setProxyAuthenticationType(ProxyAuthenticationType proxyAuthenticationType) {
		this.proxyAuthenticationType = proxyAuthenticationType;
	}

	public String getProxyUsername() {
		return proxyUsername;
	}

	public void setProxyUsername(String proxyUsername) {
		this.proxyUsername = proxyUsername;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}

	@Override
	public String toString() {
		// Example: host "h", port 80 without a proxy gives "h:80"; with an HTTP proxy "p" on 8080
		// it gives "h:80-HTTP:p:8080". Proxy credentials, tunnel, SSL and compression settings are
		// never included.
		return remoteHost + ":" + remotePort + (useProxy ? ("-" + proxyType + ":" + proxyHost + ":" + proxyPort) : "");
	}

	public int getCompressionMode() {
		return compressionMode;
	}

	public void setCompressionMode(int compressionMode) {
		this.compressionMode = compressionMode;
	}
	
	/**
	 * True for any non-zero level, negative values included.
	 */
	public boolean getCompress(){
		return compressionMode != 0;
	}
	
	/**
	 * Turning compression on always resets the level to 20, which drops any other level set
	 * through setCompressionMode.
	 */
	public void setCompress(boolean compress){
		if(compress) this.compressionMode = 20;
		else this.compressionMode = 0;
	}
	
	public boolean isTunnelled() {
		return isTunnnelled;
	}

	public void setTunnelled(boolean isTunnelled) {
		this.isTunnnelled = isTunnelled;
	}
	
	public int getTunnelPort() {
		return tunnelPort;
	}
	
	public void setTunnelPort(int tunnelPort) {
		this.tunnelPort = tunnelPort;
	}
	
	public boolean isUseSSL() {
		return useSSL;
	}
	
	public void setUseSSL(boolean useSSl){
		this.useSSL = useSSl;
	}

}
