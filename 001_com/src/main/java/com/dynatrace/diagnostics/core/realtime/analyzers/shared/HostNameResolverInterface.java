/*
 * Declares a two-way lookup between host names and integer host runtime ids.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

public interface HostNameResolverInterface {
	public int resolveHostRuntimeId(String hostName);

	public String resolveHostName(int hostId);
}
