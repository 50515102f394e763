/*
 * Broadcast message, built with 700 passed to its base class, that carries error and warning
 * counts and a server name.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.communication.tcp.broadcast.AbstractBroadcastMessage;

public class ActionCenterBroadcastMessage extends AbstractBroadcastMessage {

	/**
	 * The counts read zero until their setters are called.
	 */
	private int errors = 0;
	private int warnings = 0;
	private String serverName;

	public ActionCenterBroadcastMessage() {
		super(700);
	}

	public int getErrors() {
		return errors;
	}

	public void setErrors(int anErrors) {
		errors = anErrors;
	}

	public int getWarnings() {
		return warnings;
	}

	public void setWarnings(int anWarnings) {
		this.warnings = anWarnings;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
}
