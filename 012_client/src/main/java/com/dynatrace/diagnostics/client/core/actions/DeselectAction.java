/*
 * Provides a singleton Deselect action that clears the selection of the active workbench part when
 * that part implements SelectionInterface. checkEnabledState applies the same test to enable it,
 * and run does nothing for any other part.
 */
package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.client.core.base.SelectionInterface;

import org.eclipse.ui.IWorkbenchPart;

/**
 * This action offers a user interface for deselecting objects.
 *
 */
public class DeselectAction extends GlobalWorkbenchAction {
	
	private static DeselectAction instance = null;
	
	public static DeselectAction instance() {
		if (instance == null)
			instance = new DeselectAction();
		return instance;
	}
	
	private DeselectAction() {
		super("&Deselect");
		setId(getClass().getName());
		setToolTipText("Deselect");
		setEnabled(true);
	}
	
	@Override
	public void run() {
		final IWorkbenchPart part = getActiveWorkbenchPart();

		if (!(part instanceof SelectionInterface)) {
			return;
		}
		((SelectionInterface) part).deselect();
	}

	public void checkEnabledState() {
		setEnabled(getActiveWorkbenchPart() instanceof SelectionInterface);
	}
	
}
