/*
 * Answers every request with a new NoOpDecloaker, ignoring the system profile and the fallback
 * flag, so names pass through unchanged; it keeps no cache, so clearCache does nothing.
 */
package com.dynatrace.diagnostics.server.interfaces.dump;

public class DefaultDecloakFactory implements DecloakFactory {

	@Override
	public Decloaker getServerCollectorClientDecloaker(String sysprofile,
			boolean allowDefaultFallback) {
		return new NoOpDecloaker();
	}

	@Override
	public Decloaker getAgentJava15Decloaker(String sysprofile,
			boolean allowDefaultFallback) {
		return new NoOpDecloaker();
	}

	@Override
	public void clearCache() {
	}

}
