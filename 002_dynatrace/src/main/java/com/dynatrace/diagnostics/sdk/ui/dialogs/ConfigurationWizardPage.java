package com.dynatrace.diagnostics.sdk.ui.dialogs;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;

/**
 * A page of a {@link ConfigurationWizard}: it may be hidden (the wizard then passes over it) and
 * shows hints in the hint area of its {@link ConfigurationWizardDialog}; its default hint when it
 * becomes visible.
 */
public abstract class ConfigurationWizardPage extends WizardPage {

	private boolean hidden;

	protected ConfigurationWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public boolean isHidden() {
		return hidden;
	}

	/** A hidden page is not shown by the wizard and does not keep it from finishing. */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/** @return the hint shown while no control of the page asks for another; null for none */
	protected String getDefaultHintText() {
		return null;
	}

	/** Shows the text in the hint area of the wizard's dialog (if it has one). */
	public void setHintBoxText(String text) {
		if (getContainer() instanceof ConfigurationWizardDialog) {
			((ConfigurationWizardDialog) getContainer()).setHintBoxText(text);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible && getDefaultHintText() != null) {
			setHintBoxText(getDefaultHintText());
		}
	}
}
