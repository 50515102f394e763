package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches the system profile per session
 *
 */
public class ServerCommunicationCache {
	/**
	 * Every access synchronizes on this map, so get, put and remove never interleave with each
	 * other.
	 */
	private final Map<SessionReference, ApplicationConfig> cache = new HashMap<SessionReference, ApplicationConfig>();

	/**
	 * Returns a copy of the cached system profile for a session
	 * @param sessionReference session reference to get
	 * @return copy of the cached profile, or null if none is cached
	 */
	public ApplicationConfig get(SessionReference sessionReference) {
		synchronized(cache) {
			ApplicationConfig applicationConfig = cache.get(sessionReference);
			// A stored null gives a null result; otherwise callers get a clone() of the entry,
			// never the stored instance.
			if (applicationConfig != null)
				applicationConfig = applicationConfig.clone();
			return applicationConfig;
		}
	}
	/**
	 * Sets the profile for a session reference
	 * @param sessionReference session to set
	 * @param applicationConfig profile to set
	 */
	public void put(SessionReference sessionReference, ApplicationConfig applicationConfig) {
		synchronized(cache) {
			cache.put(sessionReference, applicationConfig);
		}
	}
	/**
	 * Drops a session reference from the cache
	 * @param sessionReference to remove
	 */
	public void remove(SessionReference sessionReference) {
		synchronized(cache) {
			cache.remove(sessionReference);
		}
	}
}
