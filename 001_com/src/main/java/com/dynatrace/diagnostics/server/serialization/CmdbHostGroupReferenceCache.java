/*
 * Binds the generic reference object cache to CmdbHostgroupReference, reporting the
 * CmdbHostGroupReferenceCache element type and creating empty references when the base cache asks
 * for a new entry.
 */
package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.serialization.cache.ReferenceObjectCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHostgroupReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;

public class CmdbHostGroupReferenceCache extends ReferenceObjectCache<CmdbHostgroupReference> {

	public CmdbHostGroupReferenceCache(SerializationCache.ReferenceType referenceType, ReferenceManagerInterface referenceManager) {
		super(referenceType, referenceManager);
	}

	/**
	 * Each call yields a distinct empty instance; nothing is pooled or reused here.
	 */
	@Override
	public CmdbHostgroupReference createNewEntry() {
		return new CmdbHostgroupReference();
	}

	public SerializationCache.CacheElementType getCacheType() {
		return SerializationCache.CacheElementType.CmdbHostGroupReferenceCache;
	}
}
