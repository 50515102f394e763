/*
 * Carries objects shared by the path post-processors that one factory builds; here that is only
 * the auto-detected application cache, which the factory hands to application detection.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing;

import com.dynatrace.diagnostics.core.datacenter.access.AutoDetectedApplicationCacheInterface;

import javax.annotation.Nullable;

/**
 * Shared context for the path post-processors.
 */
public class PathPostProcessingContext {
	
	private final AutoDetectedApplicationCacheInterface autoDetectedAppCache;

	public PathPostProcessingContext(AutoDetectedApplicationCacheInterface autoDetectedAppCache) {
		this.autoDetectedAppCache = autoDetectedAppCache;
	}
	
	/**
	 * The constructor does not check for null, so callers of this getter must handle an absent
	 * cache.
	 */
	@Nullable
	public AutoDetectedApplicationCacheInterface getAutoDetectedAppCache() {
		return autoDetectedAppCache;
	}
}
