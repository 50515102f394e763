package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.serialization.cache.ReferenceObjectCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

/**
 * Cache for {@link RuleConfigReference} objects.<br>
 * <br>
 * Use this cache to create new {@link RuleConfigReference} entries.
 */
public class RuleConfigReferenceCache extends ReferenceObjectCache<RuleConfigReference> {

	/**
	 * Creates an {@link ReferenceObjectCache} with the specified check type.
	 */
	public RuleConfigReferenceCache(final SerializationCache.ReferenceType checkType) {
		super(checkType);
	}
	
	/**
	 * Same as the one-argument form, but also hands a reference manager to ReferenceObjectCache.
	 */
	public RuleConfigReferenceCache(final SerializationCache.ReferenceType checkType, final ReferenceManagerInterface referenceManager) {
		super(checkType, referenceManager);
	}
	
	@Override
	public RuleConfigReference createNewEntry() {
		// Each call returns a new RuleConfigReference built with its no-argument constructor.
		return new RuleConfigReference();
	}

	public SerializationCache.CacheElementType getCacheType() {
		// Identifies this cache to the serialization layer as the rule config reference cache.
		return SerializationCache.CacheElementType.RuleConfigReferenceCache;
	}
}
