/*
 * Edits one task or monitor schedule in a modal, tabbed SWT dialog. One tab holds the name,
 * description, manual-or-scheduled choice, shared schedule templates and execution target. A
 * second tab holds settings whose component is picked from the executor id, and plugin monitors
 * get a third tab for measures. The static openModify methods build the title and message, check
 * plugin type information, open the dialog and return the reference only on OK. Every edit reruns
 * validateAllComponents, which gates the OK button, and okPressed writes parameters, measures,
 * schedule and target into the task and commits it to the reference.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.AsyncCallJob;
import com.dynatrace.diagnostics.client.communication.CallListener;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.components.ConfigurationComponentWithLicense;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.core.plugin.AbstractPluginScheduleConfig;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MonitorMeasure;
import com.dynatrace.diagnostics.global.CoreMeasure;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig;
import com.dynatrace.diagnostics.global.PluginPropertyTypeConfig;
import com.dynatrace.diagnostics.global.PluginRole;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.scheduling.api.GenericTaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.JobCenterInterface;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleContainer;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TimeTable;
import com.dynatrace.diagnostics.scheduling.api.TimeTableEntry;
import com.dynatrace.diagnostics.scheduling.protocol.RemoteJobCenterInterface;
import com.dynatrace.diagnostics.sdk.InternalStatus;
import com.dynatrace.diagnostics.sdk.PluginSchedule;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskSchedule;
import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingTaskParams;
import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingTaskSchedule;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpTaskSchedule;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.reporting.job.ReportingTaskParams;
import com.dynatrace.diagnostics.server.shared.reporting.job.ReportingTaskSchedule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Inherits okButton, contextHelp, setValidInput, setHintBoxText and the OK handling from
 * ConfigurationDialog, since none of them is declared here.
 */
public class TaskAndMonitorEditDialog extends ConfigurationDialog {

	private static Logger log = Logger.getLogger(TaskAndMonitorEditDialog.class
			.getName());

	/**
	 * Default height used by getDefaultShellSize; initContent sets a smaller minimum height of
	 * 610, so the user can shrink the dialog by 40 pixels but no further.
	 */
	private static final int SCHEDULE_DIALOG_HEIGHT = 650;
	private static final int SCHEDULE_DIALOG_WIDTH = 550;
	private String dialogTitle;
	private String dialogMessage;
	/**
	 * The reference under edit: validateAllComponents writes each acceptable name into its key id,
	 * and okPressed commits the edited data object back into it.
	 */
	private TaskScheduleReference<?, ?> taskReference;

	private Text scheduleNameTextField;
	private Text scheduleDescriptionTextField;
	private Text summaryText;

	private TabFolder tabFolder = null;

	private TabItem tabItemSettings = null;

	private TabItem tabItemTaskMonitor = null;

	private TabItem tabItemResults = null;
	private Composite taskMonitorComposite = null;
	private Composite settingsComposite = null;

	private Composite resultComposite = null;
	private Button runManuallyButton = null;

	private Button runScheduledButton = null;

	private Button addScheduleTemplateButton = null;
	private Button editScheduleTemplateButton = null;
	private Button deleteScheduleTemplateButton = null;

	private Combo scheduleTemplatesCombo = null;

	private Combo targetsCombo = null;
	/**
	 * Starts true and is set false just before an asynchronous target request; the OK button is
	 * enabled only while it is true, and the request callback sets it true once at least one
	 * target is listed.
	 */
	private boolean targetsLoaded = true;

	private RemoteJobCenterInterface jobCenter = null;
	private CommunicationManagerInterface communicationManager = null;
	private SystemProfilePreferencesSet systemProfilePreferencesSet;
	protected Composite dialogContent = null;
	/**
	 * Memento taken from the task's modifiable copy by initTaskType, left null for built-in tasks;
	 * it is handed to the settings components and, for non-built-in executors, written back as the
	 * task parameters in okPressed.
	 */
	private MementoInterface parameters = null;

	/**
	 * Component shown in the Settings tab; createTaskSettingsComponent falls back to
	 * emptyComponent when given null, and validateAllComponents keeps OK disabled while this is
	 * null.
	 */
	private ConfigurationComponentWithLicense exchangeableSettingsComponent = null;

	private TaskSettingsComponent emptyComponent = null;

	/**
	 * Holds the argument of createTaskSettingsComponent as passed, not the empty fallback;
	 * okPressed reads the edited parameters from it.
	 */
	private TaskSettingsComponent currentSettingsComponent = null;

	/**
	 * Created only for monitors whose data object is a PluginSchedule; okPressed reads the chosen
	 * measures from it on the MonitorPluginExecutor path.
	 */
	private MonitorResultsComponent currentResultsComponent = null;

	/**
	 * True for tasks, false for monitors; it picks the "Task" or "Monitor" wording and decides
	 * whether initContent builds the Measures tab.
	 */
	private boolean taskMode = true;

	private ApplicationConfig applicationConfig = null;
	/**
	 * Key id at the time the dialog was built; okPressed uses it to find the monitor measures
	 * bound to this schedule before a rename.
	 */
	private String originalTaskName;
	/**
	 * True when editing an existing schedule, false when adding; it disables the duplicate-name
	 * check, enables the rename button and changes how okPressed reconciles measures.
	 */
	private boolean editMode;

	public TaskAndMonitorEditDialog(String dialogTitle, String dialogMessage,
			RemoteJobCenterInterface jobCenter,
			CommunicationManagerInterface communicationManager,
			SystemProfilePreferencesSet systemProfilePreferencesSet,
			TaskScheduleReference<?, ?> taskReference, boolean taskMode,
			ApplicationConfig applicationConfig, boolean editMode) {
		// Opens application-modal and resizable on the client shell, so the rest of the client is
		// blocked until the dialog closes.
		super(Client.getShell(), SWT.TITLE | SWT.BORDER | SWT.RESIZE
				| SWT.APPLICATION_MODAL);
		this.taskMode = taskMode;
		this.dialogTitle = dialogTitle;
		this.dialogMessage = dialogMessage;
		this.jobCenter = jobCenter;
		this.taskReference = taskReference;
		this.applicationConfig = applicationConfig;
		this.communicationManager = communicationManager;
		this.systemProfilePreferencesSet = systemProfilePreferencesSet;
		this.editMode = editMode;
	}

	/**
	 * Rechecks the whole dialog after every change and sets both the message line and the OK
	 * button state.
	 */
	@Override
	public void validateAllComponents() {
		// Returns quietly while okButton is still null, so calls made before the button bar exists
		// change nothing; validateButtons is skipped too in that case, which is why initContent
		// calls it directly.
		if (okButton == null)
			return;
		validateButtons();
		String newName = scheduleNameTextField.getText();
		Iterable<TaskScheduleReference<?, ?>> referenceObjects = applicationConfig
				.getTaskScheduleContainer();

		boolean duplicateFound = false;
		// The duplicate scan runs only when adding, because in edit mode the schedule's own key id
		// is already in the container and would always match. Comparison is exact and
		// case-sensitive: "Nightly" collides with "Nightly" but not with "nightly".
		if (!editMode) {
			for (TaskScheduleReference<?, ?> taskScheduleReference : referenceObjects) {
				if (taskScheduleReference.getKeyId().equals(newName)) {
					duplicateFound = true;
					break;
				}

			}
		}

		// Checks run in a fixed order, each returning on the first failure: non-empty unique name,
		// a settings component, a valid component, at least one template. Example: in add mode,
		// typing an existing schedule name or clearing the field shows the unique-name hint and
		// disables OK.
		if (newName != null && newName.length() != 0 && !duplicateFound) {
			// Written on each acceptable keystroke, so the caller's reference already carries the
			// typed name while the dialog is open, whether or not it later closes with OK.
			taskReference.setKeyId(newName);
			if (exchangeableSettingsComponent == null) {
				okButton.setEnabled(false);
				return;
			}

			// check for valid content
			if (!isComponentValid(exchangeableSettingsComponent)) {
				okButton.setEnabled(false);
				return;
			}

			// Requires at least one entry in the template combo whichever radio button is
			// selected, so deleting the last template blocks OK with this hint.
			if (scheduleTemplatesCombo.getItemCount() < 1) {
				setValidInput(TextUtils.merge(
						"Please add a Schedule for this {0}.",
						new Object[] { taskMode ? "Task" : "Monitor" }));
				okButton.setEnabled(false);
				return;
			}
			setValidInput(null);
			// All checks passed, yet OK is enabled only when targetsLoaded is true, so it stays
			// disabled while an asynchronous target request is pending.
			okButton.setEnabled(targetsLoaded);
		} else {
			setValidInput(TextUtils.merge(
					"Please enter an unique name for this {0} Schedule.",
					new Object[] { taskMode ? "Task" : "Monitor" }));
			okButton.setEnabled(false);
		}
	}

