/*
 * Asks whether to start a session recording for a chosen system profile or to trace without one.
 * createMainComposite lays out a two-column grid with an explanatory label, a read-only profile
 * combo filled from SessionRecorder.getServers, a name field and a multi-line description.
 * Pressing "Start recording" builds a SessionRecorder.Session from the inputs, and open returns
 * it. The session field is set only by okButtonPressed, so "Continue" leaves open returning null.
 */
package com.dynatrace.diagnostics.browser.client;

import com.dynatrace.diagnostics.browser.client.sdk.OkCancelDialog;
import com.dynatrace.diagnostics.sdk.ui.components.ComboComponent;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that asks a user if he wants to start a session recording or just tracing. If the user wants a session recording, he can select the system profile.
 * 
 */
public class StartSessionRecordingDialog extends OkCancelDialog {

	private ComboComponent<SessionRecorder.Profile> profiles;

	private Text name;

	private Text description;

	private com.dynatrace.diagnostics.browser.client.SessionRecorder.Session session;

	public StartSessionRecordingDialog(Shell parent) {
		super(parent);
	}

	/**
	 * Title and content are set up before doOpen; the returned value is null unless OK was
	 * pressed.
	 */
	public com.dynatrace.diagnostics.browser.client.SessionRecorder.Session open() {
		setText("Start session recording");
		createContent();
		doOpen();
		return session;
	}

	@Override
	protected Composite createMainComposite(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		// Labels sit in the left column and inputs in the right; the info label spans both
		// columns.
		main.setLayout(new GridLayout(2, false));
		main.setSize(300, 400);

		Label info = new Label(main, SWT.LEFT);
		GridData data = new GridData();
		data.horizontalSpan = 2;
		info.setText("Press \"Start recording\" to start session recording for the selected system profile\nor \"Continue\" to start tracing without session recording.");
		info.setLayoutData(data);

		Label profilesLabel = new Label(main, SWT.LEFT);
		profilesLabel.setText("System Profile:");
		profiles = new ComboComponent<SessionRecorder.Profile>(main, SWT.READ_ONLY | SWT.BORDER, false);
		profiles.getComboComponent().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		profiles.setVisibleItemCount(10);

		// add profiles to dialog
		List<SessionRecorder.Server> servers = SessionRecorder.getServers();
		// getServers returns null when session recording is not possible, and then the combo gets
		// no items.
		if (servers != null) {
			for (SessionRecorder.Server server : servers) {
				for (SessionRecorder.Profile profile : server.profiles) {
					// Items read "server: profile", from Profile.toString.
					profiles.addItem(profile, profile.toString());
				}
			}
		}
		profiles.applyItemSet(false);

		Label nameLabel = new Label(main, SWT.LEFT);
		nameLabel.setText(MessageConstants.LAUNCHCONFIGDIALOG_NAME);
		name = new Text(main, SWT.BORDER);
		name.setText("New Session");
		// Selecting the whole default name lets the user's first keystroke replace it.
		name.setSelection(0, name.getText().length());
		name.addSelectionListener(this);
		name.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label descLabel = new Label(main, SWT.LEFT);
		descLabel.setText("Description:");
		description = new Text(main, SWT.MULTI | SWT.BORDER);
		description.addSelectionListener(this);
		description.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));

		return main;
	}

	/**
	 * If ok was pressed, data is put into a Session model object that can be queried for the result.
	 */
	@Override
	protected void okButtonPressed() {
		// Session equality compares only the profile, so startRecording treats two sessions on the
		// same profile as one.
		session = new com.dynatrace.diagnostics.browser.client.SessionRecorder.Session(profiles.getSelection(), name.getText(), description.getText());
		super.okButtonPressed();
	}

	@Override
	protected String getOkButtonText() {
		return "Start recording";
	}

	@Override
	protected String getCancelButtonText() {
		return "Continue";
	}

	@Override
	protected String getOkButtonToolTipText() {
		return "Start tracing with session recording";
	}

	@Override
	protected String getCancelButtonToolTipText() {
		return "Start tracing without session recording";
	}

}
