package com.dynatrace.diagnostics.sdk.memento;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 *
 * A RuntimeMementoBuilder keeps track of all saved mementos for runtime specific classes.
 *
 * <pre>
 * The resulting memento has the following structure:
 *
 * mementoparent
 * +-- mementodata
 *     \-- memento of the saved object
 * +-- mementoruntime (attribute "class")    one per runtime class
 *     \-- runtime mementos of that class
 * </pre>
 */
public class RuntimeMementoBuilder extends MementoBuilder
{
	/**
	 * Filled lazily by getMementoSet and stays null until the first runtime memento is added. In
	 * that case buildMemento adds no "mementoruntime" children. Each set is a HashSet, so mementos
	 * that are equal are kept once.
	 */
	private HashMap<Class<?>, Set<MementoInterface>> mementosByClass;

	protected RuntimeMementoBuilder(final boolean pooling, final boolean caching)
	{
		super(pooling);
	}


	@Override
	public void addRuntimeMementoChild(final MementoInterface parent, final StatefulObjectInterface sobj)
	{
		addMementoChild(parent, sobj);
	}

	@Override
	public void addRuntimeMementoChild(final MementoInterface parent, final StatefulObjectInterface sobj, final String caption)
	{
		addMementoChild(parent, sobj, caption);
	}

	/**
	 * Gets the mementos for the given Class instance, creating the set if needed
	 */
	private Set<MementoInterface> getMementoSet(final Class<?> sobj)
	{
		if (mementosByClass == null) {
			mementosByClass = new HashMap<Class<?>, Set<MementoInterface>>(1);
		}
		Set<MementoInterface> mementos = mementosByClass.get(sobj);
		if (mementos == null) {
			mementos = new HashSet<MementoInterface>();
			mementosByClass.put(sobj, mementos);
		}
		return mementos;
	}

	@Override
	public void addRuntimeMemento(final Class<?> paste, final StatefulObjectInterface persist)
	{
		Set<MementoInterface> mementos = getMementoSet(paste);
		MementoInterface submemento = saveObjectState(persist);
		mementos.add(submemento);
	}

	public static MementoInterface saveState(final StatefulObjectInterface sobj, final boolean uncached)
	{
		// Pooling is always on for saves made through these helpers. The uncached flag goes to the
		// constructor's second parameter.
		return buildMemento(sobj, true, uncached);
	}

	public static MementoInterface saveState(final StatefulObjectInterface sobj)
	{
		return saveState(sobj, false);
	}

	private static MementoInterface buildMemento(final StatefulObjectInterface sobj, final boolean pooling, final boolean uncached)
	{
		RuntimeMementoBuilder builder = new RuntimeMementoBuilder(pooling, uncached);
		// The main object is saved first because that is what fills mementosByClass via
		// addRuntimeMemento. The runtime sections can only be built afterwards.
		MementoInterface parentMemento = builder.saveObjectState(sobj);

		MementoInterface rootMemento = new GenericMemento("mementoparent");
		MementoInterface mainMemento = new GenericMemento("mementodata");

		mainMemento.addChild(parentMemento);
		rootMemento.addChild(mainMemento);

		// Set the mementos
		if (builder.mementosByClass != null && builder.mementosByClass.size() > 0) {
			// Adds one "mementoruntime" child per class. Their order follows HashMap iteration, so
			// it is not fixed.
			for (Class cls : builder.mementosByClass.keySet()) {

				Set<MementoInterface> memset = builder.mementosByClass.get(cls);
				MementoInterface rtMain = new GenericMemento("mementoruntime");
				rtMain.putString("class", cls.getName());
				for (MementoInterface runtimeMemento: memset) {
					rtMain.addChild(runtimeMemento);
				}
				rootMemento.addChild(rtMain);
			}
		}
		return rootMemento;
	}

}
