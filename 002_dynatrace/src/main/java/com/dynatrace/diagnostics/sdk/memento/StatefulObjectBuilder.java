package com.dynatrace.diagnostics.sdk.memento;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 *
 * ObjectBuilder (Builder)
 * <br>
 * Restores the state of objects from mementos, optionally reusing objects already restored
 * from the same memento, and gives access to the attributes of an {@link Attributeable}.
 *
 */
public class StatefulObjectBuilder implements StatefulObjectCacheInterface {

	protected static Logger log = Logger.getLogger(StatefulObjectBuilder.class.getName());

	/**
	 * Both maps exist only when caching is on. Otherwise they stay null and are never read.
	 */
	private Map<MementoInterface, StatefulObjectInterface> objectsByMemento;
	private Map<StatefulObjectInterface, Integer> referenceCounts;
	private Attributeable attributeable;
	private boolean caching = true;

	StatefulObjectBuilder(final boolean isCaching)
	{
		// The flag must be set before clearCache, which does nothing when caching is off.
		caching = isCaching;
		clearCache();
	}

	@Override
	public void clearCache()
	{
		if (!caching) {
			return;
		}
		objectsByMemento = new IdentityHashMap<MementoInterface, StatefulObjectInterface>();
		referenceCounts = new HashMap<StatefulObjectInterface, Integer>();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends StatefulObjectInterface> T restoreObjectState(final MementoInterface memento, final T sobj)
	{
		if (caching) {
			StatefulObjectInterface restoredObject;
			restoredObject = objectsByMemento.get(memento);

			// Reuse objects that we restored before.
			if (restoredObject != null) {
				Integer oldCount = referenceCounts.get(restoredObject);
				Integer newCount = 1;
				if (oldCount == null) {
					newCount = 1;
				} else {
					newCount = (int) oldCount + 1;
				}
				referenceCounts.put(restoredObject, newCount);
				// The earlier object is returned and sobj is left unrestored, so callers must use
				// the return value. Counts start at the first reuse: one restore plus two reuses
				// gives 2.
				return (T) restoredObject;
			}
			// Registered before restoreState runs. A reference back to this memento during the
			// restore gets the same, still partial, object instead of recursing.
			objectsByMemento.put(memento, sobj);
		}
		AbstractStatefulObject.restoring(() -> sobj.restoreState(memento, this));
		return sobj;
	}

	/**
	 * Restores an object using a default Attributeable
	 *
	 * @param memento
	 * @param sobj
	 */
	public static void restoreState(final MementoInterface memento, final StatefulObjectInterface sobj) {
		restoreState(memento, sobj, null);
	}

	/**
	 *
	 * Restores a StatefulObjectInterface using the given Attributeable, or a default one if none is given.
	 *
	 * @param memento
	 * @param sobj
	 * @param attributeable
	 */
	public static void restoreState(final MementoInterface memento, final StatefulObjectInterface sobj, final Attributeable attributeable)
	{
		internalRestoreState(memento, sobj, true, attributeable);
	}

	protected static void restoreStateUncached(final MementoInterface memento, final StatefulObjectInterface sobj)
	{
		restoreStateUncached(memento, sobj, null);
	}

	protected static void restoreStateUncached(final MementoInterface memento, final StatefulObjectInterface sobj, final Attributeable attributeable)
	{
		internalRestoreState(memento, sobj, false, attributeable);
	}

	protected static <T, A extends T> void internalRestoreState(final MementoInterface memento, final StatefulObjectInterface sobj, final boolean pooling, final Attributeable attributeable)
	{
		// The pooling flag becomes the caching flag of the new builder.
		StatefulObjectBuilder builder = new StatefulObjectBuilder(pooling);
		Attributeable attributeableToUse = attributeable != null ? attributeable : createDefaultAttributeable();
		builder.setAttributeable(attributeableToUse);
		builder.restoreObjectState(memento, sobj);
	}

	@Override
	public <T> T getAttribute(final Class<T> elementType)
	{
		// setAttributeable must have been called first, otherwise this throws
		// NullPointerException.
		return attributeable.getAttribute(elementType);
	}

	@Override
	public <T> void setAttribute(final Class<T> elementType, final T attribute)
	{
		attributeable.setAttribute(elementType, attribute);
	}

	@Override
	public <T> void removeAttribute(final Class<T> elementType)
	{
		attributeable.removeAttribute(elementType);
	}

	/**
	 * {@inheritDoc}
	 *
	 * The default StatefulObjectBuilder does not support Runtime Attributes
	 *
	 * @see RuntimeStatefulObjectBuilder
	 *
	 */
	@Override
	public <C extends StatefulObjectInterface, T extends MementoResolver<C>> T getRuntimeAttribute(final Class<C> elementType) {
		// Always null: no runtime attributes here.
		return null;
	}

	/**
	 *
	 * Creates a default attributeable for this builder
	 *
	 */
	public static Attributeable createDefaultAttributeable()
	{
		return new DefaultAttributeable();
	}

	protected void setAttributeable(final Attributeable a)
	{
		this.attributeable = a;
	}
}
