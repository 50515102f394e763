package com.dynatrace.diagnostics.core.serialization;

import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Makes the caches that all connections of a cached serializers handler share. Every cache the
 * client/server streams know is made per connection (the two ends of a connection must see the
 * same objects in the same order), so the client/server streams share none.
 */
public final class GlobalCacheManager {

	private GlobalCacheManager() {
	}

	/**
	 * @return a new, modifiable collection of the shared caches of a client/server stream of the
	 *         given version; empty, as all its caches are per connection
	 */
	public static Collection<SerializationCache<?, ?, ?>> createClientServerGlobalCaches(Version protocolVersion) {
		return new ArrayList<SerializationCache<?, ?, ?>>();
	}
}
