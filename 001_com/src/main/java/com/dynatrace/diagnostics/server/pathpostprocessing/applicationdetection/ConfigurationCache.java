/*
 * Keeps one ApplicationDetectionConfigurationCache per system profile object, built on first
 * request by that class's cacheLoader; loader failures surface as unchecked exceptions.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.applicationdetection;

import com.dynatrace.diagnostics.global.CoreApplicationConfig;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;

public class ConfigurationCache {
	/**
	 * Weak keys make Guava compare profiles by identity and drop an entry once its profile object
	 * is no longer strongly reachable, so a new profile object gets a fresh cache.
	 */
	private final LoadingCache<CoreApplicationConfig<?>, ApplicationDetectionConfigurationCache> cache = CacheBuilder.newBuilder().weakKeys()
			.build(ApplicationDetectionConfigurationCache.cacheLoader);
			
	public ApplicationDetectionConfigurationCache get(CoreApplicationConfig<?> config) {
		try {
			return cache.get(config);
		} catch (ExecutionException e) {
			throw new RuntimeException("Unexpected ExecutionException.", e);
		}
	}
	
	long size() {
		return cache.size();
	}
	
	void cleanUp() {
		cache.cleanUp();
	}
}
