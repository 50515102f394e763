/*
 * Gives empty bodies for both listener callbacks, so a subclass can override only the one it
 * needs.
 */
package com.dynatrace.diagnostics.sdk.memento;

/**
 * Empty implementation of a StatefulObjectChangeListener
 *
 */
public class StatefulObjectChangeAdapter implements StatefulObjectChangeListener
{

	@Override
	public void restoreStateFinished(final StatefulObjectInterface pSobj)
	{
		;
	}

	@Override
	public void saveStateFinished(final StatefulObjectInterface pSobj, final MementoInterface savedMemento)
	{
		;
	}

}
