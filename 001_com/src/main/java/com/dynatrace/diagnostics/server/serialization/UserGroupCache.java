/*
 * Serialization cache for UserGroup objects that forwards its reference type to the base cache and
 * reports the user group element type.
 */
package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.serialization.cache.DefaultSerializationCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.server.shared.security.UserGroup;

/***
 * Cache for {@link UserGroup} objects.
 */
public class UserGroupCache extends DefaultSerializationCache<UserGroup> {

	public UserGroupCache(SerializationCache.ReferenceType type) {
		super(type);
	}

	@Override
	public UserGroup createNewEntry() {
		// No UserGroup is built here; a caller asking this cache for a new entry receives null.
		return null;
	}

	public SerializationCache.CacheElementType getCacheType() {
		return SerializationCache.CacheElementType.UserGroupCache;
	}

}
