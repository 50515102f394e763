package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.util.HelpManager;
import com.dynatrace.diagnostics.global.configuration.RuleIntervalConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the minimum incident duration, the minimum non-violated period and the delay after
 * incident end, all in seconds. Valid input is written into the config on every keystroke, so
 * values typed before a cancel stay in a config passed to openModifyRule.
 */
public class RuleIntervalEditDialog extends TitleAreaDialog {

	private static final int DIALOG_WIDTH = 480;
	private static final int DIALOG_HEIGHT = 440;

	private String dialogTitle;
	private String dialogMessage;
	private RuleIntervalConfig ruleIntervalConfig;
	/**
	 * Shows the hint text of the focused field. It is added below the group at the end of
	 * createDialogArea.
	 */
	protected ContextHelpAreaComponent contextHelp = new ContextHelpAreaComponent();

	private Group groupTransaction;
	private Label durationLabel;
	private Text durationTextField;
	private Label delayLabel;
	private Text delayTextField;

	private RuleIntervalEditDialog(String dialogTitle, String dialogMessage, RuleIntervalConfig ruleIntervalConfig) {
		// set dialog stuff
		super(Client.getShell());
		this.setShellStyle(this.getShellStyle() |
				SWT.TITLE |
				SWT.BORDER |
				SWT.APPLICATION_MODAL |
				SWT.RESIZE );


		// set internal parameters
		this.dialogTitle = dialogTitle;
		this.dialogMessage = dialogMessage;
		this.ruleIntervalConfig = ruleIntervalConfig;
	}

	/**
	 * This method sets the title, icon, and the size of the dialog.
	 */
	@Override
	protected Control createContents(Composite parent) {

		parent.addHelpListener(new HelpListener() {

			public void helpRequested(HelpEvent e) {
				HelpManager.showManual(this.getClass());
			}
		});

		// pass parent to TitleAreaDialog class to generate an initial dialog
		Control control = super.createContents(parent);

		// set dialog title, message and icon
		this.getShell().setText(dialogTitle);
		this.setTitle(dialogMessage);
		this.setTitleImage(ImageManager.instance().getImage("dlg/addrule.gif")); //$NON-NLS-1$s

		// set size of user dialog
		getShell().setMinimumSize(DIALOG_WIDTH,
				DIALOG_HEIGHT);
		getShell().setSize(getShell().getMinimumSize());
		return control;
	}

	/**
	 * This static method creates and opens the dialog for a new rule interval.
	 * Returns the new rule interval, or null if the dialog was cancelled.
	 */
	public static RuleIntervalConfig openAddRule() {

		String dialogTitle = "Rule Interval Editor";
		String dialogMessage = "Add a new Rule Interval";
		RuleIntervalConfig ruleIntervalConfig = new RuleIntervalConfig();

		// initialize dialog
		RuleIntervalEditDialog dialog = new RuleIntervalEditDialog(dialogTitle,
				dialogMessage, ruleIntervalConfig);

		// open the dialog; on cancel discard the new interval
		if (dialog.open() == Window.CANCEL) {
			return null;
		}

		return ruleIntervalConfig;
	}

	/**
	 * This static method creates and opens the dialog for an existing rule interval.
	 * The given rule interval is edited directly; returns false if the dialog was cancelled.
	 */
	public static boolean openModifyRule(
			RuleIntervalConfig ruleIntervalConfig) {

		String dialogTitle = "Rule Interval Editor";
		String dialogMessage = "Edit existing Rule Interval";

		// initialize dialog
		RuleIntervalEditDialog dialog = new RuleIntervalEditDialog(dialogTitle,
				dialogMessage, ruleIntervalConfig);

		// open the dialog and report whether it was cancelled
		if (dialog.open() == Window.CANCEL) {
			return false;
		}

		return true;
	}

	/**
	 * This method checks if a given string in a text field is a int.
	 * In case the string is valid the error message is reset to the
	 * dialogs message.
	 *
	 * @param modifyEvent to get the text
	 * @return null if the text is not valid
	 */
	protected String validateNumberValue(ModifyEvent modifyEvent) {

		String retString = ((Text) (modifyEvent.getSource())).getText();

		if (!retString.equals("")) {
			try {
				int value = Integer.parseInt(retString);

				if (value < 0) {
					setMessage("Please enter a valid number greater 0",
					IMessageProvider.WARNING);
					this.getButton(IDialogConstants.OK_ID).setEnabled(false);
					return null;
				}
			} catch (Exception e) {
				setMessage("Please enter a valid number",
						IMessageProvider.WARNING);
				this.getButton(IDialogConstants.OK_ID).setEnabled(false);
				return null;
			}
		}

		// keep the warning while another field still holds an invalid value
		if (!allFieldsValid()) {
			setMessage("Please enter a valid number",
					IMessageProvider.WARNING);
			this.getButton(IDialogConstants.OK_ID).setEnabled(false);
			return retString;
		}

		// reset message in case there has not been an error message set
		setMessage(dialogMessage);
		this.getButton(IDialogConstants.OK_ID).setEnabled(true);

		return retString;
	}

