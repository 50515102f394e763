package com.dynatrace.diagnostics.sdk.memento;

/**
 *
 * Restores stateful objects and gives access to attributes while restoring
 *
 */
public interface StatefulObjectCacheInterface extends Attributeable {

	/**
	 *
	 * Restores an object to the given state memento
	 *
	 */
	public <T extends StatefulObjectInterface> T restoreObjectState(MementoInterface memento, T sobj);

	/**
	 * Drops the objects remembered for reuse, so later restores of the same memento build fresh
	 * state. Builders without caching may ignore it.
	 */
	public void clearCache();

	/**
	 * Implementations which do not support Runtime Attributes, must return <b>null</b> (i.e. basic implementations)
	 *
	 */
	public <C extends StatefulObjectInterface, T extends MementoResolver<C>> T getRuntimeAttribute(final Class<C> elementType);
}
