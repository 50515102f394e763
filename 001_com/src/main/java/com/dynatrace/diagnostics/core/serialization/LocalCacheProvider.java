package com.dynatrace.diagnostics.core.serialization;

import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.Collection;

/**
 * Makes the caches of one stream, fresh for every stream, for the protocol version the stream
 * speaks.
 */
public interface LocalCacheProvider {

	Collection<SerializationCache<?, ?, ?>> getLocalCaches(Version version);
}
