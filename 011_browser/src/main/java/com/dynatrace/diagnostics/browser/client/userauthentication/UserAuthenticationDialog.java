/*
 * Builds a two-column SWT form whose radio buttons switch between signing in and creating an
 * account, and on Apply hands the entries to the controller. The dialog stays open until the
 * controller reports success. The new-account controls are enabled only while the create option is
 * chosen, while email and password serve both paths. The leave button's label depends on the mode
 * and on the trial days the controller reports, but pressing it always just cancels the dialog.
 * Each result message appears in an information or error box before the dialog decides whether to
 * close.
 */
package com.dynatrace.diagnostics.browser.client.userauthentication;

import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.userauthentication.AccountCreationResult.AccountCreationResultId;
import com.dynatrace.diagnostics.browser.client.userauthentication.AuthenticationCheckResult.AuthenticationCheckResultId;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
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
import org.eclipse.swt.widgets.Text;

/**
 * Lets the user sign in with an existing account or create a new one, through the controller.
 * At startup the dialog can also be left to go on with the trial, or, once the trial has ended,
 * only to exit; the controller decides afterwards from the stored state whether the user may go on.
 */
public class UserAuthenticationDialog extends Dialog {

	/** Opened at startup or from the preferences. */
	public static enum DialogMode { STARTUP, PREFERENCES }

	private final UserAuthenticationController controller;
	/**
	 * Used only to choose the label of the leave button.
	 */
	private final DialogMode mode;

	private Button useExisting;
	private Text email;
	private Text password;
	private Text confirmPassword;
	private Text firstName;
	private Text lastName;
	private Text company;
	private Text country;
	private Text state;
	private Text phone;
	private Button notifyMe;
	/**
	 * Filled in createDialogArea before the first updateEnablement call, which loops over it.
	 */
	private Control[] newAccountFields;

	public UserAuthenticationDialog(Shell parentShell, UserAuthenticationController controller, DialogMode mode) {
		super(parentShell);
		this.controller = controller;
		this.mode = mode;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(MessageConstants.USER_AUTH_DIALOG_SHELL_TITLE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));

		Label intro = new Label(area, SWT.WRAP);
		intro.setText(MessageConstants.USER_AUTH_DIALOG_INTRO_TEXT);
		intro.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

		useExisting = new Button(area, SWT.RADIO);
		useExisting.setText(MessageConstants.USER_AUTH_DIALOG_USE_EXISTING_ACCOUNT);
		useExisting.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		Button createNew = new Button(area, SWT.RADIO);
		createNew.setText(MessageConstants.USER_AUTH_DIALOG_CREATE_NEW_ACCOUNT);
		createNew.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

		email = createField(area, MessageConstants.USER_AUTH_DIALOG_EMAIL, SWT.NONE);
		password = createField(area, MessageConstants.USER_AUTH_DIALOG_PASSWORD, SWT.PASSWORD);
		confirmPassword = createField(area, MessageConstants.USER_AUTH_DIALOG_CONFIRM_PASSWORD, SWT.PASSWORD);
		firstName = createField(area, MessageConstants.USER_AUTH_DIALOG_FIRST_NAME, SWT.NONE);
		lastName = createField(area, MessageConstants.USER_AUTH_DIALOG_LAST_NAME, SWT.NONE);
		company = createField(area, MessageConstants.USER_AUTH_DIALOG_COMPANY, SWT.NONE);
		country = createField(area, MessageConstants.USER_AUTH_DIALOG_COUNTRY, SWT.NONE);
		state = createField(area, MessageConstants.USER_AUTH_DIALOG_STATE, SWT.NONE);
		phone = createField(area, MessageConstants.USER_AUTH_DIALOG_PHONE, SWT.NONE);
		notifyMe = new Button(area, SWT.CHECK);
		notifyMe.setText(MessageConstants.USER_AUTH_DIALOG_NOTIFY_ME);
		notifyMe.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		newAccountFields = new Control[] { confirmPassword, firstName, lastName, company, country, state, phone, notifyMe };

