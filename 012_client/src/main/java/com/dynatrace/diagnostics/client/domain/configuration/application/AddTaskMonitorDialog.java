/*
 * A modal dialog that lets the user pick a System Profile (ApplicationConfig) and choose whether a
 * scheduled Task or a Monitor is to be added. The constructor decides which choices are open: a
 * profile list of exactly one entry disables the combo, and a non-null type disables the radio
 * buttons. initContent builds the widgets and preselects a type. The selection listeners write the
 * picks into selectedApplicationConfig and selectedType, and once create() has run they call
 * validateAllComponents, which turns the OK button on or off. Callers read the result through
 * getSelectedApplicationConfig, isTaskTypeSelected and isMonitorTypeSelected.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dashboard.configuration.SourceReferenceSelectionComponent;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.ComboComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.List;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class AddTaskMonitorDialog extends ConfigurationDialog {

	private static final Logger logger = Logger
			.getLogger(SourceReferenceSelectionComponent.class.getName());

	private static final int DIALOG_HEIGHT = 350;
	private static final int DIALOG_WIDTH = 350;

	private static final int VISIBLE_ITEM_COUNT = 15;

	public enum Type {
		task, monitor
	}

	/**
	 * True unless exactly one profile is offered; while true, OK stays disabled until a profile is
	 * picked in the combo.
	 */
	private boolean requiresApplicationConfigSelection;
	/**
	 * True only when the constructor received a null type, so the user has to choose between task
	 * and monitor.
	 */
	private boolean requiresTypeSelection;

	/**
	 * Set by create() only after super.create() returns; the listeners skip validation while it is
	 * false, so okButton is not touched during initContent.
	 */
	private boolean isCreated = false;

	private List<ApplicationConfig> applicationConfigs;

	/**
	 * Type fixed by the caller, or null when the user chooses.
	 */
	private Type type;

	/**
	 * Current combo pick, read back by the caller after the dialog closes.
	 */
	private ApplicationConfig selectedApplicationConfig;

	/**
	 * Current radio pick, always set by initContent before the dialog is shown.
	 */
	private Type selectedType;

	private ComboComponent<ApplicationConfig> applicationConfigCombo;

	private Button taskTypeButton;

	private Button monitorTypeButton;

	/**
	 * Copies the combo's current item into selectedApplicationConfig, then revalidates only if the
	 * dialog is already created.
	 */
	private final SelectionListener applicationConfigSelectionListener = new SelectionAdapter() {

		public void widgetSelected(SelectionEvent e) {
			setSelectedApplicationConfig(applicationConfigCombo.getSelection());
			if (isCreated) {
				AddTaskMonitorDialog.this.validateAllComponents();
			}
		}
	};

	/**
	 * Both radio buttons share this listener. SWT fires it for the button losing selection as well
	 * as the one gaining it, so it reads each button's state instead of the event source, and the
	 * button that ends up selected decides selectedType.
	 */
	private final SelectionListener typeSelectionListener = new SelectionAdapter() {

		public void widgetSelected(SelectionEvent e) {
			if (taskTypeButton.getSelection()) {
				setTaskTypeSelected();
			}
			if (monitorTypeButton.getSelection()) {
				setMonitorTypeSelected();
			}
			if (isCreated) {
				AddTaskMonitorDialog.this.validateAllComponents();
			}
		}
	};

	/**
	 * Leaves the type open, so the user must choose task or monitor.
	 */
	public AddTaskMonitorDialog(List<ApplicationConfig> applicationConfigs) {
		this(applicationConfigs, null);
	}

	public AddTaskMonitorDialog(List<ApplicationConfig> applicationConfigs,
			Type type) {
		super(Client.getShell(), SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER
				| SWT.RESIZE);

		this.applicationConfigs = applicationConfigs;
		this.type = type;

		// Example: three profiles give true and an enabled combo, while one profile gives false
		// and a disabled combo. The list must not be null here, because size() is called on it.
		this.requiresApplicationConfigSelection = applicationConfigs.size() != 1;
		this.requiresTypeSelection = type == null;
	}

	protected Point getDefaultShellSize() {
		return new Point(DIALOG_WIDTH, DIALOG_HEIGHT);
	}

	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/configure.gif");
	}

	@Override
	protected String getTitleText() {
		return "Add Task / Monitor";
	}

	@Override
	protected void initContent(Composite parent) {
		// The minimum size equals the default size, so the dialog can be enlarged but not shrunk
		// below its starting size.
		getShell().setMinimumSize(350, 350);

		setTitle("System Profile and Type");
		setMessage("Please select a System Profile and a Type.");
		setHintBoxText("The new scheduled Task / Monitor will be added to the selected "
				+ "System Profile.");

		GridLayout gridLayout;
		Composite main = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 4,
				0, GridData.FILL_BOTH);

		Group applicationConfigGroup = new Group(main, SWT.SHADOW_ETCHED_IN);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 4;
		gridLayout.marginWidth = 4;
		gridLayout.verticalSpacing = 4;
		gridLayout.horizontalSpacing = 4;
		applicationConfigGroup.setLayout(gridLayout);
		applicationConfigGroup.setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL));
		applicationConfigGroup.setText("System Profile");

		applicationConfigCombo = new ComboComponent<ApplicationConfig>(
				applicationConfigGroup, SWT.DROP_DOWN | SWT.READ_ONLY, false);
		applicationConfigCombo.getComboComponent().setLayoutData(
				new GridData(GridData.FILL_HORIZONTAL));
		// Disabled when exactly one profile is offered, so there is nothing to choose.
		applicationConfigCombo
				.setEnabled(this.requiresApplicationConfigSelection);
		applicationConfigCombo.setVisibleItemCount(VISIBLE_ITEM_COUNT);
		applicationConfigCombo
				.addSelectionListener(applicationConfigSelectionListener);

		// Each profile is listed under its name, then the collected item set is applied to the
		// combo.
		if (this.applicationConfigs != null) {
			for (ApplicationConfig applicationConfig : this.applicationConfigs) {
				applicationConfigCombo.addItem(applicationConfig,
						applicationConfig.getName());
			}
			applicationConfigCombo.applyItemSet(true);
		}

		Group typeGroup = new Group(main, SWT.SHADOW_ETCHED_IN);
		gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 4;
		gridLayout.marginWidth = 4;
		gridLayout.verticalSpacing = 4;
		gridLayout.horizontalSpacing = 4;
		typeGroup.setLayout(gridLayout);
		typeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		typeGroup.setText("Type");

		this.taskTypeButton = new Button(typeGroup, SWT.RADIO);
		// Both buttons are disabled when the caller fixed the type, so they only show the preset
		// choice.
		this.taskTypeButton.setEnabled(this.requiresTypeSelection);
		this.taskTypeButton.setText("Task");
		this.taskTypeButton.addSelectionListener(typeSelectionListener);

		this.monitorTypeButton = new Button(typeGroup, SWT.RADIO);
		this.monitorTypeButton.setEnabled(this.requiresTypeSelection);
		this.monitorTypeButton.setText("Monitor");
		this.monitorTypeButton.addSelectionListener(typeSelectionListener);

		// Preselects a type so selectedType is set before the first validation: Task when the user
		// chooses, otherwise the button matching the given type. A programmatic setSelection does
		// not fire the listener, so the setters are called directly.
		if (requiresTypeSelection) {
			taskTypeButton.setSelection(true);
			setTaskTypeSelected();
		} else {
			switch (type) {
			case monitor:
				monitorTypeButton.setSelection(true);
				setMonitorTypeSelected();
				break;
			case task:
				taskTypeButton.setSelection(true);
				setTaskTypeSelected();
				break;
			}
		}
	}

	@Override
	public void create() {
		super.create();
		// The flag is set after super.create() so that listeners firing before this point skip
		// validation. The call that follows sets the initial message and OK state for the
		// preselected values.
		this.isCreated = true;
		this.validateAllComponents();
	}

	/**
	 * Checks in order and stops at the first gap, so a missing required profile is reported before
	 * a missing type. Example: with three profiles and none picked, the profile message shows and
	 * OK is disabled. Only when every required choice is made is the message cleared with null and
	 * OK enabled.
	 */
	public void validateAllComponents() {
		if ((this.requiresApplicationConfigSelection && (this.selectedApplicationConfig == null))) {
			setValidInput("Please select a valid system profile.");
			okButton.setEnabled(false);
		} else if ((this.requiresTypeSelection && (this.selectedType == null))) {
			setValidInput("Please select a valid type.");
			okButton.setEnabled(false);
		} else {
			setValidInput(null);
			okButton.setEnabled(true);
		}
	}

	public ApplicationConfig getSelectedApplicationConfig() {
		return this.selectedApplicationConfig;
	}

	private void setSelectedApplicationConfig(
			ApplicationConfig selectedApplicationConfig) {
		this.selectedApplicationConfig = selectedApplicationConfig;
	}

	/**
	 * True only while Task is the current pick. Because of the preselection in initContent, a
	 * fresh dialog that was given no type returns true here.
	 */
	public boolean isTaskTypeSelected() {
		return this.selectedType != null && this.selectedType == Type.task;
	}

	private void setTaskTypeSelected() {
		this.selectedType = Type.task;
	}

	public boolean isMonitorTypeSelected() {
		return this.selectedType != null && this.selectedType == Type.monitor;
	}

	private void setMonitorTypeSelected() {
		this.selectedType = Type.monitor;
	}

}
