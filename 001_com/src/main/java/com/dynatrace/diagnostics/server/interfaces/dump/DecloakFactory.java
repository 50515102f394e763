/*
 * Hands out Decloaker instances per system profile for two kinds of component, and clears any that
 * are cached.
 */
package com.dynatrace.diagnostics.server.interfaces.dump;

public interface DecloakFactory {

	Decloaker getServerCollectorClientDecloaker(String sysprofile, boolean allowDefaultFallback);
	
	Decloaker getAgentJava15Decloaker(String sysprofile, boolean allowDefaultFallback);
	
	void clearCache();
	
}
