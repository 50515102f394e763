package com.dynatrace.diagnostics.core.analytics.executor;

import java.io.IOException;

/**
 * A {@code SystemProfileNotFoundException} is thrown if no system profile configuration is available
 * for a session. The name is the alias of the session, if known.
 */
public class SystemProfileNotFoundException extends IOException {
	private static final long serialVersionUID = 1L;
	
	private final String name;
	
	/**
	 * The name is null when the session reference is unknown. No message is set, so getMessage
	 * returns null.
	 */
	public SystemProfileNotFoundException(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
}
