package com.dynatrace.diagnostics.global.transactionsampling;

/**
 * Interns {@link MethodRecord}s: equal records share one instance.
 */
public interface MethodRecordCache {

	/**
	 * @return the cached record equal to the given one, or the given one after it was cached
	 */
	MethodRecord cache(MethodRecord mr);
}
