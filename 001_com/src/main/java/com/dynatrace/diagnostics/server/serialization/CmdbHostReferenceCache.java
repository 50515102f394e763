/*
 * Binds the generic reference object cache to CmdbHostReference, reporting the
 * CmdbHostReferenceCache element type and creating empty references when the base cache asks for a
 * new entry.
 */
package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.serialization.cache.ReferenceObjectCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHostReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;

public class CmdbHostReferenceCache extends ReferenceObjectCache<CmdbHostReference> {

	public CmdbHostReferenceCache(SerializationCache.ReferenceType referenceType, ReferenceManagerInterface referenceManager) {
		super(referenceType, referenceManager);
	}

	/**
	 * Each call yields a distinct empty instance; nothing is pooled or reused here.
	 */
	@Override
	public CmdbHostReference createNewEntry() {
		return new CmdbHostReference();
	}

	public SerializationCache.CacheElementType getCacheType() {
		return SerializationCache.CacheElementType.CmdbHostReferenceCache;
	}
}
