package com.dynatrace.diagnostics.server.infrastructure.config;

/**
 * Implementations receive the host after removal, so the store no longer holds it.
 */
public interface HostRemovedListener {
	
	/**
	 * called after a host was removed from the host store.
	 * 
	 * @param removedHost removed host
	 */
	void hostRemoved(InfrastructureHost removedHost);

}
