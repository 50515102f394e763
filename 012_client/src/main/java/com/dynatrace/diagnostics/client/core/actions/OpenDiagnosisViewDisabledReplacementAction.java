package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

/**
 * Action carrying the diagnosis view label that reports itself disabled no matter what setEnabled
 * was given.
 */
public class OpenDiagnosisViewDisabledReplacementAction extends AbstractAction	{
	
	/**
	 * Constructor
	 */
	public OpenDiagnosisViewDisabledReplacementAction() {
		super("Open Diagnosis View");
	}

	
	/**
	 * This replacement action is always disabled.
	 */
	@Override
	public boolean isEnabled() {
		return false;
	}

	
	
}
