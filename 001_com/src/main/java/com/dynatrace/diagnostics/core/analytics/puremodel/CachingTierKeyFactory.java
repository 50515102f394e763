/*
 * Interns tier keys. Each requested key is built, then looked up in a bounded LRU map, so equal
 * keys resolve to one shared instance while it stays cached. The cache size comes from a debug
 * property with default 5000. Once the map is full, least recently used entries are evicted, and a
 * later equal key becomes the new shared instance.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;

import java.util.Map;

import org.apache.commons.collections4.map.LRUMap;

public class CachingTierKeyFactory implements TierKeyFactory {
	
	private static final IntegerDebugProperty cacheSizeProperty =
			DebugFlagUtils.getIntegerProperty(
					"com.dynatrace.diagnostics.core.analytics.puremodel.tierCacheSize", 5000);

	private final Map<TierKey, TierKey> cache = new LRUMap(cacheSizeProperty.getValue());

	@Override
	public TierKey createTierKey(String name, String groupName,
			String hostName, TierType type) {
		return createTierKey(name, groupName, hostName, false, type);
	}

	@Override
	public TierKey createTierKey(String name, String groupName, String hostName,
			boolean aggregated, TierType type) {
		return getCachedTierKey(new TierKey(name, groupName, hostName, aggregated,
				type));
	}
	
	public TierKey getCachedTierKey(TierKey key) {
		TierKey cached = cache.get(key);
		if (cached == null) {
			cached = key;
			// The key maps to itself, so the map works as an interning set.
			cache.put(cached, cached);
		}
		return cached;
	}

	public long size() {
		return cache.size();
	}

}
