/*
 * Asks for a new password twice and keeps only a digest of each entry. Each edit in either field
 * recomputes that field's hash and calls validatePasswords. That method compares the two arrays,
 * shows a mismatch error and switches the OK button on or off. JFace calls constrainShellSize
 * while creating the window, after the button bar exists, and that call fills the help text and
 * runs the first validation. After OK, getNewPassword gives the caller the digest of the first
 * field.
 */
package com.dynatrace.diagnostics.client.domain.session;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.util.modern.EncodingTools;
import com.dynatrace.diagnostics.util.modern.SerializationTools;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to edit a password.
 * 
 */
public class UserPasswordEditDialog extends TitleAreaDialog {

	/**
	 * Digests of the two fields, recomputed on each edit; each stays null until its field is
	 * edited.
	 */
	private byte[] userPassword = null;
	private byte[] confirmPassword = null;
	private ContextHelpAreaComponent contextHelpAreaComponent;

	public UserPasswordEditDialog(Shell parentShell) {
		super(parentShell);
		// Adds a title bar, resizing, a border and application modality to the default shell
		// style.
		this.setShellStyle(getShellStyle() | SWT.TITLE | SWT.RESIZE | SWT.BORDER | SWT.APPLICATION_MODAL);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		this.getShell().setText("Change User Password");
		this.setTitle("Enter a new password for your user account");
		this.setTitleImage(ImageManager.instance().getImage("dlg/usersheader.gif"));
		return control;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		GridData data = null;
		GridLayout layout = null;

		Composite dialogComposite = (Composite) super.createDialogArea(parent);

		Composite content = UiUtils.createComposite(dialogComposite, SWT.NONE, 1, 4, 4, 4, 0, GridData.FILL_BOTH);

		Group passwordGroup = new Group(content, SWT.SHADOW_ETCHED_IN);
		passwordGroup.setText("Password");
		layout = new GridLayout(2, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;

		passwordGroup.setLayout(layout);
		passwordGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label userPasswordLabel = new Label(passwordGroup, SWT.NONE);
		userPasswordLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		userPasswordLabel.setText("New Password:");
		final Text userPasswordTextField = new Text(passwordGroup, SWT.PASSWORD | SWT.BORDER | SWT.SINGLE);
		// The text is set before the listener is attached, so no validation runs while the OK
		// button, which is created after the dialog area, does not yet exist.
		userPasswordTextField.setText("");
		userPasswordTextField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Stores the array that EncodingTools.generateMD5Hash returns for the text with
				// "UTF-8", not the text itself.
				userPassword = EncodingTools.generateMD5Hash(userPasswordTextField.getText(), "UTF-8");
				validatePasswords();
			}
		});
		data = new GridData();
		data.widthHint = 200;
		userPasswordTextField.setLayoutData(data);

		Label confirmPasswordLabel = new Label(passwordGroup, SWT.NONE);
		confirmPasswordLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		confirmPasswordLabel.setText("Confirm Password:");
		final Text confirmPasswordTextField = new Text(passwordGroup, SWT.PASSWORD | SWT.BORDER | SWT.SINGLE);
		confirmPasswordTextField.setText("");
		confirmPasswordTextField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				confirmPassword = EncodingTools.generateMD5Hash(confirmPasswordTextField.getText(), "UTF-8");
				validatePasswords();
			}
		});
		data = new GridData();
		data.widthHint = 200;
		confirmPasswordTextField.setLayoutData(data);
		contextHelpAreaComponent = new ContextHelpAreaComponent(content);
		dialogComposite.pack();
		return dialogComposite;
	}

	/**
	 * Returns the digest of the New Password field, not the clear text; it is null if that field
	 * was never edited.
	 */
	public byte[] getNewPassword() {
		return userPassword;
	}

	@Override
	protected void constrainShellSize() {
		// Runs after the button bar is built, so validatePasswords can reach the OK button from
		// here.
		super.constrainShellSize();
		contextHelpAreaComponent.setText("Changing the user's password will ONLY effect the local stored password "
				+ "even if you are logged in (authenticated) via LDAP. Changing your LDAP password isn't supported.");
		validatePasswords();
	}

	private void validatePasswords() {
		Button okButton = getButton(IDialogConstants.OK_ID);
		// OK is enabled only when SerializationTools.isEqual reports the two digests equal. For
		// example, typing "ab" in the first field and then "a" and "b" in the second fails after
		// "a" and passes after "b".
		boolean isValid = SerializationTools.isEqual(userPassword, confirmPassword);
		if (isValid) {
			setErrorMessage(null);
		} else {
			setErrorMessage("The confirmed password does not match.");
		}
		// There is no null check here, so the OK button must already exist; that holds for the
		// call from constrainShellSize and for every later edit.
		okButton.setEnabled(isValid);
	}
}
