/*
 * Interns IDs: get returns the stored instance equal to the key, or else the subclass put's
 * result.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.analysis.utils;

import java.util.HashMap;

public abstract class IDCache<T> {
	protected HashMap<T, T> cache = new HashMap<T, T>();

	protected abstract T put(T id);

	public T get(T id) {
		T cid = cache.get(id);
		if (cid == null) {
			cid = put(id);
		}
		return cid;
	}

}
