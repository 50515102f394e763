package com.dynatrace.diagnostics.sdk.memento;

/**
 * Saves stateful objects into mementos and gives access to attributes while saving.
 */
public interface MementoCacheInterface extends Attributeable {

	/** Saves the object into a new memento of its memento type */
	MementoInterface saveObjectState(StatefulObjectInterface sobj);

	/** Saves the object into a new memento typed caption */
	MementoInterface saveObjectState(StatefulObjectInterface sobj, String caption);

	/**
	 * Saves the object into a new memento typed caption.
	 *
	 * @param uncached true saves it afresh even if it was saved before
	 */
	MementoInterface saveObjectState(StatefulObjectInterface sobj, String caption, boolean uncached);

	/** Saves the object and adds its memento as child of parent */
	MementoInterface addMementoChild(MementoInterface parent, StatefulObjectInterface sobj);

	/** Saves the object and adds its memento, typed caption, as child of parent */
	MementoInterface addMementoChild(MementoInterface parent, StatefulObjectInterface sobj, String caption);

	/** Like addMementoChild, but the child is marked volatile (kept at runtime, not serialized) */
	MementoInterface addVolatileChild(MementoInterface parent, StatefulObjectInterface sobj);

	void addRuntimeMementoChild(MementoInterface parent, StatefulObjectInterface sobj);

	void addRuntimeMementoChild(MementoInterface parent, StatefulObjectInterface sobj, String caption);

	/** Keeps the state of persist as a runtime memento of the class paste */
	void addRuntimeMemento(Class<?> paste, StatefulObjectInterface persist);
}
