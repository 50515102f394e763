package com.dynatrace.diagnostics.sdk.ui.dialogs;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * A wizard whose {@link ConfigurationWizardPage}s may be hidden: next and back pass over hidden
 * pages, and only the pages shown must be complete to finish.
 */
public abstract class ConfigurationWizard extends Wizard {

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage next = super.getNextPage(page);
		while (isHidden(next)) {
			next = super.getNextPage(next);
		}
		return next;
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		IWizardPage previous = super.getPreviousPage(page);
		while (isHidden(previous)) {
			previous = super.getPreviousPage(previous);
		}
		return previous;
	}

	@Override
	public boolean canFinish() {
		for (IWizardPage page : getPages()) {
			if (!isHidden(page) && !page.isPageComplete()) {
				return false;
			}
		}
		return true;
	}

	private static boolean isHidden(IWizardPage page) {
		return page instanceof ConfigurationWizardPage && ((ConfigurationWizardPage) page).isHidden();
	}
}