	private boolean allFieldsValid() {
		for (Control child : groupTransaction.getChildren()) {
			if (child instanceof Text) {
				String text = ((Text) child).getText();
				if (!text.equals("")) {
					try {
						if (Integer.parseInt(text) < 0) {
							return false;
						}
					} catch (NumberFormatException e) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * This method creates the user dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		// create layout data
		GridData data = null;
		GridLayout layout = null;

		// let the dialog create its base area
		Composite dialogComposite = (Composite) super.createDialogArea(parent);

		Composite content = UiUtils.createComposite(dialogComposite, SWT.NONE, 1,
				4, 4, 4, 0, GridData.FILL_BOTH);

		// incident duration and delay configuration
		groupTransaction = new Group(content, SWT.SHADOW_ETCHED_IN);
		groupTransaction.setText("Incident Duration and Delay");
		layout = new GridLayout(2, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;
		groupTransaction.setLayout(layout);
		groupTransaction.setLayoutData(new GridData(GridData.FILL_BOTH));

		// minimum incident duration
		durationLabel = new Label(groupTransaction, SWT.NONE);
		durationLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		durationLabel.setText("Minimum Incident Duration (s):");

		durationTextField = new Text(groupTransaction, SWT.SINGLE | SWT.BORDER);
		durationTextField.setText((new Integer(ruleIntervalConfig.getMinDuration()).toString()));

		// The initial text is set before this listener is added, so filling the field does not run
		// validation. That validation calls getButton, which is only usable once the button bar
		// has been created after this method.
		durationTextField.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {

				try {

					if (validateNumberValue(e) != null)
						ruleIntervalConfig.setMinDuration(Integer.parseInt(durationTextField.getText()));

				} catch (Exception ex) {

					// Reached when the text is empty: validateNumberValue returns "" and
					// parseInt("") throws, so clearing the field stores 0. After invalid input,
					// the previous value is kept instead.
					ruleIntervalConfig.setMinDuration(0);
				}
			}
		});
		durationTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				"Configure the minimum duration of the incident in seconds."));

		data = new GridData();
		data.widthHint = 50;
		durationTextField.setLayoutData(data);
		
		Label minNonViolatedDurationLabel = new Label(groupTransaction, SWT.NONE);
		minNonViolatedDurationLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		minNonViolatedDurationLabel.setText("Min. Non-Violated Period (s):");
		
		final Text minNonViolatedDurationText = new Text(groupTransaction, SWT.SINGLE | SWT.BORDER);
		minNonViolatedDurationText.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				"Specify the duration of threshold compliance which causes an incident to close."));
		// A width hint of 50 with the default height, matching the widthHint of the other two
		// fields.
		minNonViolatedDurationText.setLayoutData(GridDataFactory.fillDefaults().hint(50, -1).create());
		minNonViolatedDurationText.setText(String.valueOf(ruleIntervalConfig.getMinNonViolatedPeriod()));
		
		minNonViolatedDurationText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				try {

					if (validateNumberValue(e) != null)
						ruleIntervalConfig.setMinNonViolatedPeriod(Integer.parseInt(minNonViolatedDurationText.getText()));

				} catch (Exception ex) {
					// As for the duration, clearing the field stores 0.
					ruleIntervalConfig.setMinNonViolatedPeriod(0);
				}
			}
		});

		// cool down
		delayLabel = new Label(groupTransaction, SWT.NONE);
		delayLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		delayLabel.setText("Delay after Incident End (s):");

		delayTextField = new Text(groupTransaction, SWT.SINGLE | SWT.BORDER);
		delayTextField.setText((new Integer(ruleIntervalConfig.getSuppression()).toString()));

		delayTextField.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {

				try {

					if (validateNumberValue(e) != null)
						ruleIntervalConfig.setSuppression(Integer.parseInt(delayTextField.getText()));

				} catch (Exception ex) {

					// As for the other fields, clearing this field stores 0.
					ruleIntervalConfig.setSuppression(0);
				}
			}
		});
		delayTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				"Configure the incident cool down delay in seconds."));

		data = new GridData();
		data.widthHint = 50;
		delayTextField.setLayoutData(data);
		
		contextHelp.addToUI(content);

		// Returns the base area from TitleAreaDialog, in which content is nested.
		return dialogComposite;
	}

}
