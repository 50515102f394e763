/*
 * Checks that when the collector clears and enqueues the entry of a value that was already
 * replaced, the map keeps the key's newer mapping rather than dropping the key.
 */
package com.dynatrace.diagnostics.util.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class WeakEntryMapTest {

	@Test
	void collectedOldValueKeepsTheNewMappingOfItsKey() {
		Map<String, WeakEntryMap.Entry<String, Object>> internal = new HashMap<String, WeakEntryMap.Entry<String, Object>>();
		WeakEntryMap<String, Object> map = new WeakEntryMap<String, Object>(internal);
		map.put("key", new Object());
		// The first entry is held so the test can clear and enqueue it by hand after the key is
		// remapped.
		WeakEntryMap.Entry<String, Object> first = internal.get("key");
		Object second = new Object();
		map.put("key", second);

		// what the collector does when the first value is collected
		first.clear();
		first.enqueue();

		assertEquals(second, map.get("key"));
	}
}
