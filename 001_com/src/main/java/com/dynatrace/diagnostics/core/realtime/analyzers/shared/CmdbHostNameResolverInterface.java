package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

/**
 * Resolver for CI - hostname assignments.
 */
public interface CmdbHostNameResolverInterface {

	/**
	 * Return the host name of this CI.
	 * @param vertexRuntimeId runtime id of the CI.
	 * @return host name or <code>null</code>.
	 */
	public String resolveHostName(int vertexRuntimeId);
	
	/**
	 * Return the host (CI) id for the host name.
	 * @param hostName name of the CI
	 * @return host id or <code>null</code>.
	 */
	public Integer resolveHostRuntimeId(String hostName);
}
