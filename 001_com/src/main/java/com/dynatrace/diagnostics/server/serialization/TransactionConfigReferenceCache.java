package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.serialization.cache.ReferenceObjectCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;

/**
 * Cache for {@link TransactionConfigReference} objects.<br>
 * <br>
 * Use this cache to create new entries
 */
public class TransactionConfigReferenceCache extends ReferenceObjectCache<TransactionConfigReference> {

	/**
	 * Creates an {@link ReferenceObjectCache} with the specified check type.
	 */
	public TransactionConfigReferenceCache(SerializationCache.ReferenceType checkType) {
		super(checkType);
	}
	
	/**
	 * Same as the one-argument form, but also hands a reference manager to ReferenceObjectCache.
	 */
	public TransactionConfigReferenceCache(final SerializationCache.ReferenceType checkType, final ReferenceManagerInterface referenceManager) {
		super(checkType, referenceManager);
	}
	
	@Override
	public TransactionConfigReference createNewEntry() {
		// Each call returns a new TransactionConfigReference built with its no-argument
		// constructor.
		return new TransactionConfigReference();
	}

	public SerializationCache.CacheElementType getCacheType() {
		// Identifies this cache to the serialization layer as the transaction config reference
		// cache.
		return SerializationCache.CacheElementType.TransactionConfigReferenceCache;
	}
}
