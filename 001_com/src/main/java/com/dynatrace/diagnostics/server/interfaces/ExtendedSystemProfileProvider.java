/*
 * Adds to SystemProfileProvider a way to fetch all system profile configurations as one
 * collection.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.Collection;

public interface ExtendedSystemProfileProvider extends SystemProfileProvider {
	
	public Collection<ApplicationConfig> getSystemProfiles();
}
