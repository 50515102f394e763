package com.dynatrace.diagnostics.sdk.memento;

/**
 * Listener for {@link StatefulObjectInterface#saveState} and {@link StatefulObjectInterface#restoreState}
 *
 */
public interface StatefulObjectChangeListener
{

	/**
	 * Called when restoring the state of an object has finished
	 *
	 * @param pSobj
	 */
	public void restoreStateFinished(StatefulObjectInterface pSobj);

	/**
	 * Called when saving the state of an object has finished
	 *
	 * @param pSobj
	 * @param savedMemento
	 */
	public void saveStateFinished(StatefulObjectInterface pSobj, MementoInterface savedMemento);

}
