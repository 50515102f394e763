package com.dynatrace.diagnostics.core.serialization.cache;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;

/**
 * Cache of the agent group references written to and read from one stream; a reference read for the first time
 * is read into a new, empty reference.
 */
public class AgentGroupReferenceCache extends ReferenceObjectCache<AgentGroupReference> {

	public AgentGroupReferenceCache(ReferenceType referenceType) {
		super(referenceType);
	}

	public AgentGroupReferenceCache(ReferenceType referenceType, ReferenceManagerInterface referenceManager) {
		super(referenceType, referenceManager);
	}

	@Override
	public AgentGroupReference createNewEntry() {
		return new AgentGroupReference();
	}

	@Override
	public CacheElementType getCacheType() {
		return CacheElementType.AgentGroupReferenceCache;
	}
}
