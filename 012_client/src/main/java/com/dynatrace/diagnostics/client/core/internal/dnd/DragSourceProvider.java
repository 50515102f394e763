package com.dynatrace.diagnostics.client.core.internal.dnd;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;

/**
 * Supplies the operations and transfers for a drag; subclasses override the hooks they need.
 */
public abstract class DragSourceProvider extends DragSourceAdapter
{

	/**
	 * get the operation types that are supported by this drag source
	 * 
	 * @return the supported operation types
	 */
	public abstract int getOperationTypes();

	/**
	 * get the possible transfers that this drag source may use
	 * 
	 * @return the supported transfers
	 */
	public abstract Transfer[] getTransferInstances();
	
	/**
	 * hook for subclasses when a drag is started; does nothing by default.
	 * @param selection is the current user selection
	 * @param event
	 */
	protected void dragStart(Object selection, DragSourceEvent event)
	{}

	/**
	 * Hook for subclasses to put the selection's data into the event; the default leaves the event
	 * unchanged.
	 */
	protected void dragSetData(Object selection, DragSourceEvent event)
	{}
	
}
