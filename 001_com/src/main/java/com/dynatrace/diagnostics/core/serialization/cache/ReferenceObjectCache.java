package com.dynatrace.diagnostics.core.serialization.cache;

import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * A cache of reference objects: each is written once per stream, and again under a new number once its
 * revision has changed, so that the reading side gets the changed object; the reading side can look the
 * objects read up in its reference manager, where it has one.
 */
public abstract class ReferenceObjectCache<CachedType> extends DefaultSerializationCache<CachedType> {

	private final ReferenceManagerInterface referenceManager;

	/** written reference object -> its revision when it was written */
	private final Map<Object, UUID> emittedRevisions = new HashMap<Object, UUID>();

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

	/** -1 also for a reference object whose revision changed since it was written. */
	@Override
	public synchronized int getEmitReference(CachedType object) {
		if (object instanceof ReferenceObjectInterface
				&& !Objects.equals(emittedRevisions.get(object), ((ReferenceObjectInterface<?>) object).getRevision())) {
			return -1;
		}
		return super.getEmitReference(object);
	}

	@Override
	public synchronized int addEmitted(CachedType object) {
		int reference = super.addEmitted(object);
		if (reference >= 0 && object instanceof ReferenceObjectInterface) {
			emittedRevisions.put(object, ((ReferenceObjectInterface<?>) object).getRevision());
		}
		return reference;
	}

	@Override
	public synchronized void clear() {
		super.clear();
		emittedRevisions.clear();
	}
}
