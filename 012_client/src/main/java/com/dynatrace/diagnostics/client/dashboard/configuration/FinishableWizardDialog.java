package com.dynatrace.diagnostics.client.dashboard.configuration;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * WizardDialog with access to the finish pressed button. 
 */

public class FinishableWizardDialog extends WizardDialog {

	public FinishableWizardDialog(Shell parentShell, IWizard wizard) {
		super(parentShell, wizard);
	}
	
	/**
	 * Triggers the finish button click
	 */
	public void performFinishAndClose() {
		// finishPressed is protected in WizardDialog. This makes it callable from NewPortletWizard
		// when a type is picked by default selection.
		finishPressed();
	}
}
