package com.dynatrace.diagnostics.sdk.memento;

/**
 *
 * StatefulObject Interface
 * An Object whose state can be saved to and restored from a memento
 *
 */
public interface StatefulObjectInterface extends Cloneable
{
	/**
	 * Defines the UUID field for classes
	 * <br>
	 */
	public static final String ATTRIBUTE_UUID = "uuid";

	/**
	 *
	 * Stores the state of this object into the given memento.
	 *
	 * @param memento the memento to store the state in
	 * @param cache the cache used while saving
	 */
	public void saveState(MementoInterface memento, MementoCacheInterface cache);

	/**
	 * Restores the state of this object from the given memento
	 *
	 * @param memento The memento stored during saveState
	 * @param cache the cache used while restoring
	 */
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache)  throws IllegalArgumentException;

	/**
	 * Returns the Type Identifier for this Memento
	 *
	 * @return The memento type id
	 */
	public String getMementoTypeId();


}
