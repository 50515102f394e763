/*
 * Stores each Long as its own canonical instance and returns it.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.analysis.utils;

public class LongIDCache extends IDCache<Long> {

	@Override
	protected Long put(Long id) {
		cache.put(id, id);
		return id;
	}
}