	/**
	 * Replaces the Settings tab content with the given component. The previous component is
	 * disposed unless it is the shared empty placeholder, which must survive for reuse. The whole
	 * settings composite is rebuilt with a fresh "Settings" group before the component renders
	 * into it.
	 */
	private void createTaskSettingsComponent(
			ConfigurationComponentWithLicense configurationComponent) {
		// are we already disposed?
		if (dialogContent == null || dialogContent.isDisposed())
			return;

		if (exchangeableSettingsComponent != null
				&& exchangeableSettingsComponent != emptyComponent) {
			exchangeableSettingsComponent.dispose();
		}

		exchangeableSettingsComponent = configurationComponent;
		if (exchangeableSettingsComponent == null) {
			exchangeableSettingsComponent = emptyComponent;
		}

		// Disposing the composite also removes the "Select a type" placeholder group built in
		// initContent; the new composite must be reattached with setControl further down or the
		// tab would show nothing.
		settingsComposite.dispose();
		settingsComposite = UiUtils.createComposite(tabFolder, SWT.NULL, 1, 4,
				4, 4, 4, GridData.FILL_BOTH);

		currentSettingsComponent = (TaskSettingsComponent) configurationComponent;

		GridLayout layout = new GridLayout(2, false);
		Group taskSettingsGroup = new Group(settingsComposite, SWT.SHADOW_ETCHED_IN);
		taskSettingsGroup.setText("Settings");
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 8;
		layout.horizontalSpacing = 8;
		taskSettingsGroup.setLayout(layout);
		taskSettingsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Revalidates with the new component already assigned, before its controls exist;
		// validateAllComponents itself returns at once if the button bar is not built yet.
		if (taskReference != null
				&& taskReference.getDataObjectReadOnly() != null)
			validateAllComponents();
		exchangeableSettingsComponent.createContent(taskSettingsGroup,
				getContextHelpAreaComponent());
		tabItemSettings.setControl(settingsComposite);
		// Forces a relayout so the replacement composite is sized and shown; focus and a
		// component-level validate follow so its initial state is reflected.
		dialogContent.layout(true);
		exchangeableSettingsComponent.setFocus();
		exchangeableSettingsComponent.validate();
	}

	/**
	 * Loads the task's parameters from a modifiable copy and hands them to updateTaskType. With no
	 * reference, data object or job center it only logs, leaving the placeholder settings and the
	 * default targets state in place.
	 */
	private void initTaskType() {
		if (taskReference == null
				|| taskReference.getDataObjectReadOnly() == null
				|| jobCenter == null) {
			log.log(Level.SEVERE, "Failed to edit task.");
			return;
		}

		@SuppressWarnings("unchecked")
		TaskSchedule<?, ?> task = (TaskSchedule<?, ?>) taskReference
				.getNewDataObjectForModification();

		parameters = null;
		// Non-built-in tasks are cast to GenericTaskSchedule to read their memento; built-in ones
		// keep parameters null and their components read typed params from the task instead.
		if (!task.isBuiltIn())
			parameters = ((GenericTaskSchedule) task)
					.getParam();

		updateTaskType(parameters, systemProfilePreferencesSet);
	}

