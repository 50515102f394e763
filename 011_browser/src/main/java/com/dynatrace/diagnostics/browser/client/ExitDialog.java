/*
 * Builds the exit dialog: a JFace message dialog with a single exit button, plus two extra rows,
 * each a label beside an image button. Each button opens a fixed URL from `MessageConstants` in
 * the workbench browser through `openURL`. `openURL` logs and swallows any failure, so the dialog
 * stays usable.
 */
package com.dynatrace.diagnostics.browser.client;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ExitDialog extends MessageDialog {

	private static final Logger LOG = Logger.getLogger(ExitDialog.class.getName());

	public ExitDialog(Shell shell) {
		// One button label with default index 0, so the exit button is the default button.
		super(shell, MessageConstants.DIALOG_EXIT_TITLE, ImageManager.getImage("ae_edition.gif"), MessageConstants.DIALOG_EXIT_MESSAGE, -1, new String[] { MessageConstants.DIALOG_EXIT_EXIT }, 0);
	}

	@Override
	protected Control createCustomArea(Composite parent) {

		Composite main = new Composite(parent, SWT.NONE);
		// Two columns: the text label on the left and its button on the right.
		main.setLayout(new GridLayout(2, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		main.setLayoutData(gd);

		Label label = new Label(main, SWT.NONE);
		label.setText(MessageConstants.DIALOG_EXIT_MSG_SHARE);

		Button button = new Button(main, SWT.NONE);
		button.setImage(ImageManager.getImage("tellFriend.gif"));
		gd = new GridData();
		// END alignment plus grabbing the spare width pushes the button to the right edge of its
		// column.
		gd.horizontalAlignment = GridData.END;
		gd.grabExcessHorizontalSpace = true;
		button.setLayoutData(gd);
		button.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				openURL(MessageConstants.URL_SHARE_WITH_A_FRIEND);
			}
		});

		label = new Label(main, SWT.NONE);
		label.setText(MessageConstants.DIALOG_EXIT_MSG_FEEDBACK);

		button = new Button(main, SWT.NONE);
		button.setImage(ImageManager.getImage("tellDynatrace.gif"));
		gd = new GridData();
		gd.horizontalAlignment = GridData.END;
		gd.grabExcessHorizontalSpace = true;
		button.setLayoutData(gd);
		button.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				openURL(MessageConstants.URL_FEEDABCK);
			}
		});

		return main;
	}

	private void openURL(String url) {
		try {
			// The browser is created under the fixed id diagnosticsBrowser; a malformed URL or a
			// browser failure lands in the catch below and is logged as a warning.
			PlatformUI.getWorkbench().getBrowserSupport().createBrowser("diagnosticsBrowser").openURL(new URL(url));
		} catch (Exception ex) {
			LOG.log(Level.WARNING, "Exception opening URL " + url, ex);
		}
	}
}
