/*
 * Holds the settings of one Elasticsearch export connector as a plain mutable bean. Every field
 * starts at its Java default (0, null or false) and changes only through its setter, with no range
 * or format checks. Nothing here links one field to another: the user name and password stay
 * stored whether or not basic authentication is switched on, so readers must test the flag
 * themselves.
 */
package com.dynatrace.diagnostics.analysisstream.api;

import java.util.UUID;

/**
 * Settings of a connector that sends analysis stream items to an Elasticsearch server: where to
 * send them, how to log in, how many to queue and how often to flush, and which server and export
 * run they come from.
 */
public class ElasticsearchExportConnectorConfig {

	/**
	 * Taken as given; 0 or a negative value is not rejected here.
	 */
	private int flushInterval;
	private int maxQueueSize;
	private String url;
	private String username;
	private String password;
	private String serverName;
	private int serverID;
	/**
	 * The boolean switches below use isXxxEnabled and enableXxx instead of get and set. Tools that
	 * find properties by the JavaBeans naming pattern will therefore see them as read-only
	 * properties, not writable ones.
	 */
	private boolean basicHttpAuthentication;
	private boolean untrustedSSL;
	private boolean enabled;
	private UUID uuid;
	private boolean simpleHttpMode;

	public int getFlushInterval() {
		return flushInterval;
	}

	public void setFlushInterval(int flushInterval) {
		this.flushInterval = flushInterval;
	}

	public int getMaxQueueSize() {
		return maxQueueSize;
	}

	public void setMaxQueueSize(int maxQueueSize) {
		this.maxQueueSize = maxQueueSize;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public int getServerID() {
		return serverID;
	}

	public void setServerID(int serverID) {
		this.serverID = serverID;
	}

	public boolean isBasicHttpAuthenticationEnabled() {
		return basicHttpAuthentication;
	}

	public void enableBasicHttpAuthentication(boolean enable) {
		this.basicHttpAuthentication = enable;
	}

	public boolean isUntrustedSSLEnabled() {
		return untrustedSSL;
	}

	public void enableUntrustedSSL(boolean enable) {
		this.untrustedSSL = enable;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public UUID getUUID() {
		return uuid;
	}

	public void setUUID(UUID uuid) {
		this.uuid = uuid;
	}

	public boolean isSimpleHttpModeEnabled() {
		return simpleHttpMode;
	}

	public void enableSimpleHttpMode(boolean enable) {
		this.simpleHttpMode = enable;
	}
}
