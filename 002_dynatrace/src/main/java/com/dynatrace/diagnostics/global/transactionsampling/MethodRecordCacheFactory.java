/*
 * Holds one process-wide cache of method records, backed by a ConcurrentHashMap with initial
 * capacity 20,000; cache passes each record to the inherited WeakCache add and returns its result.
 */
package com.dynatrace.diagnostics.global.transactionsampling;

import com.dynatrace.diagnostics.util.modern.WeakCache;

import java.util.concurrent.ConcurrentHashMap;

public class MethodRecordCacheFactory {
	public static final MethodRecordCache CACHE = create(20_000);

	private static MethodRecordCache create(int sizeInit) {
		return new MyMethodRecordCache(sizeInit);
	}

	private static class MyMethodRecordCache extends WeakCache<MethodRecord> implements MethodRecordCache{
		private MyMethodRecordCache(int sizeInit) {
			super(new ConcurrentHashMap(sizeInit));
		}

		public MethodRecord cache(MethodRecord mr) {
			return add(mr);
		}
	}
}
