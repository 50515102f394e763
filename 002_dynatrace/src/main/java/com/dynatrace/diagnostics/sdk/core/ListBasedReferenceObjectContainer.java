package com.dynatrace.diagnostics.sdk.core;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A reference container that keeps its references in a list, in the order they were added.
 * <br>
 * Its memento holds one child per reference; on restore, each child of the type of a new
 * instance from {@link #createReferenceObjectInstance(MementoInterface)} becomes a reference.
 *
 * @param <T> the type of the references
 */
public abstract class ListBasedReferenceObjectContainer<T extends ReferenceObjectInterface> extends ReferenceObjectContainer<T> {

	private List<T> references = new ArrayList<T>();

	/**
	 * @return an empty reference to restore from a child of the given container memento
	 */
	protected abstract T createReferenceObjectInstance(MementoInterface parentMemento);

	@Override
	public T get(String keyId) {
		for (T reference : references) {
			if (keyId == null ? reference.getKeyId() == null : keyId.equals(reference.getKeyId())) {
				return reference;
			}
		}
		return null;
	}

	@Override
	public boolean add(T reference) {
		return references.add(reference);
	}

	/** Adds the reference and leaves the revision of the container as it is. */
	public void addWithoutRevisionChange(T reference) {
		references.add(reference);
	}

	@Override
	public boolean remove(Object reference) {
		return references.remove(reference);
	}

	@Override
	public int size() {
		return references.size();
	}

	@Override
	public Iterator<T> iterator() {
		return references.iterator();
	}

	public boolean isEmpty() {
		return references.isEmpty();
	}

	public boolean contains(Object o) {
		return references.contains(o);
	}

	public Object[] toArray() {
		return references.toArray();
	}

	public <A> A[] toArray(A[] a) {
		return references.toArray(a);
	}

	public boolean containsAll(Collection<?> c) {
		return references.containsAll(c);
	}

	public boolean addAll(Collection<? extends T> c) {
		return references.addAll(c);
	}

	public boolean removeAll(Collection<?> c) {
		return references.removeAll(c);
	}

	public boolean retainAll(Collection<?> c) {
		return references.retainAll(c);
	}

	public void clear() {
		references.clear();
	}

	/**
	 * Adds the memento of the given reference to the container memento.
	 */
	protected void saveReference(MementoInterface parentMemento, MementoCacheInterface cache, T object) {
		cache.addMementoChild(parentMemento, object);
	}

	/**
	 * @return the reference restored from the given child memento
	 */
	protected T restoreReference(MementoInterface parentMemento, T reference, StatefulObjectCacheInterface cache) {
		return cache.restoreObjectState(parentMemento, reference);
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		for (T reference : references) {
			saveReference(memento, cache, reference);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		List<T> restored = new ArrayList<T>();
		for (MementoInterface child : memento.getChildren()) {
			T reference = createReferenceObjectInstance(memento);
			if (reference.getMementoTypeId().equals(child.getType())) {
				restored.add(restoreReference(child, reference, cache));
			}
		}
		references = restored;
	}

	/**
	 * The copy has its own list holding the same references.
	 */
	@Override
	public ListBasedReferenceObjectContainer<T> clone() {
		ListBasedReferenceObjectContainer<T> c = (ListBasedReferenceObjectContainer<T>) super.clone();
		c.references = new ArrayList<T>(references);
		return c;
	}
}
