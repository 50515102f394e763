package com.dynatrace.diagnostics.browser.client.sdk;

import com.dynatrace.diagnostics.browser.client.ImageManager;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Non-native dialog with OK and Cancel buttons to be presented modally and with arbitrary content
 * 
 * 
 */
public abstract class OkCancelDialog extends Dialog implements SelectionListener {
	private Shell shell;
	private Button okButton;
	private Button cancelButton;
	
	
	/**
	 * Create the dialog as a child of the given shell
	 * @param parent the parent shell
	 */
	public OkCancelDialog(Shell parent) {
		super(parent);
	}

	/**
	 * Creates the dialog content
	 */
	protected void createContent() {
		// createContent must run before doOpen, which uses this shell. APPLICATION_MODAL blocks
		// input to the application's other windows while the dialog is open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setImage(ImageManager.getImage("ae_edition.gif"));
		shell.setText(getText());
		GridLayout layout = new GridLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		shell.setLayout(layout);
		// Centres the dialog on the parent. For example, a parent at x=100 with width 1000 gives x
		// = 100 + 500 - 200 = 400. doOpen packs the shell, so the width and height set here are
		// replaced and only the position remains.
		Rectangle bounds = getParent().getBounds();
		bounds.x = bounds.x + bounds.width / 2 - 200;
		bounds.y = bounds.y + bounds.height / 2 - 100;
		bounds.width = 400;
		bounds.height = 50;
		shell.setBounds(bounds);

		Composite main = createMainComposite(shell);		
		main.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite buttons = new Composite(shell, SWT.NONE);
		RowLayout buttonsLayout = new RowLayout();
		buttonsLayout.pack = false;
		buttons.setLayout(buttonsLayout);
		buttons.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.FILL_HORIZONTAL));
		okButton = new Button(buttons, SWT.PUSH | SWT.OK);
		okButton.setText(getOkButtonText());
		okButton.setCapture(true);
		okButton.addSelectionListener(this);
		okButton.setToolTipText(getOkButtonToolTipText());
		// Enter anywhere in the dialog triggers OK.
		shell.setDefaultButton(okButton);
		
		cancelButton = new Button(buttons, SWT.PUSH | SWT.CANCEL);
		cancelButton.setText(getCancelButtonText());
		cancelButton.addSelectionListener(this);
		cancelButton.setToolTipText(getCancelButtonToolTipText());
	}

	/**
	 * Retrieve the cancel button tooltip text
	 * @return the tooltip text
	 */
	protected String getCancelButtonToolTipText() {
		return ""; //$NON-NLS-1$
	}

	/**
	 * Retrieve the OK button tooltip text
	 * @return the tooltip text
	 */
	protected String getOkButtonToolTipText() {
		return ""; //$NON-NLS-1$
	}

	/**
	 * Method is expected to create the main composite of the dialog
	 * 
	 * @param parent
	 *            the parent composite, must not be used as a return value, since it might
	 *            not be the one the main composite is put in
	 * @return the newly created composite
	 */
	protected abstract Composite createMainComposite(Composite parent);

	/**
	 * Called when the OK button is pressed
	 */
	protected void okButtonPressed() {
		// Overrides must still close or dispose the shell, otherwise the loop in doOpen never
		// ends.
		shell.close();
	}

	/**
	 * Called when the Cancel button is pressed
	 */
	protected void cancelButtonPressed() {
		shell.close();
	}

	/**
	 * Retrieve the OK button's text
	 * @return the OK button's text
	 */
	protected String getOkButtonText() {
		return IDialogConstants.OK_LABEL;
	}

	/**
	 * Retrieve the Cancel button's text
	 * @return the Cancel button's text
	 */
	protected String getCancelButtonText() {
		return IDialogConstants.CANCEL_LABEL;
	}

	public void widgetDefaultSelected(SelectionEvent event) {
		//not used
	}

	/**
	 * Both buttons share this listener, so the event source decides which hook runs.
	 */
	public void widgetSelected(SelectionEvent event) {
		if(event.getSource() == okButton)
			okButtonPressed();
		else if(event.getSource() == cancelButton)
			cancelButtonPressed();
	}

	/**
	 * Blocks the caller by running the event loop until the shell is disposed, for example by the
	 * default OK or Cancel handlers.
	 */
	protected void doOpen() {
		shell.pack();
		shell.open();

		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep(); // blocks until certain window events
			}
		}

	}
	
}
