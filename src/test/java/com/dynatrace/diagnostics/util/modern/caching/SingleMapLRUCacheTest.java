/*
 * Checks that putting an already cached key again refreshes its timestamp, so a later put beyond
 * capacity evicts the other key.
 */
package com.dynatrace.diagnostics.util.modern.caching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class SingleMapLRUCacheTest {

	@Test
	void putOfCachedKeyMakesItMostRecentlyUsed() {
		final long[] now = { 1 };
		SingleMapLRUCache<String, String> cache = new SingleMapLRUCache<String, String>(2);
		cache.setTimestampProvider(() -> now[0]);

		cache.put("a", "1");
		now[0] = 2;
		cache.put("b", "2");
		now[0] = 3;
		cache.put("a", "3");
		now[0] = 4;
		// This is a third key in a cache of two: b, stamped 2, is older than a, which was
		// restamped 3, so b is evicted.
		cache.put("c", "4");

		assertEquals("3", cache.get("a"));
		assertNull(cache.get("b"));
	}
}
