package com.dynatrace.diagnostics.core.serialization.cache;

import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;

/**
 * A cache of reference objects: each is written once per stream; the reading side can look the
 * objects read up in its reference manager, where it has one.
 */
public abstract class ReferenceObjectCache<CachedType> extends DefaultSerializationCache<CachedType> {

	private final ReferenceManagerInterface referenceManager;

	public ReferenceObjectCache(ReferenceType referenceType) {
		this(referenceType, null);
	}

	public ReferenceObjectCache(ReferenceType referenceType, ReferenceManagerInterface referenceManager) {
		super(referenceType);
		this.referenceManager = referenceManager;
	}

	/** The reference manager of the reading side; null where there is none. */
	public ReferenceManagerInterface getReferenceManager() {
		return referenceManager;
	}
}
