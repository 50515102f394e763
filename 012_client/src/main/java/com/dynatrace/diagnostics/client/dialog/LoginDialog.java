/*
 * Asks for user id, password and a remember-password choice when logging in to a named server. The
 * fields start with the values from the given connection config. When the dialog closes, the typed
 * values are copied into plain fields, so callers read them through the getters after open()
 * returns. The caller is responsible for writing those values back to any configuration.
 */
package com.dynatrace.diagnostics.client.dialog;

import com.dynatrace.diagnostics.client.domain.configuration.client.ServerConnectionConfig;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LoginDialog extends MessageDialog {

	private String serverName = null;
	private Image image = null;
	private ServerConnectionConfig connectionConfig = null;

	private Text userIdText = null;
	private Text passwordText = null;
	private Button rememberPasswordButton = null;

	/**
	 * Copied from the widgets in buttonPressed, so they can still be read after close() disposes
	 * the widgets. They stay null if the dialog is closed without any button.
	 */
	private String userId = null;
	private String password = null;
	private boolean isRememberPassword = false;

	public LoginDialog(Shell parentShell, String serverName, ServerConnectionConfig connectionConfig) {
		// Passes a null title image, a null message and image type -1 to MessageDialog. The labels
		// are OK and Cancel, and index 0 makes OK the default.
		super(parentShell, "Log In", null, null, -1, new String[] { IDialogConstants.OK_LABEL,
				IDialogConstants.CANCEL_LABEL }, 0);

		this.serverName = serverName;
		this.connectionConfig = connectionConfig;
		// This image is shown through the getImage override, not through the image-type argument.
		this.image = ImageManager.instance().getImage("dlg/keylock.gif");
	}

	/**
	 * @see org.eclipse.jface.dialogs.MessageDialog#createMessageArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createMessageArea(Composite composite) {
		// Because the message passed to the superclass is null, the server-name line is built here
		// instead.
		Composite compositeMessageArea = (Composite) super.createMessageArea(composite);

		// 3 columns: prefix, bold server name and suffix
		Composite labelComposite = UiUtils.createComposite(compositeMessageArea, SWT.NONE, 3, 4, 4, SWT.NONE, SWT.NONE,
				GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		Label preMessageLabel = new Label(labelComposite, SWT.NONE);
		preMessageLabel.setText("Logging in to ");

		// messageLabel is the inherited field, so the bold server name becomes the dialog's
		// message label.
		messageLabel = new Label(labelComposite, SWT.NONE);
		messageLabel.setText(serverName);
		messageLabel.setFont(ClientConstants.FONT_SYSTEM_BOLD);

		Label postMessageLabel = new Label(labelComposite, SWT.NONE);
		postMessageLabel.setText(":");

		// Space
		Composite spaceComposite = UiUtils.createComposite(compositeMessageArea, SWT.NONE, 1, 0, 0, SWT.NONE, SWT.NONE,
				GridData.HORIZONTAL_ALIGN_FILL);
		// Sizes the spacer to 1x1 pixels so that it only adds the parent layout's spacing between
		// the two rows.
		GridData data = new GridData();
		data.widthHint = 1;
		data.heightHint = 1;
		spaceComposite.setLayoutData(data);

		Composite inputComposite = UiUtils.createComposite(compositeMessageArea, SWT.NONE, 2, 4, 4, 4, 4,
				GridData.HORIZONTAL_ALIGN_FILL);
		data = new GridData();
		data.horizontalSpan = 1;
		inputComposite.setLayoutData(data);

		Label userIdLabel = new Label(inputComposite, SWT.NONE);
		userIdLabel.setText("User Id:");

		userIdText = new Text(inputComposite, SWT.BORDER | SWT.SINGLE);
		// SWT Text.setText rejects null, so the config must return non-null strings for user id
		// and password.
		userIdText.setText(connectionConfig.getUserId());
		data = new GridData();
		data.widthHint = 200;
		userIdText.setLayoutData(data);

		Label passwordLabel = new Label(inputComposite, SWT.NONE);
		passwordLabel.setText("Password:");

		passwordText = new Text(inputComposite, SWT.PASSWORD | SWT.SINGLE | SWT.BORDER);
		passwordText.setText(connectionConfig.getPassword());
		data = new GridData();
		data.widthHint = 200;
		passwordText.setLayoutData(data);

		// Fills the first column, so the checkbox lines up under the input fields.
		UiUtils.createCompositeSpace(inputComposite);

		Composite rememberComposite = UiUtils.createComposite(inputComposite, SWT.NONE, 1, 0, 4, 0, 0,
				GridData.HORIZONTAL_ALIGN_BEGINNING);
		rememberPasswordButton = new Button(rememberComposite, SWT.CHECK);
		rememberPasswordButton.setText("Remember password");
		rememberPasswordButton.setSelection(connectionConfig.isRememberPassword());

		return compositeMessageArea;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		// Focus can only be set after super.createContents has built the widgets. Selecting all
		// lets a saved password be overwritten by typing.
		Control control = super.createContents(parent);

		// set focus to the password input field
		passwordText.selectAll();
		passwordText.forceFocus();

		return control;
	}

	protected void buttonPressed(int buttonId) {
		// Reads the widgets before super.buttonPressed closes the dialog, for OK and Cancel alike.
		// Callers must check the return code to know which button was pressed.
		userId = userIdText.getText();
		password = passwordText.getText();
		isRememberPassword = rememberPasswordButton.getSelection();

		super.buttonPressed(buttonId);
	}

	/**
	 * Overrides the superclass image so that the lock icon appears beside the message area.
	 */
	public Image getImage() {
		return image;
	}

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}

	public boolean isRememberPassword() {
		return isRememberPassword;
	}

}
