package com.dynatrace.diagnostics.sdk.core;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;

import java.util.Iterator;
import java.util.UUID;

/**
 * A stateful collection of reference objects, found by their key ids, with a revision of its own.
 *
 * @param <T> the type of the references
 */
public abstract class ReferenceObjectContainer<T extends ReferenceObjectInterface> extends AbstractStatefulObject implements Iterable<T> {

	private UUID revision = UUID.randomUUID();

	/**
	 * @return the reference with the given key id, <code>null</code> if none
	 */
	public abstract T get(String keyId);

	public abstract boolean add(T reference);

	public abstract boolean remove(Object reference);

	public abstract int size();

	/**
	 * @return an iterator over the references
	 */
	public Iterator<T> referenceIterator() {
		return iterator();
	}

	public UUID getRevision() {
		return revision;
	}

	public void setRevision(UUID revision) {
		this.revision = revision;
	}

	@Override
	public ReferenceObjectContainer<T> clone() {
		@SuppressWarnings("unchecked")
		ReferenceObjectContainer<T> c = (ReferenceObjectContainer<T>) super.clone();
		return c;
	}
}
