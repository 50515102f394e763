package com.dynatrace.diagnostics.server.infrastructure.config;

/**
 * Interface for executing the timeout procedure (similar to removeHost) for hosts residing
 * in a host timeout table.
 */
public interface HostTimedOut {

	/**
	 * Will be called by the timeout manager to notify this interface about all timed out hosts.
	 */
	public void notifyHostsTimedOut();
	
	/**
	 * Will be called for each timed out host, passing the host id as argument of the method.
	 * @param hostId internal host ID.
	 */
	public void hostTimedOut(String hostId);
	
	/**
	 * Returns the timeout counter for a given internal host ID.
	 * @param hostId internal host ID.
	 * @return the timeout for the host.
	 */
	public long getTimeoutForHost(String hostId);
	
}