		// an account already created is signed in with, otherwise a new one is offered
		boolean hasAccount = controller.getUserAuthenticationState() != com.dynatrace.diagnostics.browser.client.ClientConfiguration.UserAuthenticationState.INITIAL;
		// Any state other than INITIAL preselects signing in with the existing account.
		useExisting.setSelection(hasAccount);
		createNew.setSelection(!hasAccount);
		// SWT sends a selection event to a radio button both when it gains and when it loses the
		// selection, so this one listener on useExisting also reacts to a click on createNew.
		useExisting.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateEnablement();
			}
		});
		// Applies the initial radio choice, since setSelection does not fire the listener.
		updateEnablement();
		return area;
	}

	/**
	 * Adds a label in the first column and the text field in the second. The 250-pixel width hint
	 * sets the preferred width, and the fill and grab settings let the field widen with the
	 * dialog.
	 */
	private Text createField(Composite parent, String label, int style) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER | style);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 250;
		text.setLayoutData(data);
		return text;
	}

	private void updateEnablement() {
		for (Control control : newAccountFields) {
			// Enabled exactly when the create option is chosen.
			control.setEnabled(!useExisting.getSelection());
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Apply is the default button, so pressing Enter in a field leads to okPressed.
		createButton(parent, IDialogConstants.OK_ID, MessageConstants.USER_AUTH_DIALOG_APPLY, true);
		String leave;
		if (mode == DialogMode.PREFERENCES) {
			leave = MessageConstants.USER_AUTH_DIALOG_CLOSE;
		} else if (controller.getTrialPeriodInDays() > 0) {
			leave = NLS.bind(MessageConstants.USER_AUTH_DIALOG_CONTINUE_TRIAL, controller.getTrialPeriodInDays());
		} else {
			leave = MessageConstants.USER_AUTH_DIALOG_EXIT_TRIAL_ENDED;
		}
		// Whatever its label, this is the cancel button, so pressing it closes the dialog with
		// CANCEL and leaves the decision to continue or exit to the caller.
		createButton(parent, IDialogConstants.CANCEL_ID, leave, false);
	}

	@Override
	protected void okPressed() {
		if (useExisting.getSelection()) {
			// The controller call runs on the UI thread with a NullProgressMonitor, so the dialog
			// blocks, with no progress or cancel, until the call returns.
			AuthenticationCheckResult result = controller.onUserAuthentication(
					new AuthenticationCheckData(email.getText(), password.getText()), new NullProgressMonitor());
			if (showResult(result.getId() == AuthenticationCheckResultId.SUCCESS, result.getMessage())) {
				// Only success closes the dialog with OK. On failure it stays open with the
				// entries kept for another try.
				super.okPressed();
			}
		} else {
			// Checked locally before the controller is contacted. The comparison is exact, so any
			// difference in whitespace counts as a mismatch.
			if (!password.getText().equals(confirmPassword.getText())) {
				showResult(false, MessageConstants.USER_AUTH_DIALOG_PASSWORDS_DO_NOT_MATCH);
				return;
			}
			// The distribution channel is left unset on the data built here.
			AccountCreationResult result = controller.onUserCreation(new AccountCreationData(email.getText(), password.getText(),
					firstName.getText(), lastName.getText(), company.getText(), notifyMe.getSelection(), country.getText(),
					state.getText(), phone.getText()), new NullProgressMonitor());
			if (showResult(result.getId() == AccountCreationResultId.SUCCESS, result.getMessage())) {
				super.okPressed();
			}
		}
	}

	/** Shows the message; returns whether the step succeeded. */
	private boolean showResult(boolean success, String message) {
		if (success) {
			MessageDialog.openInformation(getShell(), MessageConstants.USER_AUTH_DIALOG_SHELL_TITLE, message);
		} else {
			MessageDialog.openError(getShell(), MessageConstants.USER_AUTH_DIALOG_SHELL_TITLE, message);
		}
		// The message boxes are modal, so the caller closes the dialog only after the user has
		// dismissed the box.
		return success;
	}
}
