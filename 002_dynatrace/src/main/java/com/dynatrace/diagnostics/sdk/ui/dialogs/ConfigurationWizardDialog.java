package com.dynatrace.diagnostics.sdk.ui.dialogs;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;

/**
 * The dialog of a {@link ConfigurationWizard}: below the pages a hint area that the pages fill
 * ({@link ConfigurationWizardPage#setHintBoxText(String)}).
 */
public class ConfigurationWizardDialog extends WizardDialog {

	private ContextHelpAreaComponent contextHelp;

	public ConfigurationWizardDialog(Shell parentShell, IWizard wizard) {
		super(parentShell, wizard);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		contextHelp = new ContextHelpAreaComponent();
		contextHelp.addToUI(area);
		return area;
	}

	/** Shows the text in the hint area; nothing before the dialog's area exists. */
	public void setHintBoxText(String text) {
		if (contextHelp != null) {
			contextHelp.setText(text);
		}
	}
}
