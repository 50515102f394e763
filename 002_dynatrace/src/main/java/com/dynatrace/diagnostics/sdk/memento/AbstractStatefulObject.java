package com.dynatrace.diagnostics.sdk.memento;

import com.dynatrace.diagnostics.sdk.core.Copyable;
import com.dynatrace.diagnostics.util.modern.Version;

/**
 * Base of stateful objects: saving and restoring through a {@link MementoBuilder} and a
 * {@link StatefulObjectBuilder}, and copying through a memento.
 * <br>
 * A memento is restored only if its type is the object's memento type; callers that store a
 * child under another caption set the type back before restoring.
 */
public abstract class AbstractStatefulObject implements StatefulObjectInterface, Copyable {

	/** How many restores from mementos run on this thread, one within the other. */
	private static final ThreadLocal<int[]> RESTORE_DEPTH = ThreadLocal.withInitial(() -> new int[1]);

	/** Whether this thread restores a state from a memento: what it changes meanwhile is no edit. */
	public static boolean isRestoring() {
		return RESTORE_DEPTH.get()[0] > 0;
	}

	/** Runs the restore with {@link #isRestoring()} holding meanwhile. */
	static void restoring(Runnable restore) {
		int[] depth = RESTORE_DEPTH.get();
		depth[0]++;
		try {
			restore.run();
		} finally {
			depth[0]--;
		}
	}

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
		if (typeId != null && !isExpectedMementoType(typeId, memento.getType(), memento.getVersion())) {
			throw new IllegalArgumentException("memento of type " + memento.getType() + " cannot restore " + typeId);
		}
		restoring(() -> restoreValidatedState(memento, cache));
	}

	/**
	 * @param name the memento type of this object
	 * @param type the type of the memento to restore
	 * @param version the data version of that memento (the current one for mementos built at runtime)
	 * @return true if this object restores mementos of that type; by default only of its own
	 */
	protected boolean isExpectedMementoType(String name, String type, Version version) {
		return name.equals(type);
	}

	/**
	 * Restores the state from a memento whose type has been checked.
	 */
	protected abstract void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache);

	/**
	 * Creates the empty instance that {@link #copy()} restores: by default a new instance made
	 * by the class's constructor without arguments. Subclasses without one override this.
	 *
	 * @throws UnsupportedOperationException if no instance can be made
	 */
	protected AbstractStatefulObject createInstanceForCopy() {
		try {
			java.lang.reflect.Constructor<? extends AbstractStatefulObject> constructor = getClass().getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new UnsupportedOperationException("copy not supported for " + getClass().getName(), e);
		}
	}

	/**
	 * Copies this object by saving its state and restoring it into a new instance.
	 */
	public AbstractStatefulObject copy() throws ObjectCopyException {
		try {
			AbstractStatefulObject copy = createInstanceForCopy();
			copy.restoreState(saveState());
			return copy;
		} catch (RuntimeException e) {
			throw new ObjectCopyException(e, "copy of " + getClass().getName() + " failed");
		}
	}

	/**
	 * Takes over the saved state of the other object, which has the same memento type.
	 */
	public void copyStateFrom(AbstractStatefulObject other) {
		restoreState(other.saveState());
	}

	/**
	 * A copy through the saved state.
	 */
	@Override
	public Copyable deepCopy() throws ObjectCopyException {
		return copy();
	}

	/**
	 * A field by field copy.
	 */
	@Override
	public Copyable shallowCopy() throws ObjectCopyException {
		return clone();
	}

	/**
	 * Whether both objects are null, or save the same state.
	 */
	public static boolean areEqual(StatefulObjectInterface first, StatefulObjectInterface second) {
		if (first == second) {
			return true;
		}
		if (first == null || second == null) {
			return false;
		}
		return MementoBuilder.saveState(first, new MementoBuilder(false)).equals(MementoBuilder.saveState(second, new MementoBuilder(false)));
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
