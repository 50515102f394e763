package com.dynatrace.diagnostics.core.serialization.cache;

import com.dynatrace.diagnostics.global.AgentSettingsConfig;

/**
 * Cache of the agent settings written to and read from one stream.
 */
public class AgentSettingsConfigCache extends DefaultSerializationCache<AgentSettingsConfig> {

	public AgentSettingsConfigCache(ReferenceType referenceType) {
		super(referenceType);
	}

	@Override
	public CacheElementType getCacheType() {
		return CacheElementType.AgentSettingsConfigCache;
	}
}
