/*
 * Replaces the usual OK button of the measure dialog with two buttons, Filter and Group. Both
 * close the dialog through okPressed and differ only in the mode they record, so callers read
 * getMode afterwards to learn which was pressed. The two buttons are always enabled or disabled
 * together. They are enabled when a measure is chosen and, if a working subscription exists, that
 * measure is not already in it.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class BusinessTransactionMeasureConfigurationDialog extends MeasureConfigurationDialog
{
	/**
	 * Button ids passed to createButton for the two custom buttons.
	 */
	private static final int FILTER_ID = 101;
	private static final int GROUP_ID = 102;
	
	private Button filterButton = null;
	private Button groupButton = null;  
	
	public enum Mode
	{
		filter,
		group,
	}
	
	/**
	 * Starts as filter, so getMode reports filter if neither button has changed it.
	 */
	private Mode mode = Mode.filter;
	
	public BusinessTransactionMeasureConfigurationDialog(Shell parentShell)
	{
		super(parentShell);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// In JFace, the last argument makes Filter the default button, so pressing Enter triggers
		// it.
		this.filterButton = this.createButton(parent, FILTER_ID, "Filter", true);
		this.filterButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The mode is stored before okPressed so it is already set when the dialog closes.
				BusinessTransactionMeasureConfigurationDialog.this.mode = Mode.filter;
				BusinessTransactionMeasureConfigurationDialog.this.okPressed();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);				
			}
		});

		this.groupButton = this.createButton(parent, GROUP_ID, "Group", false);
		this.groupButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				BusinessTransactionMeasureConfigurationDialog.this.mode = Mode.group;
				BusinessTransactionMeasureConfigurationDialog.this.okPressed();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);				
			}
		});
		
		// The buttons exist only from this point, so their first enabled state is set here from
		// whether a measure is already selected.
		refreshButtons(super.getSelectedMeasureReference() != null);
		this.createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}
	
	private void refreshButtons (boolean isEnabled) {
		this.groupButton.setEnabled(isEnabled);
		this.filterButton.setEnabled(isEnabled);
	}

	@Override
	protected void okPressed()
	{
		super.okPressed();
	}
	
	public Mode getMode()
	{
		return mode;
	}
	
	@Override
	protected void enableOkButton(MeasureReference<?> measureToAdd)
	{
		// With no measure chosen, both buttons are disabled.
		if (measureToAdd == null) {
			refreshButtons(false);
		} else {
			if (this.workingMeasureSubscription != null) {
				MeasureReference<?> existingMeasure = this.workingMeasureSubscription.findMeasure(measureToAdd);			
				// Enabled only if the subscription does not already hold this measure, which
				// blocks adding the same measure twice.
				refreshButtons(existingMeasure == null);
			} else {
				refreshButtons(true);
			}	
		}	
	}

	
}