	/**
	 * Creates the tabs and all controls of the dialog inside the given parent.
	 */
	protected void initContent(Composite parent) {
		// Minimum width equals the default width, so the dialog can only grow horizontally; the
		// minimum height of 610 sits below the default 650.
		getShell().setMinimumSize(SCHEDULE_DIALOG_WIDTH, 610);

		dialogContent = parent;
		// Placeholder component reused whenever no real settings component is supplied;
		// createTaskSettingsComponent never disposes it.
		emptyComponent = new TaskSettingsComponent(this, true, true);

		// scheduled task composite
		Composite scheduledTaskComposite = UiUtils.createComposite(parent,
				SWT.NULL, 1, 0, 0, 8, 0, GridData.FILL_BOTH);

		// add tabbed pane
		tabFolder = new TabFolder(scheduledTaskComposite, SWT.TOP);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Sets the hint box from the selected tab's label text, so changing any tab label also
		// requires changing the strings compared here; default selection is handled the same way
		// as a click.
		tabFolder.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				TabItem selectedItem = (TabItem) e.item;
				if (selectedItem.getText().equals("Settings")) {
					setHintBoxText(TextUtils.merge("Configure the {0}.",
							new Object[] { taskMode ? "Task" : "Monitor" }));
				} else if (selectedItem.getText().equals(
						taskMode ? "Task" : "Monitor")) {
					setHintBoxText(TextUtils.merge(
							"Configure when the {0} should be executed.",
							new Object[] { taskMode ? "Task" : "Monitor" }));
				} else if (selectedItem.getText().equals("Measures")) {
					setHintBoxText("Configure Monitor results.");
				}
			}
		});

		// add task settings
		tabItemTaskMonitor = new TabItem(tabFolder, SWT.NULL);
		// The first tab is labelled by mode, and the hint listener above matches this same label.
		tabItemTaskMonitor.setText(taskMode ? "Task" : "Monitor");
		taskMonitorComposite = UiUtils.createComposite(tabFolder, SWT.NULL, 1,
				4, 4, 4, 4, GridData.FILL_BOTH);
		tabItemTaskMonitor.setControl(taskMonitorComposite);


		// add settings tab settings
		tabItemSettings = new TabItem(tabFolder, SWT.NULL);
		tabItemSettings.setText("Settings");
		settingsComposite = UiUtils.createComposite(tabFolder, SWT.NULL, 1, 4,
				4, 4, 4, GridData.FILL_BOTH);
		tabItemSettings.setControl(settingsComposite);

		// add measures tab for monitors
		if (!taskMode) {
			// Only a PluginSchedule gets a Measures tab; any other monitor data object logs and
			// shows a corrupt-schedule warning, and the dialog continues without the tab, leaving
			// currentResultsComponent null.
			TaskSchedule<?, ?> task = (TaskSchedule<?, ?>) taskReference
					.getDataObjectReadOnly();

			if (task instanceof PluginSchedule) {
				tabItemResults = new TabItem(tabFolder, SWT.NULL);
				tabItemResults.setText("Measures");
				resultComposite = UiUtils.createComposite(tabFolder, SWT.NULL,
						1, 4, 4, 4, 4, GridData.FILL_BOTH);

				GridLayout layout = new GridLayout(2, false);
				Group resultsGroup = new Group(resultComposite, SWT.SHADOW_ETCHED_IN);
				resultsGroup.setText("Measures");
				layout.marginHeight = 8;
				layout.marginWidth = 8;
				layout.verticalSpacing = 8;
				layout.horizontalSpacing = 8;
				resultsGroup.setLayout(layout);
				resultsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

				// Receives the parameters field as it stands here; initTaskType, which assigns
				// that field, runs only at the end of initContent.
				currentResultsComponent = new MonitorResultsComponent(this,
						true, true, parameters,
						(TaskScheduleReference<AbstractPluginScheduleConfig, InternalStatus>) taskReference,
						communicationManager, applicationConfig, editMode,
						false);

				currentResultsComponent.createContent(resultsGroup,
						getContextHelpAreaComponent());
				tabItemResults.setControl(resultComposite);
			} else {
				log.log(Level.SEVERE, TextUtils.merge(
						"The schedule ''{0}'' is corrupt, please delete it.",
						new Object[] { (taskReference.getKeyId()) }));
				MessageDialog.openWarning(Client.getShell(), "Edit Schedule",
						TextUtils.merge(
								"The schedule ''{0}'' is corrupt, please delete it.",
								new Object[] { (taskReference.getKeyId()) }));
			}
		}

		// placeholder settings group until the task type is known
		GridLayout layout = new GridLayout(2, false);
		// Temporary content for the Settings tab, shown until updateTaskType supplies a real
		// component; createTaskSettingsComponent disposes it along with settingsComposite.
		Group taskSettingsGroup = new Group(settingsComposite, SWT.SHADOW_ETCHED_IN);
		taskSettingsGroup.setText("Settings");
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 8;
		layout.horizontalSpacing = 8;
		taskSettingsGroup.setLayout(layout);
		taskSettingsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label selectLabel = new Label(taskSettingsGroup, SWT.NONE);
		selectLabel.setText(TextUtils.merge("Select a {0} Type.",
				new Object[] { taskMode ? "Task" : "Monitor" }));
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.horizontalAlignment = GridData.CENTER;
		gridData.horizontalSpan = 2;
		selectLabel.setLayoutData(gridData);

		Group scheduleGroup = new Group(taskMonitorComposite, SWT.SHADOW_ETCHED_IN);
		scheduleGroup.setText(taskMode ? "Task" : "Monitor");
		layout = new GridLayout(2, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 8;
		layout.horizontalSpacing = 8;
		scheduleGroup.setLayout(layout);
		scheduleGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite nameComposite = UiUtils.createComposite(scheduleGroup,
				SWT.NONE, 2, false, 0, 0, 8, 8, GridData.FILL_BOTH);
		GridData span2FillData = new GridData(GridData.FILL_HORIZONTAL);
		span2FillData.horizontalSpan = 2;
		nameComposite.setLayoutData(span2FillData);

		Label nameLabel = new Label(nameComposite, SWT.NONE);
		nameLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		nameLabel.setText("Name:");
		Composite textContent = UiUtils.createComposite(nameComposite,
				SWT.NONE, 2, 0, 0, 0, 8, GridData.HORIZONTAL_ALIGN_BEGINNING);
		scheduleNameTextField = new Text(textContent, SWT.SINGLE | SWT.BORDER);
		// Names are capped at 150 characters; descriptions further down are capped at 500.
		scheduleNameTextField.setTextLimit(150);
		// The name can be typed only for references not yet registered; registered schedules are
		// renamed through the rename button added below in edit mode.
		scheduleNameTextField
				.setEnabled((taskReference != null && !taskReference
						.isRegistered()));
		scheduleNameTextField.setLayoutData(new GridData(320, -1));
		if (taskReference != null && taskReference.getKeyId() != null) {
			scheduleNameTextField.setText(taskReference.getKeyId());
			originalTaskName = taskReference.getKeyId();
		}

		// Kept in a local so the rename callback can detach it while setting the text
		// programmatically.
		ModifyListener modifyListener = new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				validateAllComponents();
			}

		};
		scheduleNameTextField.addModifyListener(modifyListener);
		scheduleNameTextField.addFocusListener(contextHelp
				.getInstanceOfContextHelpListener(TextUtils.merge(
						"Enter the name for this {0} Schedule.", new Object[] { taskMode ? "Task" : "Monitor" })));
		scheduleNameTextField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				validateAllComponents();
			}
		});

		// The rename button needs edit mode, a ServerCommunicationManager and an application
		// config, because the rename dialog takes the manager as that type.
		if (editMode && communicationManager != null
				&& communicationManager instanceof ServerCommunicationManager
				&& applicationConfig != null) {
			SystemProfilePreferencesDialog.addRenameButton(textContent,
				taskReference,
				new Runnable() {

					public void run() {
						// Collects every current task key id so the rename dialog can reject names
						// already taken.
						Set<String> existingTaskIds = new HashSet<>();

						TaskScheduleContainer tasks = applicationConfig
								.getTaskScheduleContainer();
						for (TaskScheduleReference<?, ?> rt : tasks) {
							existingTaskIds.add(rt.getKeyId());
						}
						RenameReferenceObjectDialog.openContent(getShell(),
								(ServerCommunicationManager) communicationManager,
								applicationConfig, taskReference, existingTaskIds);

						// The listener is removed around setText so the refresh does not run
						// validateAllComponents, which would write the field back into the
						// reference's key id; it is reattached right after.
						scheduleNameTextField
								.removeModifyListener(modifyListener);
						scheduleNameTextField.setText(taskReference.getKeyId());
						scheduleNameTextField.addModifyListener(modifyListener);
					}
				});
		}

		Label descLabel = new Label(nameComposite, SWT.NONE);
		descLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		descLabel.setText("Description:");

		scheduleDescriptionTextField = new Text(nameComposite, SWT.MULTI
				| SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);

		// initContent requires the read-only data object here, since its description, schedule
		// reference and target are read without a null check.
		TaskSchedule<?, ?> task = (TaskSchedule<?, ?>) taskReference
				.getDataObjectReadOnly();

		if (task.getDescription() != null)
			scheduleDescriptionTextField.setText(task.getDescription());
		GridData data = new GridData(320, 60);
		scheduleDescriptionTextField.setLayoutData(data);
		scheduleDescriptionTextField.setTextLimit(500);
		scheduleDescriptionTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateAllComponents();
			}
		});
		scheduleDescriptionTextField
				.addFocusListener(contextHelp
						.getInstanceOfContextHelpListener(
								"Enter the description for this Task Schedule."));

		Label seperator1 = new Label(scheduleGroup, SWT.SEPARATOR
				| SWT.HORIZONTAL);
		GridData seperatorData = new GridData(GridData.FILL_HORIZONTAL);
		seperatorData.horizontalSpan = 2;
		seperator1.setLayoutData(seperatorData);

		runManuallyButton = new Button(scheduleGroup, SWT.RADIO);
		runManuallyButton.setText("Run manually");

		// The task's current time table decides the initial radio state and must be present.
		TimeTable timeTable = task.getScheduleReference()
				.getDataObjectReadOnly();
		GridData span2BeginningData = new GridData(GridData.BEGINNING);
		span2BeginningData.horizontalSpan = 2;
		runManuallyButton.setLayoutData(span2BeginningData);
		// Manual wins if the time table is manually triggered. Scheduled is selected only when it
		// is neither manual nor tied to a triggering schedule id, so a table with such an id
		// starts with neither radio selected.
		runManuallyButton.setSelection(timeTable.isManualTriggered());
		runManuallyButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				runScheduledButton.setSelection(false);
				runManuallyButton.setSelection(true);
				validateAllComponents();
			}
		});

		runScheduledButton = new Button(scheduleGroup, SWT.RADIO);
		runScheduledButton.setLayoutData(span2BeginningData);
		runScheduledButton.setText("Run scheduled");
		runScheduledButton.setSelection(!timeTable.isManualTriggered()
				&& timeTable.getTriggeringScheduleId() == null);
		runScheduledButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				runManuallyButton.setSelection(false);
				runScheduledButton.setSelection(true);
				validateAllComponents();
			}
		});

		Composite templateComposite = UiUtils.createComposite(scheduleGroup,
				SWT.NULL, 1, 0, 0, 8, 8, GridData.VERTICAL_ALIGN_BEGINNING);
		GridData comboData = new GridData(GridData.BEGINNING);
		comboData.widthHint = 320;
		scheduleTemplatesCombo = new Combo(templateComposite, SWT.READ_ONLY);
		scheduleTemplatesCombo.setLayoutData(comboData);
		// Picking a template forces scheduled mode, refreshes the summary and at once stores the
		// template in the task's read-only data object; okPressed sets the schedule again from the
		// final selection.
		scheduleTemplatesCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				runManuallyButton.setSelection(false);
				runScheduledButton.setSelection(true);
				updateSummaryText();
				updateTaskScheduleReference();
			}
		});
		// Templates are copied into a list so they can be sorted by key id; String.valueOf turns a
		// null key into "null" instead of throwing. Example: keys "Weekly", "Daily" become
		// "Daily", "Weekly".
		ArrayList<ScheduleReference> timeTables = new ArrayList<>(
				applicationConfig.getSchedulerConfig().size());

		for (ScheduleReference scheduleReference : applicationConfig
				.getSchedulerConfig()) {
			timeTables.add(scheduleReference);
		}
		// Templates are listed by name. Entries added or edited later are inserted at the top
		// instead.
		Collections.sort(timeTables, new Comparator<ScheduleReference>() {
			@Override
			public int compare(ScheduleReference s1, ScheduleReference s2) {
				return String.valueOf(s1.getKeyId()).compareTo(String.valueOf(s2.getKeyId()));
			}
		});
		for (ScheduleReference table : timeTables) {
			scheduleTemplatesCombo.add(table.getKeyId());

		}
		// Initial selection: no template id selects the first entry, a template found at index 1
		// or more selects that index, and one found at index 0, not in the combo or not in the
		// config selects index 0, so all three end on the first entry.
		try {
			String timeTableId = task.getScheduleReference().getKeyId();
			if (timeTableId == null) {
				scheduleTemplatesCombo.select(0);
			} else {
				ScheduleReference scheduleReference = applicationConfig
						.getSchedulerConfig().getTimeTable(timeTableId);
				if (scheduleReference != null) {
					int index = scheduleTemplatesCombo.indexOf(scheduleReference
							.getKeyId());
					if (index > 0) {
						scheduleTemplatesCombo.select(index);
					} else {
						scheduleTemplatesCombo.select(0);
					}
				} else {
					scheduleTemplatesCombo.select(0);
				}
			}
		} catch (IllegalArgumentException e) {
			// nothing to do - there is no string chosen
		}
		summaryText = new Text(templateComposite, SWT.MULTI | SWT.BORDER
				| SWT.WRAP | SWT.V_SCROLL);
		summaryText.setEditable(false);
		// Shrinks the summary width by the scrollbar width plus both borders plus 8, so that with
		// its scrollbar it lines up with the 320-wide combo. Example: a 17-pixel bar and 1-pixel
		// border give 17 + 2 + 8 = 27 and a width hint of 293.
		int scrollbarWidth = 0;
		if (summaryText.getVerticalBar() != null)
			scrollbarWidth = summaryText.getVerticalBar().getSize().x
					+ 2
					* summaryText.getBorderWidth() + 8;
		data = new GridData(320 - scrollbarWidth, 50);
		summaryText.setLayoutData(data);
		// Filled only after the combo selection above is made, because the summary is read from
		// the selected template.
		updateSummaryText();

		// The returned array follows the label order, so indexes 0, 1 and 2 are the add, edit and
		// delete buttons.
		Button[] buttons = UiUtils.createVerticalButtonBar(scheduleGroup, new String[] {
			"Add Schedule...",
			"Edit Schedule...",
			"Delete Schedule"}, 8, true);
		addScheduleTemplateButton = buttons[0];

		addScheduleTemplateButton.setImage(ImageManager.instance().getImage(
				"add.gif"));
		addScheduleTemplateButton.addSelectionListener(new SelectionAdapter() {
			// Starts from a fresh time table with one default include entry named "New Schedule".
			// The template dialog gets the existing time tables, and a null result means cancelled
			// and changes nothing.
			public void widgetSelected(SelectionEvent e) {
				TimeTable timeTable = new TimeTable();
				timeTable.addInclude(new TimeTableEntry());
				ScheduleReference newSchedule = new ScheduleReference(timeTable);

				newSchedule.setKeyId("New Schedule");
				newSchedule = ScheduleTemplatesDialog.openModifyTimeTable(
						jobCenter, communicationManager, applicationConfig,
						newSchedule,
						applicationConfig.getSchedulerConfig().getTimeTables(),
						DialogMode.ADD);
				if (newSchedule != null) {
					// A new template is stored in the scheduler config and inserted at the top of
					// the combo unsorted, then selected, with scheduled mode forced so it takes
					// effect.
					applicationConfig.getSchedulerConfig().addOrReplace(
							newSchedule);

					scheduleTemplatesCombo.add(newSchedule.getKeyId(), 0);
					scheduleTemplatesCombo.select(0);
					runManuallyButton.setSelection(false);
					runScheduledButton.setSelection(true);
					updateSummaryText();
					validateButtons();
					validateAllComponents();
				}
			}
		});
		editScheduleTemplateButton = buttons[1];
		editScheduleTemplateButton.setImage(ImageManager.instance().getImage(
				"edit.gif"));
		editScheduleTemplateButton
				.addSelectionListener(new SelectionAdapter() {

					public void widgetSelected(SelectionEvent e) {
						int index = scheduleTemplatesCombo.getSelectionIndex();
						if (index >= 0) {
							ScheduleReference existingSchedule = getSelectedTimeTable(index);
							// The scan covers every task in the container, which can include the
							// one being edited, so any current user of the template triggers the
							// notice; the user may suppress it permanently.
							if (isScheduleInUse(
									applicationConfig
											.getTaskScheduleContainer(),
									existingSchedule)) {
								DialogCenter
										.openDontShowAgainInformationDialog(
												"EditSchedule",
												"This Schedule is used by a Task or Monitor. Changes to this Schedule will affect all Tasks and Monitors"
														+ " using this Schedule");
							}
							existingSchedule = ScheduleTemplatesDialog
									.openModifyTimeTable(jobCenter,
											communicationManager,
											applicationConfig,
											existingSchedule,
											applicationConfig
													.getSchedulerConfig()
													.getTimeTables(),
											DialogMode.EDIT);
							if (existingSchedule != null) {
								applicationConfig.getSchedulerConfig()
										.addOrReplace(existingSchedule);

								// The entry is removed and reinserted at the top under its
								// possibly new key id, so a renamed template shows its new name
								// and is selected.
								scheduleTemplatesCombo.remove(index);
								scheduleTemplatesCombo.add(existingSchedule
										.getKeyId(), 0);
								scheduleTemplatesCombo.select(0);
								runManuallyButton.setSelection(false);
								runScheduledButton.setSelection(true);
								validateAllComponents();
							}
							// Summary and button states are refreshed even when editing was
							// cancelled.
							updateSummaryText();
							validateButtons();
						}
					}
				});
		deleteScheduleTemplateButton = buttons[2];
		deleteScheduleTemplateButton.setImage(ImageManager.instance()
				.getImage("delete.gif"));
		deleteScheduleTemplateButton
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						int index = scheduleTemplatesCombo.getSelectionIndex();
						if (index >= 0) {
							ScheduleReference existingSchedule = getSelectedTimeTable(index);
							if (existingSchedule != null) {
								// Deletion is refused for templates used by any task or monitor.
								// After a removal the first remaining entry is selected; with none
								// left, validateAllComponents shows the add-a-schedule hint and
								// disables OK.
								if (!isScheduleInUse(applicationConfig
										.getTaskScheduleContainer(),
										existingSchedule)) {
									applicationConfig.getSchedulerConfig()
											.remove((ReferenceObjectInterface) existingSchedule);
									scheduleTemplatesCombo.remove(index);
									scheduleTemplatesCombo.select(0);
									runManuallyButton.setSelection(false);
									runScheduledButton.setSelection(true);
									validateAllComponents();
								} else {
									MessageDialog
											.openInformation(
													Client.getShell(),
													"Delete Schedule",
													"Could not delete one or more Schedules, because they are in use by a Task or Monitor:\n\n"
															+ existingSchedule
																	.getKeyId());
								}
							}
							validateButtons();
							updateSummaryText();
						}
					}
				});
		// Sets the initial enabled state from the radio buttons, since validateAllComponents
		// cannot do it before the button bar exists.
		validateButtons();
		Label seperator2 = new Label(scheduleGroup, SWT.SEPARATOR
				| SWT.HORIZONTAL);
		seperator2.setLayoutData(seperatorData);
		Composite targetComposite = UiUtils.createComposite(scheduleGroup,
				SWT.NONE, 2, false, 0, 0, 0, 8, GridData.FILL_HORIZONTAL);
		targetComposite.setLayoutData(comboData);
		Label targetLabel = new Label(targetComposite, SWT.NONE);
		targetLabel.setText("Execute on:");

		targetsCombo = new Combo(targetComposite, SWT.READ_ONLY);
		targetsCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The message built by the openModify methods goes into the title area, while getTitleText
		// supplies the dialog title.
		setTitle(dialogMessage);

		tabFolder.setSelection(tabItemTaskMonitor);
		setHintBoxText(TextUtils.merge(
				"Configure when the {0} should be executed.",
				new Object[] { taskMode ? "Task" : "Monitor" }));

		// Runs last because updateTaskType fills targetsCombo and calls validateAllComponents,
		// both of which need the widgets built above to exist.
		initTaskType();
		// Shows the stored target, or the server job center name when the task has none; for
		// targets fetched asynchronously the selection is set again when the list arrives.
		targetsCombo
				.setText(task.getTarget() == null ? JobCenterInterface.JOBCENTER_NAME_SERVER
						: task.getTarget());
		scheduleNameTextField.setFocus();
	}

	/**
	 * Returns true when any task in the container points at a template with the same key id; tasks
	 * without a schedule reference or key id never match. Linear in the number of tasks.
	 */
	private static boolean isScheduleInUse(TaskScheduleContainer schedules,
			ScheduleReference schedule) {
		for (@SuppressWarnings("unchecked")
		TaskScheduleReference<?, ? extends TaskResult> taskScheduleReference : schedules) {
			TaskSchedule<?, ?> task = (TaskSchedule<?, ?>) taskScheduleReference
					.getDataObjectReadOnly();
			ScheduleReference scheduleReference = task.getScheduleReference();
			if (scheduleReference != null && scheduleReference.getKeyId() != null
					&& scheduleReference.getKeyId().equals(schedule.getKeyId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears the summary when nothing is selected; otherwise shows the selected template's
	 * summary, or that of a run-once fallback when the name is not found in the config.
	 */
	private void updateSummaryText() {
		int index = scheduleTemplatesCombo.getSelectionIndex();
		if (index < 0) {
			summaryText.setText("");
		} else {
			TimeTable timeTable = getSelectedTimeTable(index)
					.getDataObjectReadOnly();
			summaryText.setText(timeTable.getSummary());
		}
	}

	/**
	 * Writes the selected template straight into the task's read-only data object; it does nothing
	 * when the combo has no selection.
	 */
	private void updateTaskScheduleReference() {
		int index = scheduleTemplatesCombo.getSelectionIndex();
		if (index < 0) {
			return;
		}

		@SuppressWarnings("unchecked")
		TaskSchedule<?, ?> task = (TaskSchedule<?, ?>) taskReference
				.getDataObjectReadOnly();
		task.setPublicScheduleReference(getSelectedTimeTable(index));
	}

	/**
	 * Manual mode disables every template control; edit and delete additionally need at least one
	 * template in the combo.
	 */
	private void validateButtons() {
		boolean isManual = runManuallyButton.getSelection();
		scheduleTemplatesCombo.setEnabled(!isManual);
		summaryText.setEnabled(!isManual);
		addScheduleTemplateButton.setEnabled(!isManual);
		editScheduleTemplateButton.setEnabled(!isManual
				&& scheduleTemplatesCombo.getItemCount() > 0);
		deleteScheduleTemplateButton.setEnabled(!isManual
				&& scheduleTemplatesCombo.getItemCount() > 0);
	}

	/**
	 * Chooses the settings component from the executor id. Server-only built-ins show just the
	 * server job center name in a disabled target combo. Plugin executors and non-built-in tasks
	 * clear targetsLoaded, revalidate to disable OK, and then request their targets
	 * asynchronously.
	 */
	private void updateTaskType(MementoInterface parameters,
			SystemProfilePreferencesSet systemProfilePreferencesSet) {

		TaskSchedule<?, ?> task = (TaskSchedule<?, ?>) taskReference
				.getDataObjectReadOnly();

		if (ClientConstants.builtinTasks.contains(task.getExecutorId())) {
			if (task.getExecutorId().equals("MemoryDumpTask")) {
				// Memory dumps get the dump settings component set to the memorydump_both type;
				// thread dumps and sampling reuse the same component class with their own params.
				createTaskSettingsComponent(new DumpTaskSettingsComponent(
						this, communicationManager, true, true,
						(MemoryDumpTaskParams) task.getParam(),
						DumpType.memorydump_both, false));

				targetsCombo.setEnabled(false);
				targetsCombo.add(JobCenterInterface.JOBCENTER_NAME_SERVER);
				targetsCombo.select(0);
			} else if (task.getExecutorId().equals("ThreadDumpTask")) {
				createTaskSettingsComponent(new DumpTaskSettingsComponent(
						this, communicationManager, true, true,
						(ThreadDumpTaskParams) task.getParam(), false));

				targetsCombo.setEnabled(false);
				targetsCombo.add(JobCenterInterface.JOBCENTER_NAME_SERVER);
				targetsCombo.select(0);
			} else if (task.getExecutorId().equals("RepoDeletionTask")) {
				createTaskSettingsComponent(new PluggableTaskSettingsComponent(
						this, true, true, parameters));

				targetsCombo.setEnabled(false);
				targetsCombo.add(JobCenterInterface.JOBCENTER_NAME_SERVER);
				targetsCombo.select(0);
			} else if (task.getExecutorId().equals("ReportingTask")) {
				createTaskSettingsComponent(new ReportingTaskSettingsComponent(
						communicationManager, this, true, true,
						(ReportingTaskParams) task.getParam()));

				targetsCombo.setEnabled(false);
				targetsCombo.add(JobCenterInterface.JOBCENTER_NAME_SERVER);
				targetsCombo.select(0);
			} else if (task instanceof PluginSchedule && task.getExecutorId().equals("MonitorPluginExecutor")) {
				// Cleared before validating, so OK is disabled until updateTargetsCombo's callback
				// reports targets.
				targetsLoaded = false;
				validateAllComponents();
				updateTargetsCombo(task.getExecutorId(), task.getTarget());

				createTaskSettingsComponent(new MonitorTaskSettingsComponent(
						this, true, true, parameters, systemProfilePreferencesSet,
						(PluginSchedule) task));
			} else if (task instanceof PluginSchedule && task.getExecutorId().equals("TaskPluginExecutor")) {
				targetsLoaded = false;
				validateAllComponents();
				updateTargetsCombo(task.getExecutorId(), task.getTarget());

				createTaskSettingsComponent(new MonitorTaskSettingsComponent(
						this, true, true, parameters, systemProfilePreferencesSet,
						(PluginSchedule) task));
			} else if (task.getExecutorId().equals("SessionRecorderTask")) {
				// Session recording runs only on the server, so the target list is filled and
				// marked loaded here before the component is created.
				targetsCombo.setEnabled(false);
				targetsCombo.add(JobCenterInterface.JOBCENTER_NAME_SERVER);
				targetsCombo.select(0);
				targetsLoaded = true;
				validateAllComponents();

				createTaskSettingsComponent(new SessionRecorderTaskSettingsComponent(
						this, true, true, parameters));
			} else if (task.getExecutorId().equals("SamplingTask")) {
				createTaskSettingsComponent(new DumpTaskSettingsComponent(
						this, communicationManager, true, true,
						(SamplingTaskParams) task.getParam(), false));

				targetsCombo.setEnabled(false);
				targetsCombo.add(JobCenterInterface.JOBCENTER_NAME_SERVER);
				targetsCombo.select(0);
			}
		} else {
			// Any executor id not in the built-in list is treated as pluggable: targets come from
			// the job center and settings from the generic memento component.
			targetsLoaded = false;
			validateAllComponents();
			updateTargetsCombo(task.getExecutorId(), task.getTarget());

			createTaskSettingsComponent(new PluggableTaskSettingsComponent(
					this, true, true, parameters));
		}

	}

	/**
	 * Requests the targets for an executor off the UI thread and applies them on it. A null reply
	 * leaves targetsLoaded unchanged, so OK stays disabled; otherwise the targets are appended and
	 * the stored target is selected, falling back to the first entry.
	 */
	private void updateTargetsCombo(final String executorId, final String selectedTarget) {
		CallListener<Collection<String>> callListener = new UiSynchedCallListener<Collection<String>>() {

			@Override
			protected void handleReturnValueInUI(
					Collection<String> availableTargets) {
				if (availableTargets == null) {
					return;
				}
				for (String target : availableTargets) {
					targetsCombo.add(target);
				}

				if (selectedTarget == null) {
					targetsCombo.select(0);
				} else {
					// Example: targets A and B with stored target B select index 1; stored target
					// C, not offered, selects index 0.
					int index = targetsCombo.indexOf(selectedTarget);
					if (index >= 0) {
						targetsCombo.select(index);
					} else {
						targetsCombo.select(0);
					}
				}
				// An empty reply leaves the combo empty and OK disabled, because there is nothing
				// to execute on.
				targetsLoaded = (targetsCombo.getItemCount() > 0);
				validateAllComponents();
			}

		};
		AsyncCallJob<Collection<String>> job = new AsyncCallJob<Collection<String>>(
				applicationConfig.getName(), "Requesting available targets",
				callListener) {
			@Override
			protected Collection<String> execute(IProgressMonitor monitor) {
				// Runs in the job's background thread through the remote job center, passing null
				// as the first argument and the executor id as the second.
				return jobCenter.getAvailableTargets(null, executorId);
			}
		};

		job.scheduleServerCallJob();
	}

	/**
	 * Opens the editor for a task schedule.
	 *
	 * @return the edited task reference, or null if the dialog was cancelled
	 *         or the required type information is missing
	 */
	public static TaskScheduleReference<?, ?> openModifyTaskSchedule(
			RemoteJobCenterInterface jobCenter,
			CommunicationManagerInterface communicationManager,
			SystemProfilePreferencesSet systemProfilePreferencesSet,
			TaskScheduleReference<?, ?> taskReference,
			ApplicationConfig applicationConfig, boolean editMode) {
		// Title is always "Scheduled Task Editor". For TaskPluginExecutor tasks with a plugin
		// config, the message uses the plugin role's name, found by matching the plugin key among
		// the configs of its role type, and the last match wins. Example: role "Backup" gives
		// "Configure Backup" in edit mode and "Add new Backup" otherwise.
		String dialogTitle = TextUtils.merge("Scheduled {0} Editor",
				new Object[] { "Task" });

		String addOn = null;

		TaskSchedule<?, ?> task = (TaskSchedule<?, ?>) taskReference
				.getDataObjectReadOnly();

		// The PluginSchedule casts below assume every TaskPluginExecutor task is a PluginSchedule.
		if (task.getExecutorId().equals("TaskPluginExecutor")
				&& task.getParam() != null
				&& ((((PluginSchedule) task)
						.getParam()).getPluginConfig() != null)) {

			String pluginKey = ((((PluginSchedule) task)
					.getParam()).getPluginConfig()).getKey();
			String pluginRoleKey = ((((PluginSchedule) task)
					.getParam()).getPluginConfig()).getRoleKey();
			String roleName = null;
			int pluginType = ((((PluginSchedule) task)
					.getParam()).getPluginConfig()).getRoleType();

			if (systemProfilePreferencesSet != null) {
				List<PluginTypeConfig> configuredPluginConfigs = systemProfilePreferencesSet
						.getPluginTypeConfigs(pluginType);
				for (PluginTypeConfig pluginTypeConfig : configuredPluginConfigs) {
					if (pluginTypeConfig.getKey().equals(pluginKey)) {
						PluginRole rolePlugin = pluginTypeConfig
								.getRolePlugin(pluginRoleKey);
						if (rolePlugin != null) {
							roleName = rolePlugin.getName();
						}
					}
				}
			}

			if (roleName != null && !roleName.isEmpty())
				addOn = roleName;
		}

		// Without a role name, or with an empty one, the generic word "Task" is used.
		if (addOn == null)
			addOn = "Task";

		String dialogMessage;

		if (editMode)
			dialogMessage = TextUtils
					.merge("Configure {0}", new Object[] { addOn });
		else
			dialogMessage = TextUtils.merge("Add new {0}",
					new Object[] { addOn });

		// Checked only after the message is built; when plugin type information is missing, a
		// warning has already been shown and no dialog opens.
		if (!requiredTypeInformationAvailable(systemProfilePreferencesSet,
				taskReference))
			return null;

		TaskAndMonitorEditDialog dialog = new TaskAndMonitorEditDialog(
				dialogTitle, dialogMessage, jobCenter, communicationManager,
				systemProfilePreferencesSet, taskReference, true,
				applicationConfig, editMode);

		// Only OK returns the reference; any other return code gives null, though key ids typed
		// during the session were already written into the reference.
		if (dialog.open() != IDialogConstants.OK_ID) {
			return null;
		}
		return dialog.getTaskSchedule();
	}

	/**
	 * Opens the editor for a monitor schedule.
	 *
	 * @return the edited monitor reference, or null if the dialog was
	 *         cancelled or the required type information is missing
	 */
	public static TaskScheduleReference<?, ?> openModifyMonitorSchedule(
			RemoteJobCenterInterface jobCenter,
			CommunicationManagerInterface communicationManager,
			SystemProfilePreferencesSet systemProfilePreferencesSet,
			TaskScheduleReference<?, ?> taskReference,
			ApplicationConfig applicationConfig, boolean editMode) {
		// Same title and message logic as for tasks, applied to MonitorPluginExecutor schedules,
		// falling back to "Monitor"; the dialog is then opened in monitor mode.
		String dialogTitle = TextUtils.merge("Scheduled {0} Editor",
				new Object[] { "Monitor" });

		String addOn = null;

		TaskSchedule<?, ?> task = (TaskSchedule<?, ?>) taskReference
				.getDataObjectReadOnly();

		if (task.getExecutorId().equals("MonitorPluginExecutor")
				&& task.getParam() != null
				&& ((((PluginSchedule) task)
						.getParam()).getPluginConfig() != null)) {

			String pluginKey = ((((PluginSchedule) task)
					.getParam()).getPluginConfig()).getKey();
			String pluginRoleKey = ((((PluginSchedule) task)
					.getParam()).getPluginConfig()).getRoleKey();
			String roleName = null;
			int pluginType = ((((PluginSchedule) task)
					.getParam()).getPluginConfig()).getRoleType();

			if (systemProfilePreferencesSet != null) {
				List<PluginTypeConfig> configuredPluginConfigs = systemProfilePreferencesSet
						.getPluginTypeConfigs(pluginType);
				for (PluginTypeConfig pluginTypeConfig : configuredPluginConfigs) {
					if (pluginTypeConfig.getKey().equals(pluginKey)) {
						PluginRole rolePlugin = pluginTypeConfig
								.getRolePlugin(pluginRoleKey);
						if (rolePlugin != null) {
							roleName = rolePlugin.getName();
						}
					}
				}
			}

			if (roleName != null && !roleName.isEmpty())
				addOn = roleName;
		}

		if (addOn == null)
			addOn = "Monitor";
		String dialogMessage;

		if (editMode)
			dialogMessage = TextUtils
					.merge("Configure {0}", new Object[] { addOn });
		else
			dialogMessage = TextUtils.merge("Add new {0}",
					new Object[] { addOn });

		if (!requiredTypeInformationAvailable(systemProfilePreferencesSet,
				taskReference))
			return null;

		TaskAndMonitorEditDialog dialog = new TaskAndMonitorEditDialog(
				dialogTitle, dialogMessage, jobCenter, communicationManager,
				systemProfilePreferencesSet, taskReference, false,
				applicationConfig, editMode);
		if (dialog.open() != IDialogConstants.OK_ID) {
			return null;
		}
		return dialog.getTaskSchedule();
	}

	/**
	 * Initial size of 550 by 650 pixels.
	 */
	protected Point getDefaultShellSize() {
		return new Point(SCHEDULE_DIALOG_WIDTH, SCHEDULE_DIALOG_HEIGHT);
	}

	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/measuresheader.gif");
	}

	@Override
	protected String getTitleText() {
		return dialogTitle;
	}

	/**
	 * Returns the same reference passed in, so the caller sees the edits made to it in place.
	 */
	public TaskScheduleReference<?, ?> getTaskSchedule() {
		return taskReference;
	}

	/**
	 * Copies the settings component's result into the task by executor id, then sets name,
	 * description, schedule and target, commits the task to the reference and closes with OK.
	 */
	@Override
	public void okPressed() {
		TaskSchedule<?, ?> task = (TaskSchedule<?, ?>) taskReference
				.getDataObjectReadOnly();

		// For plugin executors each child memento is restored into a property config, and only
		// properties in the edit input state are merged into the plugin config, updating an
		// existing key or adding a new one.
		if (task.getExecutorId().equals("MonitorPluginExecutor")) {
			MementoInterface monitorParameters = (MementoInterface) currentSettingsComponent
					.getParameters();

			if (monitorParameters != null) {

				MementoInterface[] configMementos = monitorParameters
						.getChildren();
				PluginSchedule pluginSchedule = (PluginSchedule) task;

				if (configMementos != null) {
					for (MementoInterface configMemento : configMementos) {
						PluginPropertyTypeConfig config = new PluginPropertyTypeConfig(
								"", null);
						StatefulObjectBuilder.restoreState(configMemento,
								config);

						if (config.getInputState().equals(
								PluginPropertyTypeConfig.InputStateType.edit)) {
							if ((pluginSchedule
									.getParam()).getPluginConfig()
									.getPluginPropertyConfig(config.getKey()) != null) {

								(pluginSchedule
										.getParam()).getPluginConfig()
										.updatePluginPropertyConfig(
												config.createInstance());

							} else {
								(pluginSchedule
										.getParam())
										.getPluginConfig()
										.addPluginPropertyConfig(
												config.createInstance());
							}
						}
					}
				}

				// Requires the Measures tab, which exists only for PluginSchedule monitors. In
				// edit mode, existingMeasures holds the subscribed monitor measures whose schedule
				// id is the original name, as it was before any rename.
				List<MeasureReference<MonitorMeasureConfig>> modifiedMeasures = currentResultsComponent
						.getMeasures();

				List<MeasureReference<MonitorMeasureConfig>> existingMeasures = new ArrayList<MeasureReference<MonitorMeasureConfig>>();

				if (editMode) {
					for (MeasureReferenceInterface<?> measureReference : applicationConfig
							.getMeasureSubscription()) {
						Measure<?> measure = (Measure<?>) (Object) measureReference
								.getDataObjectReadOnly();

						if (measure != null
								&& measure instanceof MonitorMeasure
								&& (((MonitorMeasure) measure)
										.getConfig())
										.getMonitorScheduleId().equals(
												originalTaskName)) {
							existingMeasures
									.add((MeasureReference<MonitorMeasureConfig>) measureReference);
						}
					}
				}
				// New measures, and every measure when adding, are bound to the current key id and
				// added to the subscription; already subscribed ones are only rebound and
				// committed. Example: renaming M1 to M2 while keeping a, dropping b and adding c
				// adds c under M2, rebinds a and removes b.
				for (MeasureReference<MonitorMeasureConfig> measureReference : modifiedMeasures) {
					if (!existingMeasures.contains(measureReference)
							|| !editMode) {
						MonitorMeasure monitorMeasure = (MonitorMeasure) (Object) measureReference
								.getNewDataObjectForModification();
						monitorMeasure.getConfig()
								.setMonitorScheduleId(taskReference.getKeyId());
						measureReference.setAgentName(taskReference.getKeyId());
						measureReference.setAgentHost("");

						measureReference
								.commitNewDataObjectUntyped(monitorMeasure);
						applicationConfig.getMeasureSubscription().add(
								measureReference);
					} else {
						MonitorMeasure monitorMeasure = (MonitorMeasure) (Object) measureReference
								.getNewDataObjectForModification();
						monitorMeasure.getConfig()
								.setMonitorScheduleId(taskReference.getKeyId());
						measureReference.setAgentName(taskReference.getKeyId());
						measureReference.setAgentHost("");
						measureReference
								.commitNewDataObjectUntyped(monitorMeasure);
					}
				}

				// Measures that were bound to this schedule and are no longer chosen are
				// cascade-deleted and unsubscribed; kept ones still carrying the original name are
				// relabelled with the current key id and committed.
				for (MeasureReference<MonitorMeasureConfig> measureReference : existingMeasures) {
					if (!modifiedMeasures.contains(measureReference)) {
						applicationConfig.deleteCascade(measureReference);
						applicationConfig.getMeasureSubscription().remove(
								measureReference);
					} else {
						if ((Object) measureReference.getDataObjectReadOnly() instanceof MonitorMeasure) {
							MonitorMeasure monitorMeasure = (MonitorMeasure) (Object) measureReference
									.getNewDataObjectForModification();

							if ((monitorMeasure
									.getConfig()).getMonitorScheduleId()
									.equals(originalTaskName)) {
								measureReference.setAgentName(taskReference
										.getKeyId());
								measureReference.setAgentHost("");
								(monitorMeasure
										.getConfig())
										.setMonitorScheduleId(taskReference
												.getKeyId());
							}
							measureReference
									.commitNewDataObject((CoreMeasure) monitorMeasure);
						}
					}
				}
			}
		} else if (task.getExecutorId().equals("TaskPluginExecutor")) {
			// Task plugins merge edited properties the same way as monitors but have no measures
			// to reconcile.
			MementoInterface taskParameters = (MementoInterface) currentSettingsComponent
					.getParameters();

			if (taskParameters != null) {

				MementoInterface[] configMementos = taskParameters
						.getChildren();
				PluginSchedule pluginSchedule = (PluginSchedule) task;

				if (configMementos != null) {
					for (MementoInterface configMemento : configMementos) {
						PluginPropertyTypeConfig config = new PluginPropertyTypeConfig(
								"", null);
						StatefulObjectBuilder.restoreState(configMemento,
								config);

						if (config.getInputState().equals(
								PluginPropertyTypeConfig.InputStateType.edit)) {
							if ((pluginSchedule
									.getParam()).getPluginConfig()
									.getPluginPropertyConfig(config.getKey()) != null) {

								(pluginSchedule
										.getParam()).getPluginConfig()
										.updatePluginPropertyConfig(
												config.createInstance());

							} else {
								(pluginSchedule
										.getParam())
										.getPluginConfig()
										.addPluginPropertyConfig(
												config.createInstance());
							}
						}
					}
				}
			}
		} else if (task.getExecutorId().equals("MemoryDumpTask")) {
			((MemoryDumpTaskSchedule) task)
					.setParam((MemoryDumpTaskParams) currentSettingsComponent
							.getParameters());
		} else if (task.getExecutorId().equals("ThreadDumpTask")) {
			((ThreadDumpTaskSchedule) task)
					.setParam((ThreadDumpTaskParams) currentSettingsComponent
							.getParameters());

		} else if (task.getExecutorId().equals("SamplingTask")) {
			((SamplingTaskSchedule) task)
					.setParam((SamplingTaskParams) currentSettingsComponent
							.getParameters());
		} else if (task.getExecutorId().equals("ReportingTask")) {
			((ReportingTaskSchedule) (Object) task)
					.setParam((ReportingTaskParams) currentSettingsComponent
							.getParameters());
		} else if (task.getExecutorId().equals("SessionRecorderTask")) {
			((GenericTaskSchedule) task)
			.setParam((MementoInterface)currentSettingsComponent
					.getParameters());
		} else if (task.getExecutorId().equals("RepoDeletionTask")) {
			// nothing to do
		} else {
			((GenericTaskSchedule) task).setParam(parameters);
		}

		// Name and description are taken from the fields as they stand when OK is pressed.
		taskReference.setKeyId(scheduleNameTextField.getText());
		task.setDescription(scheduleDescriptionTextField.getText());
		// Manual mode gives the task a private, manually triggered table; otherwise it references
		// the selected shared template, or a run-once table when no valid selection exists.
		if (runManuallyButton.getSelection()) {
			TimeTable table = new TimeTable();
			table.setManualTriggered(true);
			task.setPrivateSchedule(new ScheduleReference(table));
		} else {
			task.setPublicScheduleReference(getSelectedTimeTable(scheduleTemplatesCombo
					.getSelectionIndex()));
		}
		// Stores the combo's current text as the target, whether it came from the job center or
		// from the fixed server entry.
		task.setTarget(targetsCombo.getText());
		// Commits the edited data object before the superclass closes the dialog with OK.
		taskReference.commitNewDataObjectUntyped(task);
		super.okPressed();
	}

	/**
	 * Finds the template whose key id equals the combo item at the index. An index out of range
	 * makes SWT's getItem throw IllegalArgumentException, which is caught, so -1 or an unknown
	 * name yields a new run-once table that is not registered in the scheduler config.
	 */
	private ScheduleReference getSelectedTimeTable(int index) {
		try {
			String templateName = scheduleTemplatesCombo.getItem(index);
			for (ScheduleReference scheduleReference : applicationConfig
					.getSchedulerConfig()) {
				if (scheduleReference.getKeyId().equals(templateName)) {
					return scheduleReference;
				}
			}
		} catch (IllegalArgumentException e) {
			// nothing to do - there is no string chosen
		}
		TimeTable timeTable = new TimeTable();
		timeTable.scheduleNowAndOnce();
		return new ScheduleReference(timeTable);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Applies the current targets state once the buttons exist; while a target request is
		// pending, OK starts disabled.
		okButton.setEnabled(targetsLoaded);
	}

	/**
	 * Returns false only for plugin parameters whose plugin key is missing from the plugin type
	 * configs fetched with the fixed type code below, and warns the user first. Any missing
	 * object, param, plugin config, key or config list returns true so the dialog still opens.
	 */
	private static boolean requiredTypeInformationAvailable(
			SystemProfilePreferencesSet systemProfilePreferencesSet,
			TaskScheduleReference<?, ?> task) {

		if (task.getDataObjectReadOnly() == null)
			return true;

		Object param = ((TaskSchedule<?, ?>) task.getDataObjectReadOnly())
				.getParam();

		if (param == null) {
			return true;
		}

		if (param instanceof AbstractPluginScheduleConfig) {

			AbstractPluginScheduleConfig pluginSchedule = (AbstractPluginScheduleConfig) param;
			if (pluginSchedule.getPluginConfig() == null) {
				return true;
			}

			String key = pluginSchedule.getPluginConfig().getKey();
			if (key == null) {
				return true;
			}

			// The preferences set is read here without a null check, so it must be supplied for
			// schedules with plugin parameters.
			List<PluginTypeConfig> pluginTypeConfigs = systemProfilePreferencesSet
					.getPluginTypeConfigs(6);
			if (pluginTypeConfigs == null) {
				return true;
			}

			for (PluginTypeConfig pluginTypeConfig : pluginTypeConfigs) {
				if (key.equals(pluginTypeConfig.getKey())) {
					return true;
				}
			}

			issueNoTypeInformationAvailableWarning(task);
			return false;
		}
		return true;
	}

	/**
	 * Names the bundles that would provide the missing type information, using a dialog the user
	 * can suppress under its fixed key.
	 */
	private static void issueNoTypeInformationAvailableWarning(
			TaskScheduleReference<?, ?> task) {

		if (task.getDataObjectReadOnly() == null)
			return;

		Object param = ((TaskSchedule<?, ?>) task.getDataObjectReadOnly())
				.getParam();

		String sourceBundleName = null;
		String roleSourceBundleName = null;

		if (param != null && param instanceof AbstractPluginScheduleConfig) {
			AbstractPluginScheduleConfig abstractPluginScheduleConfig = (AbstractPluginScheduleConfig) param;
			if (abstractPluginScheduleConfig.getPluginConfig() != null) {
				sourceBundleName = ((AbstractPluginScheduleConfig) param)
						.getPluginConfig().getSourceBundleName();
				roleSourceBundleName = ((AbstractPluginScheduleConfig) param)
						.getPluginConfig().getRoleSourceBundleName();
			}
		}

		// Joins the plugin and role bundle names, listing a shared name once. Example: "a" and "b"
		// give "a, b"; "a" and "a" give "a"; only a role bundle "b" gives "b".
		String missingBundles = sourceBundleName;
		if (roleSourceBundleName != null) {
			if (missingBundles == null) {
				missingBundles = roleSourceBundleName;
			} else if (!missingBundles.equals(roleSourceBundleName)) {
				missingBundles += "," + " " + roleSourceBundleName;
			}
		}

		String messageText = null;
		// With no bundle names known, a generic message asks the user to check the installed
		// bundles instead.
		if (missingBundles != null) {
			messageText = TextUtils
					.merge("Task/Monitor can not be edited due to missing type information. "
									+ "Please reinstall bundles {0} to allow editing again, or delete task/monitor if it is no longer required.",
									new Object[] { missingBundles });
		} else {
			messageText = "Task/Monitor can not be edited due to missing type information. "
					+ "Please check if all required bundles are available, or delete task/monitor if it is no longer required.";
		}

		DialogCenter.openDontShowAgainWarningDialog(Client.getShell(),
				"TaskMonitorTypeInfoMissing", messageText, false);
	}

}
