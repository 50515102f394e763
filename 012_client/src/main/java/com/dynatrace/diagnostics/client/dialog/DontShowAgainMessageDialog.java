package com.dynatrace.diagnostics.client.dialog;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A message dialog with a "don't show this message again" check box. The choice is kept in the
 * client's preference store under "dialog.dontshowagain." + the dialog id (the client's
 * configuration resets all of them at once); a suppressed dialog does not open and
 * {@link #open()} returns {@link #RETURN_CODE_DONTSHOWAGAIN}.
 */
public class DontShowAgainMessageDialog extends MessageDialog {

	/**
	 * open() returns this when the user earlier chose to suppress the dialog. It is negative, so
	 * it cannot be mistaken for a button index.
	 */
	public static final int RETURN_CODE_DONTSHOWAGAIN = -11;

	private static final String DIALOG_ROOT_ID = "dialog.dontshowagain.";

	protected String dialogId = null;

	private Button checkBoxButton = null;

	public DontShowAgainMessageDialog(Shell parentShell, String dialogId, String dialogTitle, Image dialogTitleImage,
			String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
		this.dialogId = dialogId;
	}

	public static DontShowAgainMessageDialog createInformationDialog(Shell parent, String dialogId, String title, String message) {
		return new DontShowAgainMessageDialog(parent, dialogId, title, null, message, INFORMATION,
				new String[] { IDialogConstants.CLOSE_LABEL }, 0);
	}

	public static DontShowAgainMessageDialog createWarningDialog(Shell parent, String dialogId, String title, String message,
			boolean withCancel) {
		String[] buttons = withCancel ? new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }
				: new String[] { IDialogConstants.OK_LABEL };
		return new DontShowAgainMessageDialog(parent, dialogId, title, null, message, WARNING, buttons, 0);
	}

	public static DontShowAgainMessageDialog createConfirmDialog(Shell parent, String dialogId, String title, String question) {
		return new DontShowAgainMessageDialog(parent, dialogId, title, null, question, CONFIRM,
				new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
	}

	/**
	 * @return whether the user chose not to see the dialog with this id again
	 */
	public static boolean isDontShowAgain(String dialogId) {
		IPreferenceStore prefStore = Client.getPreferenceStore();
		return prefStore.getBoolean(DIALOG_ROOT_ID + dialogId);
	}

	public static void setDontShowAgain(String dialogId, boolean dontShowAgain) {
		IPreferenceStore prefStore = Client.getPreferenceStore();
		prefStore.setValue(DIALOG_ROOT_ID + dialogId, dontShowAgain);
	}

	@Override
	public int open() {
		// A null dialogId turns suppression off: the dialog always opens and the check box is
		// never stored.
		if (dialogId != null && isDontShowAgain(dialogId)) {
			return RETURN_CODE_DONTSHOWAGAIN;
		}
		return super.open();
	}

	@Override
	public boolean close() {
		// Only the first button (OK, Close) stores the choice, never Cancel.
		if (getReturnCode() == 0 && checkBoxButton != null && checkBoxButton.getSelection() && dialogId != null) {
			setDontShowAgain(dialogId, true);
		}
		return super.close();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Composite dontShowAgainComposite = UiUtils.createComposite(parent, SWT.NONE, 1, 4, 0, 0, 0, GridData.FILL_HORIZONTAL);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 2;
		dontShowAgainComposite.setLayoutData(data);
		checkBoxButton = new Button(dontShowAgainComposite, SWT.CHECK);
		checkBoxButton.setText("Don't show this message again");
		return composite;
	}
}
