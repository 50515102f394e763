package com.dynatrace.diagnostics.core.serialization.cache;

import com.dynatrace.diagnostics.global.AgentInfo;

/**
 * Cache of the agent infos written to and read from one stream.
 */
public class AgentInfoCache extends DefaultSerializationCache<AgentInfo> {

	public AgentInfoCache(ReferenceType referenceType) {
		super(referenceType);
	}

	@Override
	public CacheElementType getCacheType() {
		return CacheElementType.AgentInfoCache;
	}
}
