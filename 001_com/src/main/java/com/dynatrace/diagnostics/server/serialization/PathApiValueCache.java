/*
 * Serialization cache for PathAPIValue elements that only fixes the reference type through the
 * base constructor and names its element type, keeping the inherited entry creation of the base
 * cache.
 */
package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.serialization.cache.DefaultSerializationCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.core.datacenter.shared.PathAPIValue;

public class PathApiValueCache extends DefaultSerializationCache<PathAPIValue> {

	public PathApiValueCache(final SerializationCache.ReferenceType type) {
		super(type);
	}

	public SerializationCache.CacheElementType getCacheType() {
		return SerializationCache.CacheElementType.PathApiValueCache;
	}

}
