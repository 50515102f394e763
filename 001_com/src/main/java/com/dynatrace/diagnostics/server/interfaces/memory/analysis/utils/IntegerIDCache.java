/*
 * Stores each Integer as its own canonical instance and returns it.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.analysis.utils;

public class IntegerIDCache extends IDCache<Integer> {

	@Override
	protected Integer put(Integer id) {
		cache.put(id, id);
		return id;
	}
}
