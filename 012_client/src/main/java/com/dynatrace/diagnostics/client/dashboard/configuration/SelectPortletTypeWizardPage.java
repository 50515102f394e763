package com.dynatrace.diagnostics.client.dashboard.configuration;

import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * Contains a {@link SelectPortletTypeComponent} in a wizard page.
 * <p>
 * The page is complete as soon as an addable type has been selected (or
 * double-clicked).
 */
public class SelectPortletTypeWizardPage extends WizardPage {

	private static final String DEFAULT_HINT = "Please select the type of the " //$NON-NLS-1$
			+ "Dashlet which should be added to the active Dashboard."; //$NON-NLS-1$

	private static final String PAGE_NAME = "Select Dashlet Type"; //$NON-NLS-1$

	/**
	 * Starts false. Updated only by the selection listener.
	 */
	private boolean isPageComplete;

	private SelectPortletTypeComponent typeSelection;

	protected SelectPortletTypeWizardPage() {
		// No page image.
		super(SelectPortletTypeWizardPage.class.getName(), PAGE_NAME, null);
		setDescription(DEFAULT_HINT);
	}

	@Override
	public boolean isPageComplete() {
		return isPageComplete;
	}

	public void createControl(Composite parent) {
		// The Composite constructor builds both the type list and the help area.
		typeSelection = new SelectPortletTypeComponent(parent);
		typeSelection
				.addSelectionListener(new SelectPortletTypeComponent.PortletTypeSelectionListener() {
					public void typeSelected(PortletTypeInterface type,
							boolean defaultSelection) {
						// null means nothing is selected or the type cannot be added, so either
						// case leaves the page incomplete.
						isPageComplete = (type != null);
					}
				});

		setControl(typeSelection.getControl());
	}

	/**
	 * Returns the component providing the type selection.
	 * 
	 * @return The component used for type selection.
	 */
	public SelectPortletTypeComponent getTypeSelectionComponent() {
		return typeSelection;
	}

}
