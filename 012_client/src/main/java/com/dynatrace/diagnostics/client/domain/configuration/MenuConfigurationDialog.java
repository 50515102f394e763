/*
 * Splits the dialog into a menu area and a content area inside a horizontal SashForm; the subclass
 * fills the menu, and the content area is returned to the base dialog. The menu's width share is
 * kept per concrete class in the client preference store: it is read when the dialog is built and
 * written back on close.
 */
package com.dynatrace.diagnostics.client.domain.configuration;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * A configuration dialog, with initially a menu bar area and a content area separated by a SashForm.
 * 
 *
 */
public abstract class  MenuConfigurationDialog extends com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog {
	
	/**
	 * Used when the stored share is out of range.
	 */
	protected int defaultMenuBarWidthPercentage = 24;
	protected SashForm sashForm = null;
	
	protected abstract void createMenuBar(Composite parent);

	public MenuConfigurationDialog(Shell parentShell, int style) {
		super(parentShell, style);
	}

	@Override
	protected Composite createDialogContent(Composite parent)
	{
		sashForm = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);
		sashForm.setLayout(new GridLayout(2, false));
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite menuArea = UiUtils.createComposite(sashForm, SWT.NONE, 1, 0, 0, 0, 0, GridData.FILL_BOTH);
		Composite contentArea = UiUtils.createComposite(sashForm, SWT.NONE, 1, 0, 0, 0, 0, GridData.FILL_BOTH);

		int widthBar = getMenuBarWidthPercentage();
		// For a stored 30, the weights are {30, 70}; for a stored 3, the default gives {24, 76}.
		int widthConent = 100 - widthBar;
		sashForm.setWeights(new int[] { widthBar, widthConent });

		createMenuBar(menuArea);
		return contentArea;
	}

	protected int getMenuBarWidthPercentage()
	{
		int widthPercentage = Client.getPreferenceStore().getInt(getClass().getName() + ".column.width.percentage");
		// Both bounds are exclusive, so 5 and 95 also fall back to the default.
		if (widthPercentage > 5 && widthPercentage < 95)
		{
			return widthPercentage;
		}
		return defaultMenuBarWidthPercentage;
	}

	@Override
	public boolean close()
	{
		int[] weights = sashForm.getWeights();
		int sum = 0;
		for (int i = 0; i < weights.length; i++)
		{
			sum += weights[i];
		}
		// Integer division truncates, so weights {333, 667} store 33.
		int percentage = weights[0] * 100 / sum;
		Client.getPreferenceStore().setValue(getClass().getName() + ".column.width.percentage", percentage);

		return super.close();
	}
}
