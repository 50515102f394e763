/*
 * Shows a modal OK/Cancel dialog with a message and username and password fields, and returns what
 * the user typed. createMessageArea builds the widgets and attaches listeners that copy each
 * field's text into instance fields as it changes, so the getters still work after the dialog
 * closes and its widgets are gone. showDialog runs the dialog through the display's syncExec,
 * which blocks the caller until the dialog closes. It then packs the result of the button press
 * and both values into an AuthData.
 */
package com.dynatrace.diagnostics.browser.client;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AuthenticationDialog extends MessageDialog {
	
	/**
	 * Created in createMessageArea; only their own listeners read them, and the getters return the
	 * copied strings instead.
	 */
	private Text textUsername, textPassword;

	/**
	 * Result holder for showDialog; its setters are private, so only the enclosing class can fill
	 * it.
	 */
	public static class AuthData {
		private String username;
		private String password;
		private boolean confirmed;
		
		/**
		 * @return the username
		 */
		public String getUsername() {
			return username;
		}
		/**
		 * @param username the username to set
		 */
		private void setUsername(String username) {
			this.username = username;
		}
		/**
		 * @return the password
		 */
		public String getPassword() {
			return password;
		}
		/**
		 * @param password the password to set
		 */
		private void setPassword(String password) {
			this.password = password;
		}
		/**
		 * @return the confirmed
		 */
		public boolean isConfirmed() {
			return confirmed;
		}
		/**
		 * @param confirmed the confirmed to set
		 */
		private void setConfirmed(boolean confirmed) {
			this.confirmed = confirmed;
		}
	}

	/**
	 * Stay null until the user types into the matching field; a field that is edited and then
	 * cleared gives an empty string instead.
	 */
	private String username = null;
	private String password = null;
	
	public AuthenticationDialog(Shell parentShell, String title, String message) {
		// No title image and image type -1; MessageDialog.OK resolves to the inherited Window.OK
		// (0), which is the index of the OK button, so OK becomes the default button.
		super(parentShell, title, null, message, -1, new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, MessageDialog.OK);
	}

	@Override
	protected Control createMessageArea(Composite composite) {
	       // create message
        if (message != null) {
            // A Link rather than a Label, so the message text may contain anchor tags.
            Link link = new Link(composite, getMessageLabelStyle());
            link.setText(message);
        		// The width hint of 300 dialog units makes long messages wrap instead of widening
        		// the dialog.
        		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
        			.hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT).applyTo(link);
            link.addSelectionListener(new SelectionAdapter() {
                @Override
				public void widgetSelected(SelectionEvent e) {
                }
            });
        }
        Group group = new Group(composite, SWT.NONE);
        
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        // Spans both columns of the parent grid, so the group takes a full row below the message.
        gd.horizontalSpan = 2;
        group.setLayoutData(gd);
        group.setLayout(new GridLayout(2, false));
        
		Label label = new Label(group, SWT.NONE);
		label.setText(MessageConstants.AUTH_DLG_USERNAME);
		this.textUsername = new Text(group, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		// The small hint only sets the preferred width; grab=true lets the field stretch with the
		// dialog.
		gd.widthHint = 30;
		this.textUsername.setLayoutData(gd);
		label = new Label(group, SWT.NONE);
		label.setText(MessageConstants.AUTH_DLG_PASSWORD);
		this.textPassword = new Text(group, SWT.BORDER | SWT.PASSWORD);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.widthHint = 30;
		this.textPassword.setLayoutData(gd);
		
		// Copying on every change captures the values while the widgets exist; once open returns
		// they are disposed and can no longer be read.
		this.textUsername.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				username = textUsername.getText();
			}
		});
		this.textPassword.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				password = textPassword.getText();
			}
		});
		
		// Returns the parent composite rather than the link.
		return composite;
	}

	public static AuthData showDialog(final Shell parentShell, String title, String message) {

		final AuthData res = new AuthData();

		// syncExec runs the dialog on the UI thread and waits, so this method can be called from a
		// worker thread; res is complete once syncExec returns.
		parentShell.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				AuthenticationDialog dlg = new AuthenticationDialog(parentShell, title, message);
				// open blocks until the dialog closes and returns the index of the pressed button;
				// OK sits at index 0, which equals Window.OK.
				boolean confirmed = dlg.open() == Window.OK;
				res.setConfirmed(confirmed);
				// The values are copied even on Cancel, so callers must check isConfirmed before
				// using them.
				res.setUsername(dlg.getUsername());
				res.setPassword(dlg.getPassword());
		     	}
	    	});

		return res;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return this.username;
	}
	/**
	 * @return the password
	 */
	public String getPassword() {
		return this.password;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
	}

}
