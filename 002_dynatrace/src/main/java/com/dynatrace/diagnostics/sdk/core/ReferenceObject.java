package com.dynatrace.diagnostics.sdk.core;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

/**
 * Base of the reference objects: a key id, a runtime id, a revision and the data object.
 * <br>
 * The memento holds the key id and revision; the data object, if it is stateful, is a child
 * memento of the type its own {@link StatefulObjectInterface#getMementoTypeId()} names.
 * Two references are equal when they are of the same class and have the same key id.
 *
 * @param <T> the type of the data object
 */
public abstract class ReferenceObject<T> extends AbstractStatefulObject implements ReferenceObjectInterface<T> {

	private static final String KEY_ID_KEY = "keyid";
	private static final String REVISION_KEY = "revision";

	private String keyId;
	private int runtimeId;
	private UUID revision = UUID.randomUUID();
	private boolean dirty;
	private T dataObject;

	protected ReferenceObject() {
	}

	protected ReferenceObject(String keyId, T dataObject) {
		this.keyId = keyId;
		this.dataObject = dataObject;
	}

	/**
	 * Creates the empty data object that is restored from the given reference memento.
	 *
	 * @param memento the memento of this reference
	 */
	protected abstract T createDataObjectInstance(MementoInterface memento);

	@Override
	public String getKeyId() {
		return keyId;
	}

	@Override
	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	@Override
	public int getRuntimeId() {
		return runtimeId;
	}

	@Override
	public void setRuntimeId(int runtimeId) {
		this.runtimeId = runtimeId;
	}

	@Override
	public UUID getRevision() {
		return revision;
	}

	@Override
	public void setRevision(UUID revision) {
		this.revision = revision;
	}

	@Override
	public void changeRevision() {
		this.revision = UUID.randomUUID();
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	@Override
	public T getDataObjectReadOnly() {
		return dataObject;
	}

	/**
	 * @return the data object, ready to be read
	 */
	public T getPreparedDataObject() {
		return getDataObjectReadOnly();
	}

	@Override
	@SuppressWarnings("unchecked")
	public T getNewDataObjectForModification() {
		if (dataObject == null) {
			return null;
		}
		try {
			if (dataObject instanceof Copyable) {
				return (T) ((Copyable) dataObject).deepCopy();
			}
			if (dataObject instanceof AbstractStatefulObject) {
				return (T) ((AbstractStatefulObject) dataObject).copy();
			}
		} catch (ObjectCopyException e) {
			throw new IllegalStateException("data object of '" + keyId + "' cannot be copied", e);
		}
		throw new UnsupportedOperationException("data object of '" + keyId + "' cannot be copied: " + dataObject.getClass().getName());
	}

	@Override
	public void commitNewDataObject(T newObject) {
		this.dataObject = newObject;
		changeRevision();
		this.dirty = true;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void commitNewDataObjectUntyped(Object newObject) {
		commitNewDataObject((T) newObject);
	}

	/**
	 * @return <code>null</code>: references of this kind are not renamed through a
	 *         {@link ReferenceObjectRenameRequest}; the kinds that are override this
	 */
	@Override
	public ReferenceObjectInterface.ReferenceObjectType getReferenceObjectType() {
		return null;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(KEY_ID_KEY, keyId);
		memento.putUUID(REVISION_KEY, revision);
		if (dataObject instanceof StatefulObjectInterface) {
			cache.addMementoChild(memento, (StatefulObjectInterface) dataObject);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		keyId = memento.getString(KEY_ID_KEY, null);
		revision = memento.getUUID(REVISION_KEY, revision);
		T instance = createDataObjectInstance(memento);
		if (instance instanceof StatefulObjectInterface) {
			MementoInterface child = memento.getChild(((StatefulObjectInterface) instance).getMementoTypeId());
			if (child != null) {
				// a memento restored before gives the object restored then
				@SuppressWarnings("unchecked")
				T restored = (T) cache.restoreObjectState(child, (StatefulObjectInterface) instance);
				dataObject = restored;
			}
		}
	}

	/**
	 * A shallow copy: the copy shares the data object.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ReferenceObject<T> clone() {
		return (ReferenceObject<T>) super.clone();
	}

	/**
	 * @return the keys of other objects this reference also depends on for its identity, null when
	 *         none
	 */
	public String[] getForeignKeys() {
		return null;
	}

	protected boolean compareForeignKeys(ReferenceObject<?> other) {
		return Arrays.equals(getForeignKeys(), other.getForeignKeys());
	}

	protected int hashCodeWithForeignKeys() {
		return Arrays.hashCode(getForeignKeys());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		return Objects.equals(keyId, ((ReferenceObject<?>) obj).keyId);
	}

	@Override
	public int hashCode() {
		return keyId == null ? 0 : keyId.hashCode();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + keyId + "]";
	}
}
