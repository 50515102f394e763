package com.dynatrace.diagnostics.client.core.internal.dnd;

import com.dynatrace.diagnostics.client.core.actions.PasteAction;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.CopyPasteable;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * the super class of all drop target provider. a drop target is the place where data can be pasted.
 */
public abstract class DropTargetProvider extends ViewerDropAdapter
{

	/**
	 * subclasses to explicitly construct this object
	 * 
	 * @param viewer
	 */
	protected DropTargetProvider(Viewer viewer)
	{
		super(viewer);
	}

	/**
	 * get the operation types that are supported by this drop target
	 * 
	 * @return the supported operation types
	 */
	public abstract int getOperationTypes();

	/**
	 * get the possible transfers that this drop target may use
	 * 
	 * @return the supported transfers
	 */
	public abstract Transfer[] getTransferInstances();

	/**
	 * pastes the dropped data into the current target
	 */
	@Override
	public boolean performDrop(Object data)
	{
		// No data means nothing to paste, so the drop is reported as failed.
		if (data == null)
			return false;
		// The cast relies on validateDrop having refused targets that are not CopyPasteable;
		// otherwise it throws ClassCastException.
		CopyPasteable copyPasteable = (CopyPasteable) getCurrentTarget();
		copyPasteable.pasteCopyDataObject(data);
		return true;
	}

	/**
	 * relies on the {@link PasteAction} to tell if this drop is allowed at the target
	 */
	@Override
	public boolean validateDrop(Object target, int op, TransferData type)
	{
		// instanceof is also false for null, so drops onto no target are refused.
		if (!(target instanceof CopyPasteable))
			return false;
		CopyPasteable copyPasteable = (CopyPasteable) target;

		return PasteAction.instance().isPasteable(copyPasteable, type);

	}
}
