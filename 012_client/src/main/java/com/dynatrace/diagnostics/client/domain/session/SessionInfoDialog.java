/*
 * Collects the name, description and recording settings for a new session in a JFace title-area
 * dialog. createContents lets the superclass build the dialog area and button bar, then sets the
 * image and titles. createDialogArea builds a Details group through createDetailsArea and, when
 * enabled, an Options group with recording radios, a deletion lock and a timestamp checkbox.
 * okPressed copies the widget state into plain fields before the dialog closes, so the getters are
 * meaningful only after OK. Subclasses call setValidInput to show an error and switch the OK
 * button on or off.
 */
package com.dynatrace.diagnostics.client.domain.session;

import com.dynatrace.diagnostics.global.ClientServerConstants.SessionRecordingOption;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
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
 * Dialog to create a new monitoring Session.
 * 
 */
public class SessionInfoDialog extends TitleAreaDialog {
	/**
	 * Shared help area; it must exist before createDetailsArea and the option widgets register
	 * their focus listeners on it.
	 */
	protected ContextHelpAreaComponent contextHelp;
	protected String defaultSessionName = null;
	protected Text nameTextField = null;
	protected Text descTextField = null;
	protected Button pathTimeRadio = null;
	protected Button pathThresholdTimeRadio = null;
	protected Button timeRadio = null;
	/**
	 * name, description, recordingOption, sessionIsLocked and appendTimestamp hold the results
	 * copied in okPressed; they keep these initial values if the dialog is cancelled.
	 */
	protected String name = null;
	protected String description = null;
	protected SessionRecordingOption recordingOption = SessionRecordingOption.PATHS_TIMESERIES;
	protected boolean sessionIsLocked = false;

	/**
	 * Both flags are fixed by the constructor and decide which option widgets get created; widgets
	 * that are not created stay null.
	 */
	protected boolean showSessionRecordingOptions = true;
	protected boolean showPurePathOptions = true;
	private DeletionLockComponent sessionLockComponent;

	private Button appendTimestampCheck;
	private boolean appendTimestamp = false;

	public SessionInfoDialog(Shell parentShell, String defaultSessionName) {
		this(parentShell, true, true, defaultSessionName);
	}

	public SessionInfoDialog(Shell parentShell, boolean showSessionRecordingOptions, boolean showPurePathOptions,
			String defaultSessionName) {
		super(parentShell);
		this.showSessionRecordingOptions = showSessionRecordingOptions;
		this.showPurePathOptions = showPurePathOptions;
		this.defaultSessionName = defaultSessionName;
	}

	@Override
	protected Control createContents(Composite parent) {
		// The superclass call builds the title area, dialog area and buttons, so the title and
		// image can only be set after it returns.
		Control controls = super.createContents(parent);
		this.setTitleImage(ImageManager.instance().getImage("dlg/sessionheader.gif"));
		this.getShell().setText("Start Session Recording");
		this.setTitle("Specify details for new Session");
		return controls;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		Composite dialogArea = UiUtils.createComposite(composite, SWT.NONE, 1, 4, 4, 8, 0, GridData.FILL_BOTH);

		// Created before any field so that the focus listeners below have a help area to write to;
		// it is added to the UI only after the content is built.
		contextHelp = new ContextHelpAreaComponent();

		Composite dialogContent = UiUtils.createComposite(dialogArea, SWT.NONE, 1, 0, 0, 0, 0,
				GridData.FILL_BOTH);

		Group detailsGroup = new Group(dialogContent, SWT.SHADOW_ETCHED_IN);
		detailsGroup.setText("Details");
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 28;
		layout.horizontalSpacing = 0;
		detailsGroup.setLayout(layout);
		detailsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// create details area
		this.createDetailsArea(detailsGroup);

		// create options area
		if (showSessionRecordingOptions) {
			Group optionsGroup = new Group(dialogContent, SWT.SHADOW_ETCHED_IN);
			optionsGroup.setText("Options");
			layout = new GridLayout(1, false);
			layout.marginHeight = 8;
			layout.marginWidth = 8;
			layout.verticalSpacing = 28;
			layout.horizontalSpacing = 0;
			optionsGroup.setLayout(layout);
			// Fills horizontally and sits at the bottom, so the Details group, which fills both
			// ways, takes the extra vertical space.
			optionsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_END));

			Composite optionsContent = UiUtils.createComposite(optionsGroup, SWT.NONE, 1, 8, 0, 10, 10, GridData.FILL_BOTH);

