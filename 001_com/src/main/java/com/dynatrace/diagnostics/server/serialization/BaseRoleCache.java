/*
 * Serialization cache for BaseRole objects, built on the default cache with the given reference
 * type. Its createNewEntry always returns null, so no blank role is prepared, and it reports the
 * BaseRoleCache element type.
 */
package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.serialization.cache.DefaultSerializationCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.server.shared.security.BaseRole;

public class BaseRoleCache extends DefaultSerializationCache<BaseRole> {

	public BaseRoleCache(SerializationCache.ReferenceType referenceType) {
		super(referenceType);
	}

	@Override
	public BaseRole createNewEntry() {
		return null;
	}

	public SerializationCache.CacheElementType getCacheType() {
		return SerializationCache.CacheElementType.BaseRoleCache;
	}
}
