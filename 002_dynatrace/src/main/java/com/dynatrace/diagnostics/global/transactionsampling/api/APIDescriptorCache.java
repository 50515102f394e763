package com.dynatrace.diagnostics.global.transactionsampling.api;

/**
 * Interns {@link APIDescriptor}s by equality.
 */
interface APIDescriptorCache {

	/** @return the cached descriptor equal to the given one, or null */
	APIDescriptor get(APIDescriptor descriptor);

	/** @return the cached descriptor equal to the given one, or the given one after it was cached */
	APIDescriptor cache(APIDescriptor descriptor);

	void clear();
}
