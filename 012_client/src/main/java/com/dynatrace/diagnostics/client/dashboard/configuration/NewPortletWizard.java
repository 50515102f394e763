/*
 * Two-page wizard for adding a dashlet. The type page is always shown, and the data-source page
 * follows it only when the chosen type needs a session reference. performFinish only raises a
 * flag. The caller checks isFinished and then reads the chosen type and references through the
 * getters, which read the pages directly.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard for adding a dashlet.
 */
public class NewPortletWizard extends Wizard {

	private SelectPortletTypeWizardPage selectTypePage;
	private SelectPortletDataSourceWizardPage dataSourcePage;
	/**
	 * Set from the type-selection listener; canFinish and getNextPage both depend on it.
	 */
	private boolean showDataSourcePage = false;
	
	
	private boolean finished;
	
	public NewPortletWizard() {
		setWindowTitle("Add Dashlet");
		selectTypePage = new SelectPortletTypeWizardPage();
		addPage(selectTypePage);
		
		dataSourcePage = new SelectPortletDataSourceWizardPage();
		addPage(dataSourcePage);
	}
	
	@Override
	public boolean canFinish() {
		// For example, a type that needs no session finishes as soon as the type page is complete,
		// while one that needs a session also needs the data-source page complete.
		return selectTypePage.isPageComplete() && (!showDataSourcePage || dataSourcePage.isPageComplete());
	}
	
	@Override
	public boolean performFinish() {
		// Only records success; building the dashlet from the selection is left to whoever opened
		// the wizard.
		finished = true;
		return true;
	}
	
	public boolean isFinished() {
		return finished;
	}
	
	@Override
	public void createPageControls(Composite pageContainer) {
		// The listener is attached after the page controls exist, because the type-selection
		// component is created with them.
		super.createPageControls(pageContainer);
		this.selectTypePage.getTypeSelectionComponent().addSelectionListener(new SelectPortletTypeComponent.PortletTypeSelectionListener() {
			
			@Override
			public void typeSelected(PortletTypeInterface type,
					boolean defaultSelection) {
				if (type != null && type.requiresSessionReference()) {
					showDataSourcePage = true;
					// The data-source page is given the type and re-validated before the buttons
					// refresh, so canFinish sees its current state.
					dataSourcePage.setType(type);
					dataSourcePage.validate();
				} else {
					showDataSourcePage = false;					
				}
				IWizardContainer container = getContainer();
				container.updateButtons();
				// A default selection finishes straight away, but only when both pages are
				// complete and the container is a FinishableWizardDialog; this check uses the
				// data-source page state even when that page is not shown.
				if (defaultSelection && selectTypePage.isPageComplete() && dataSourcePage.isPageComplete() && container instanceof FinishableWizardDialog) {
					((FinishableWizardDialog) container).performFinishAndClose();
				}
			}
		});	
	}
	
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// Pages are looked up by their class names used as page names. Any other page, or a type
		// with no data-source need, returns null, so the data-source page is always the last one.
		if (page.getName().equals(SelectPortletTypeWizardPage.class.getName()) && showDataSourcePage) {
			return getPage(SelectPortletDataSourceWizardPage.class.getName());
		}
		return null;
	}
	
	public PortletTypeInterface getPortletType() {
		return this.selectTypePage.getTypeSelectionComponent().getSelectedType();
	}
	
	/**
	 * These getters read the data-source page whether or not it was shown.
	 */
	public SessionReference getSessionReference() {
		return this.dataSourcePage.getSelectedSessionReference();
	}
	
	public AbstractSourceReference getSourceReference() {
		return this.dataSourcePage.getSelectedSourceReference();
	}
	
	public boolean useDashboardSourceReference() {
		return this.dataSourcePage.getUseDashboardSourceReference();
	}
	
	public SessionReference getCompareSessionReference() {
		return this.dataSourcePage.getSelectedCompareSessionReference();
	}
	
	public AbstractSourceReference getCompareSourceReference() {
		return this.dataSourcePage.getSelectedCompareSourceReference();
	}
	
	public boolean useDashboardSourceReferenceForCompare() {
		return this.dataSourcePage.getUseDashboardSourceReferenceForCompare();
	}
}