			if (showPurePathOptions) {
				pathTimeRadio = new Button(optionsContent, SWT.RADIO);
				pathTimeRadio.setText("PurePaths and time series");
				pathTimeRadio.addFocusListener(
						contextHelp.getInstanceOfContextHelpListener("Stores PurePaths and time series data."));

				pathThresholdTimeRadio = new Button(optionsContent, SWT.RADIO);
				pathThresholdTimeRadio.setText("Only PurePaths marked as violated and time series");
				pathThresholdTimeRadio.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
						"Stores PurePaths with threshold violations and time series data."));

				timeRadio = new Button(optionsContent, SWT.RADIO);
				timeRadio.setText("Time series");
				timeRadio.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Stores only time series data."));

				// defaults:
				pathTimeRadio.setSelection(true);
				pathThresholdTimeRadio.setSelection(false);
				timeRadio.setSelection(false);
			}

			sessionLockComponent = new DeletionLockComponent(optionsContent, true, contextHelp);

			appendTimestampCheck = new Button(optionsContent, SWT.CHECK);
			appendTimestampCheck.setText("Append timestamp");
			// Checked by default, while the appendTimestamp field stays false unless okPressed
			// reads this box.
			appendTimestampCheck.setSelection(true);
		}

		contextHelp.addToUI(dialogArea);

		return composite;
	}

	protected Control createDetailsArea(Composite parent) {
		// create container
		Composite detailsContent = UiUtils.createComposite(parent, SWT.NONE, 2, 0, 0, 10, 10, GridData.FILL_BOTH);

		// create name-field
		GridData contentGridData = new GridData();
		contentGridData.horizontalAlignment = GridData.FILL;
		contentGridData.verticalAlignment = GridData.FILL;
		contentGridData.grabExcessHorizontalSpace = true;

		detailsContent.setLayoutData(contentGridData);
		Label nameLabel = new Label(detailsContent, SWT.NONE);
		nameLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		nameLabel.setText("Name:");
		nameTextField = new Text(detailsContent, SWT.BORDER | SWT.SINGLE);
		GridData data = new GridData();
		data.widthHint = 267;
		nameTextField.setLayoutData(data);
		// Caps the session name at 100 characters.
		nameTextField.setTextLimit(100);
		nameTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify the name of this session."));
		// SWT Text rejects a null string, so a missing default name becomes an empty one.
		if (defaultSessionName == null) {
			defaultSessionName = "";
		}
		nameTextField.setText(defaultSessionName);
		// Selecting the default name lets the user replace it just by typing.
		nameTextField.selectAll();

		// create description-field
		Label descLabel = new Label(detailsContent, SWT.NONE);
		descLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		descLabel.setText("Description:");
		descTextField = new Text(detailsContent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		data = new GridData(250, 60);
		descTextField.setLayoutData(data);
		descTextField.addFocusListener(
				contextHelp.getInstanceOfContextHelpListener("Enter optionally a description text."));

		return detailsContent;
	}

	@Override
	protected void okPressed() {
		// Values are read here because super.okPressed closes the dialog and disposes the widgets;
		// the getters later return these copies.
		name = nameTextField.getText();
		description = descTextField.getText();

		if (showPurePathOptions) {
			// Each if overrides the value before it. If several radios were selected, the later
			// check wins. If none were selected, the value recordingOption already held is kept.
			if (pathTimeRadio.getSelection()) {
				recordingOption = SessionRecordingOption.PATHS_TIMESERIES;
			}
			if (pathThresholdTimeRadio.getSelection()) {
				recordingOption = SessionRecordingOption.VIOLATEDPATHS_TIMESERIES;
			}
			if (timeRadio.getSelection()) {
				recordingOption = SessionRecordingOption.TIMESERIESONLY;
			}
			if (appendTimestampCheck != null && !appendTimestampCheck.isDisposed())
				appendTimestamp = appendTimestampCheck.getSelection();
		} else {
			// Without the radios, the session records PurePaths and time series.
			recordingOption = SessionRecordingOption.PATHS_TIMESERIES;
		}
		// The lock component exists only when the Options group was built; otherwise
		// sessionIsLocked stays false.
		if (sessionLockComponent != null)
			sessionIsLocked = sessionLockComponent.isLocked();
		super.okPressed();
	}

	public String getSessionName() {
		return this.name;
	}

	public boolean isAppendTimestamp() {
		return appendTimestamp;
	}

	public String getSessionDescription() {
		return this.description;
	}

	public SessionRecordingOption getSessionRecordingOption() {
		return recordingOption;
	}

	public boolean getSessionIsLocked() {
		return sessionIsLocked;
	}
	
	/**
	 * Determines if the error (<code>errorMsg</code>) is <code>null</code> and sets the
	 * correct state of the "OK"-button depending on the result.
	 * 
	 * @param errorMsg
	 *            The error message or <code>null</code> if valid input.
	 */
	public final void setValidInput(String errorMsg) {
		setErrorMessage(errorMsg);
		// getButton returns null before the button bar exists, and the button may already be
		// disposed, so both cases are checked before it is enabled.
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton != null && !okButton.isDisposed()) {
			okButton.setEnabled(errorMsg == null);
		}
	}
}
