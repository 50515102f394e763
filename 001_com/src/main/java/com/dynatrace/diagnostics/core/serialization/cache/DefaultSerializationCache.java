package com.dynatrace.diagnostics.core.serialization.cache;

/**
 * A {@link SerializationCache} whose written objects are their own keys and whose read objects
 * are found by their reference number.
 */
public abstract class DefaultSerializationCache<CachedType> extends SerializationCache<CachedType, CachedType, Integer> {

	public DefaultSerializationCache(ReferenceType referenceType) {
		super(referenceType);
	}

	public DefaultSerializationCache(ReferenceType referenceType, CacheType type) {
		super(referenceType, type);
	}

	public DefaultSerializationCache(ReferenceType referenceType, CacheType type, int maxSize) {
		super(referenceType, type, maxSize);
	}
}
