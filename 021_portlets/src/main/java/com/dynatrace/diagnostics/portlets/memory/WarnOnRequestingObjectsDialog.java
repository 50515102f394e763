/*
 * Shows a warning with Proceed and Cancel buttons, Proceed being the default. It can add a row
 * with a checkbox and a number field for limiting how many objects are requested. The checkbox
 * enables the field through the shared listener. close copies both widget values into fields that
 * stay readable after the widgets are disposed.
 */
package com.dynatrace.diagnostics.portlets.memory;

import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class WarnOnRequestingObjectsDialog extends MessageDialog {
	
	private static final String dlgTitle = "Warning";
	
	int defaultNumberOfObjectsLimit = 10000;
	private boolean showLimitingObjects = false;
	private boolean defaultSelectLimiting = true;
	private String limitingObjectsText1;
	private String limitingObjectsText2;
	
	Button cbLimitingEnabled;
	Label lblLimitingText1;
	Label lblLimitingText2;
	Text txtLimitingValue;
	
	private boolean limitingEnabled = false;
	/**
	 * Stays -1 unless close parses the field, so read it only after the dialog has closed.
	 */
	private int numberObjectsLimit = -1;
	
	public WarnOnRequestingObjectsDialog(Shell parentShell, String msg, int defaultNumberOfObjectsLimit, boolean showLimitingObjects, boolean defaultSelectLimiting, String limitingObjectsText1, String limitingObjectsText2) {
		super(parentShell, dlgTitle, null, msg, MessageDialog.WARNING, new String[] {"Proceed", "Cancel"}, 0);
		this.defaultNumberOfObjectsLimit = defaultNumberOfObjectsLimit;
		this.showLimitingObjects = showLimitingObjects;
		this.limitingObjectsText1 = limitingObjectsText1;
		this.limitingObjectsText2 = limitingObjectsText2;
		this.defaultSelectLimiting = defaultSelectLimiting;
	}
	public boolean isLimitingNumberOfObjectsEnabled() {
		return limitingEnabled;
	}
	public int getNumberOfObjectsLimit() {
		return numberObjectsLimit;
	}

	@Override
	public boolean close() {
		try { 
			// Runs before super.close, which disposes the widgets. If the limit row was not built,
			// the widgets are null, the exception is swallowed and false and -1 remain. With the
			// box checked and the text "abc", enabled becomes true but the limit stays -1.
			limitingEnabled = cbLimitingEnabled.getSelection();
			numberObjectsLimit = Integer.valueOf(txtLimitingValue.getText());
		} catch(Exception e) {}

		return super.close();
	}

	private SelectionListener listener = new SelectionListener() {
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}
		@Override
		public void widgetSelected(SelectionEvent e) {
			// The checkbox gets this listener before the text field is created, hence the null
			// check.
			if(txtLimitingValue != null) {
				txtLimitingValue.setEnabled(cbLimitingEnabled.getSelection()); 
			}
		}
	};

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		if(showLimitingObjects) {
			// checkbox to switch the object limit on/off, followed by the limit value between two labels
			Composite limitComposite = UiUtils.createComposite(composite, SWT.NONE, 5, 4, 0, 0, 10, GridData.FILL_HORIZONTAL);
			GridData data = new GridData();
			data.horizontalAlignment = GridData.FILL;
			limitComposite.setLayoutData(data);
			cbLimitingEnabled = new Button(limitComposite, SWT.CHECK);
			cbLimitingEnabled.addSelectionListener(listener);
			cbLimitingEnabled.setSelection(defaultSelectLimiting);
			lblLimitingText1 = new Label(limitComposite, SWT.NONE);
			lblLimitingText1.setText(limitingObjectsText1);
			txtLimitingValue = new Text(limitComposite, SWT.BORDER | SWT.SINGLE);
			txtLimitingValue.setText(String.valueOf(defaultNumberOfObjectsLimit));
			// Set directly because setSelection above does not notify the listener. Otherwise the
			// field would ignore the initial checkbox state.
			txtLimitingValue.setEnabled(cbLimitingEnabled.getSelection());
			lblLimitingText2 = new Label(limitComposite, SWT.NONE);
			lblLimitingText2.setText(limitingObjectsText2);
		}

		return composite;
	}

}
