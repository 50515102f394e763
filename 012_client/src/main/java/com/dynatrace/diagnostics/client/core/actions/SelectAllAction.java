/*
 * Forwards Select All to the active workbench part when that part implements SelectionInterface.
 * The constructor just enables the action, so checkEnabledState must be called to keep the enabled
 * flag in step with the active part.
 */
package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.client.core.base.SelectionInterface;

import org.eclipse.ui.IWorkbenchPart;

public class SelectAllAction extends GlobalWorkbenchAction {
	
	/** 
	 * The instance. 
	 */
	private static SelectAllAction instance = null;
	
	/**
	 * @return the instance
	 */
	public static SelectAllAction instance() {
		if (instance == null) {
			instance = new SelectAllAction();
		}
		return instance;
	}
	
	/**
	 * Constructor
	 */
	private SelectAllAction() {
		super("Select &All");
		
		setId(getClass().getName());
		setToolTipText("Select all");
		this.setActionDefinitionId(getClass().getName());
		
		setEnabled(true);
	}
	
	@Override
	public void run() {
		final IWorkbenchPart workbenchPart = getActiveWorkbenchPart();
		// Any other part, or no part at all, makes the action do nothing rather than fail.
		if (!(workbenchPart instanceof SelectionInterface)) {
			return;
		}
		((SelectionInterface)workbenchPart).selectAll();
	}
	
	public void checkEnabledState() {
		// enabled only if the currently active part supports selection
		setEnabled(getActiveWorkbenchPart() instanceof SelectionInterface);
	}
}
