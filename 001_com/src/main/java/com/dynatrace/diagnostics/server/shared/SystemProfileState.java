/*
 * Bundles a profile state byte (OK, DIRTY or NOT_AVAILABLE) with an application config and a set
 * of overflown Bts. The set is stored as passed rather than copied, so a caller's later changes to
 * it show through the getter.
 */
package com.dynatrace.diagnostics.server.shared;

import java.util.Set;
import java.util.UUID;

public class SystemProfileState {
	public static final UUID IGNORE_REVISION = new UUID(-1, -1);
	public static final byte OK = 0;
	public static final byte DIRTY = 1;
	public static final byte NOT_AVAILABLE = 2;
	private final byte state;
	private final ApplicationConfig applicationConfig;
	private final Set<String> overflownBts;
	
	
	public SystemProfileState(byte state, ApplicationConfig applicationConfig, Set<String> overflownBts) {
		this.state = state;
		this.applicationConfig = applicationConfig;
		this.overflownBts = overflownBts;
	}
	
	public byte getState() {
		return state;
	}
	
	public ApplicationConfig getApplicationConfig() {
		return applicationConfig;
	}

	public Set<String> getOverflownBts() {
		return overflownBts;
	}
	
}
