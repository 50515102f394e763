package com.dynatrace.diagnostics.sdk.memento;

/**
 * Base of stateful objects: saving and restoring through a {@link MementoBuilder} and a
 * {@link StatefulObjectBuilder}, and copying through a memento.
 * <br>
 * A memento is restored only if its type is the object's memento type; callers that store a
 * child under another caption set the type back before restoring.
 */
public abstract class AbstractStatefulObject implements StatefulObjectInterface {

	/**
	 * Saves the state of this object into a new memento.
	 */
	public MementoInterface saveState() {
		return MementoBuilder.saveState(this);
	}

	/**
	 * Restores the state of this object from the memento.
	 */
	public void restoreState(MementoInterface memento) {
		StatefulObjectBuilder.restoreState(memento, this);
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		if (memento == null) {
			throw new IllegalArgumentException("no memento to restore " + getClass().getName() + " from");
		}
		String typeId = getMementoTypeId();
		if (typeId != null && !typeId.equals(memento.getType())) {
			throw new IllegalArgumentException("memento of type " + memento.getType() + " cannot restore " + typeId);
		}
		restoreValidatedState(memento, cache);
	}

	/**
	 * Restores the state from a memento whose type has been checked.
	 */
	protected abstract void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache);

	/**
	 * Creates the empty instance that {@link #copy()} restores; subclasses that can be copied
	 * return a new instance of their own class.
	 *
	 * @throws ObjectCopyException if the class cannot be copied
	 */
	protected AbstractStatefulObject createInstanceForCopy() throws ObjectCopyException {
		throw new ObjectCopyException(new UnsupportedOperationException(), "copy not supported for " + getClass().getName());
	}

	/**
	 * Copies this object by saving its state and restoring it into a new instance.
	 */
	public AbstractStatefulObject copy() throws ObjectCopyException {
		AbstractStatefulObject copy = createInstanceForCopy();
		try {
			copy.restoreState(saveState());
		} catch (RuntimeException e) {
			throw new ObjectCopyException(e, "copy of " + getClass().getName() + " failed");
		}
		return copy;
	}

	/**
	 * Field by field copy.
	 */
	@Override
	public AbstractStatefulObject clone() {
		try {
			return (AbstractStatefulObject) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
