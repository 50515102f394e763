/*
 * Binds the generic reference object cache to CmdbSiteReference, reporting the
 * CmdbSiteReferenceCache element type and creating empty references when the base cache asks for a
 * new entry.
 */
package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.serialization.cache.ReferenceObjectCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbSiteReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;

public class CmdbSiteReferenceCache extends ReferenceObjectCache<CmdbSiteReference> {

	public CmdbSiteReferenceCache(SerializationCache.ReferenceType referenceType, ReferenceManagerInterface referenceManager) {
		super(referenceType, referenceManager);
	}

	/**
	 * Each call yields a distinct empty instance; nothing is pooled or reused here.
	 */
	@Override
	public CmdbSiteReference createNewEntry() {
		return new CmdbSiteReference();
	}

	public SerializationCache.CacheElementType getCacheType() {
		return SerializationCache.CacheElementType.CmdbSiteReferenceCache;
	}
}
