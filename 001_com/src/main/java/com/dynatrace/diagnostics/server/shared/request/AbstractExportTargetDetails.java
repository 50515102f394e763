/*
 * Holds the connection and queue settings that export targets share, as plain fields set once by a
 * subclass constructor. Afterwards the setters can change every setting except the target type. No
 * value is checked: null strings and zero or negative sizes and intervals are stored as given.
 */
package com.dynatrace.diagnostics.server.shared.request;

import java.io.Serializable;

/**
 * The settings every export target has: where it is, how to log in, and how the export queue is
 * flushed.
 */
public abstract class AbstractExportTargetDetails implements ExportTargetDetails, Serializable {

	/**
	 * Fixed so serialized instances stay readable; changing it makes earlier serialized forms fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Final and without a setter, so a target's type cannot change after construction.
	 */
	private final TargetType targetType;
	private String url;
	private String username;
	private String password;
	private int maxQueueSize;
	private int flushInterval;
	/**
	 * Read through allowUntrustedSSL() and not a get or is method; the setter keeps the usual
	 * name.
	 */
	private boolean allowUntrustedSSL;
	/**
	 * Read through useBasicHttpAuthentication(), while the setter drops the use prefix.
	 */
	private boolean basicHttpAuthentication;

	/**
	 * Arguments are stored without copying or validation, in any order a subclass passes them.
	 */
	protected AbstractExportTargetDetails(String url, String username, String password, TargetType targetType, int maxQueueSize,
			int flushInterval, boolean allowUntrustedSSL, boolean basicHttpAuthentication) {
		this.url = url;
		this.username = username;
		this.password = password;
		this.targetType = targetType;
		this.maxQueueSize = maxQueueSize;
		this.flushInterval = flushInterval;
		this.allowUntrustedSSL = allowUntrustedSSL;
		this.basicHttpAuthentication = basicHttpAuthentication;
	}

	@Override
	public TargetType getTargetType() {
		return targetType;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public int getMaxQueueSize() {
		return maxQueueSize;
	}

	@Override
	public void setMaxQueueSize(int maxQueueSize) {
		this.maxQueueSize = maxQueueSize;
	}

	@Override
	public int getFlushInterval() {
		return flushInterval;
	}

	@Override
	public void setFlushInterval(int flushInterval) {
		this.flushInterval = flushInterval;
	}

	@Override
	public boolean allowUntrustedSSL() {
		return allowUntrustedSSL;
	}

	@Override
	public void setAllowUntrustedSSL(boolean allowUntrustedSSL) {
		this.allowUntrustedSSL = allowUntrustedSSL;
	}

	@Override
	public boolean useBasicHttpAuthentication() {
		return basicHttpAuthentication;
	}

	@Override
	public void setBasicHttpAuthentication(boolean basicHttpAuthentication) {
		this.basicHttpAuthentication = basicHttpAuthentication;
	}
}
