package com.dynatrace.diagnostics.sdk.memento;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Saves the state of stateful objects into {@link GenericMemento}s.
 * <br>
 * With pooling on, an object saved a second time through {@link #saveObjectState} yields the
 * memento made the first time.
 */
public class MementoBuilder extends DefaultAttributeable implements MementoCacheInterface {

	private final boolean pooling;
	private final Map<StatefulObjectInterface, MementoInterface> savedObjects;

	public MementoBuilder(final boolean pooling) {
		this.pooling = pooling;
		this.savedObjects = pooling ? new IdentityHashMap<StatefulObjectInterface, MementoInterface>() : null;
	}

	/**
	 * Saves the state of the object into a new memento, using a new pooling builder.
	 */
	public static MementoInterface saveState(final StatefulObjectInterface sobj) {
		return saveState(sobj, new MementoBuilder(true));
	}

	/**
	 * Saves the state of the object into a new memento, using the given builder.
	 */
	public static MementoInterface saveState(final StatefulObjectInterface sobj, final MementoBuilder builder) {
		if (sobj == null) {
			return null;
		}
		return builder.saveObjectState(sobj);
	}

	@Override
	public MementoInterface saveObjectState(final StatefulObjectInterface sobj) {
		if (pooling) {
			MementoInterface saved = savedObjects.get(sobj);
			if (saved != null) {
				return saved;
			}
		}
		MementoInterface memento = new GenericMemento(sobj.getMementoTypeId());
		if (pooling) {
			savedObjects.put(sobj, memento);
		}
		sobj.saveState(memento, this);
		return memento;
	}

	@Override
	public MementoInterface saveObjectState(final StatefulObjectInterface sobj, final String caption) {
		return saveObjectState(sobj, caption, true);
	}

	/**
	 * A memento typed caption is always saved afresh: its type differs from the one a pooled
	 * memento keeps.
	 */
	@Override
	public MementoInterface saveObjectState(final StatefulObjectInterface sobj, final String caption, final boolean uncached) {
		return newMemento(sobj, caption);
	}

	private MementoInterface newMemento(final StatefulObjectInterface sobj, final String type) {
		MementoInterface memento = new GenericMemento(type);
		sobj.saveState(memento, this);
		return memento;
	}

	@Override
	public MementoInterface addMementoChild(final MementoInterface parent, final StatefulObjectInterface sobj) {
		if (sobj == null) {
			return null;
		}
		MementoInterface child = saveObjectState(sobj);
		parent.addChild(child);
		return child;
	}

	@Override
	public MementoInterface addMementoChild(final MementoInterface parent, final StatefulObjectInterface sobj, final String caption) {
		if (sobj == null) {
			return null;
		}
		// saved fresh: the caption replaces the type, which a pooled memento must keep
		MementoInterface child = newMemento(sobj, caption);
		parent.addChild(child);
		return child;
	}

	@Override
	public MementoInterface addVolatileChild(final MementoInterface parent, final StatefulObjectInterface sobj) {
		if (sobj == null) {
			return null;
		}
		MementoInterface child = newMemento(sobj, sobj.getMementoTypeId());
		child.setVolatile(true);
		parent.addChild(child);
		return child;
	}

	/**
	 * The plain builder keeps no runtime mementos: the object is saved as a regular child.
	 */
	@Override
	public void addRuntimeMementoChild(final MementoInterface parent, final StatefulObjectInterface sobj) {
		addMementoChild(parent, sobj);
	}

	@Override
	public void addRuntimeMementoChild(final MementoInterface parent, final StatefulObjectInterface sobj, final String caption) {
		addMementoChild(parent, sobj, caption);
	}

	/**
	 * The plain builder keeps no runtime mementos.
	 *
	 * @see RuntimeMementoBuilder
	 */
	@Override
	public void addRuntimeMemento(final Class<?> paste, final StatefulObjectInterface persist) {
		// no runtime section in plain mementos
	}
}
