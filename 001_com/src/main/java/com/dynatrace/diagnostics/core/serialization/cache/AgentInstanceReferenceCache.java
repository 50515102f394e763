package com.dynatrace.diagnostics.core.serialization.cache;

import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;

/**
 * Cache of the agent mapping (agent instance) references written to and read from one stream; a reference read for the first time
 * is read into a new, empty reference.
 */
public class AgentInstanceReferenceCache extends ReferenceObjectCache<AgentMappingReference> {

	public AgentInstanceReferenceCache(ReferenceType referenceType) {
		super(referenceType);
	}

	public AgentInstanceReferenceCache(ReferenceType referenceType, ReferenceManagerInterface referenceManager) {
		super(referenceType, referenceManager);
	}

	@Override
	public AgentMappingReference createNewEntry() {
		return new AgentMappingReference();
	}

	@Override
	public CacheElementType getCacheType() {
		return CacheElementType.AgentInstanceReferenceCache;
	}
}
