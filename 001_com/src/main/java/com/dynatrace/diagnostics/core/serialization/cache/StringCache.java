package com.dynatrace.diagnostics.core.serialization.cache;

/**
 * The strings a stream writes only once (by equality), up to a number of strings; the strings
 * beyond it are written in full each time.
 */
public class StringCache extends DefaultSerializationCache<String> {

	public StringCache(ReferenceType referenceType, int maxSize) {
		super(referenceType, CacheType.EQUALITY, maxSize);
	}

	@Override
	public CacheElementType getCacheType() {
		return CacheElementType.StringCache;
	}
}
